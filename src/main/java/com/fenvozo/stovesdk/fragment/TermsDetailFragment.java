/*
 * Shows a terms or agreement page as a centred popup box with a title, a coloured rule, a WebView
 * loading the URL and a confirm label that goes back. The layout is chosen by the current
 * orientation when the view is created. It is rebuilt from scratch in onConfigurationChanged. url,
 * title and isSms are written to the instance state and read back in onCreate, so a fragment
 * recreated through the no-argument constructor still has them. isSms changes the title size in
 * landscape, and the title, rule and WebView positions in portrait. onCreateView also sends a
 * Login funnel event when the URL matches one of three known pages.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsDetailFragment extends StoveCoreFragment {
	private final String TAG = "TermsDetailFragment";
	
	private String url;
	private String title;
	private TextView tvBack;
	private WebView wbService;
	
	/**
	 * Selects the alternate sizes and positions in both draw methods; it has no other effect.
	 */
	private boolean isSms;
	
	public TermsDetailFragment() {
	}
	
	public TermsDetailFragment(String title, String url, boolean isSms) {
		this.title = title;
		this.url = url;
		this.isSms = isSms;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when url is still null, so values given through the three-argument
		// constructor are never overwritten by saved state.
		if (savedInstanceState != null && url == null) {
			url = savedInstanceState.getString("url");
			title = savedInstanceState.getString("title");
			isSms = savedInstanceState.getBoolean("isSms");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putString("url", url);
		outState.putString("title", title);
		outState.putBoolean("isSms", isSms);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 기본적으로 베이스가 되는 프레임레이아웃을 하나 만든다 
		FrameLayout flBaseLayout = new FrameLayout(getActivity());
		
		//baseLayout에 original layout을 add해준다
		layoutInit(flBaseLayout);

		// The first two templates are filled with the game id and the third with the company id,
		// and the first match wins. Terms of use sends 07/01, privacy policy sends 07/02, SMS
		// agreement sends 08/03, and any other URL sends nothing.
		if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()))) {
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("07", "01"), AnalysisWrapper.ResultCode.Success);
		} else if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()))) {
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("07", "02"), AnalysisWrapper.ResultCode.Success);
		} else if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_SMS_AGREE, Stove.getCompanyId()))) {
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "03"), AnalysisWrapper.ResultCode.Success);
		}
		
		return flBaseLayout;
	}
	
	/**
	 * Landscape takes 80% of the screen height and a width 1.4 times that. Portrait takes 90% of
	 * the screen width and a height 1.3 times that. For example, a 1080-pixel width in portrait
	 * gives 1080 - 108 = 972 wide and (int)(972 * 1.3) = 1263 high. Gravity.CENTER centres the box
	 * in the base FrameLayout.
	 */
	private void setLayoutSize(RelativeLayout rlBackground, boolean isLandscape) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics ();
    	display.getMetrics(outMetrics);
    	
    	int width;
    	int height;
    	double rate = 0.2;
    	
    	if(isLandscape) {
    		height = (int) (outMetrics.heightPixels - (outMetrics.heightPixels * rate));
    		width = (int) (height * 1.4);
    	} else {
    		width = (int) (outMetrics.widthPixels - (outMetrics.widthPixels * rate / 2));
    		height = (int) (width * 1.3);
    	}
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    	rlBackground.setLayoutParams(params);
	}
	
	/***************************** Draw Layout *******************************/
	
	// 뒤로가기 눌렀을때
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			// Unlike the SmallWebViewFragment listener there is no view check; only tvBack is
			// given this listener.
			getActivity().onBackPressed();
		}
	};

	// 가로보기
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box")); 
		
		// In this 700 by 500 space the title spans 20 to 60, the rule sits at 77, the WebView
		// spans 110 to 410 and the confirm label spans 440 to 470.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 700, 500);
		
		// Header
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 0, 20, 700, 40);
		// The SMS agreement title is drawn smaller, 32 instead of 36.
		if(isSms){
			slBody.setScale_TextSize(tvTitle, 32);
		}else{
			slBody.setScale_TextSize(tvTitle, 36);
		}
		
		// 라인
		View vLine = new View(getActivity());
		vLine.setBackgroundColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		slBody.addView(vLine, 0, 77, 700, 3.5f);

		// 웹뷰
		wbService = new WebView(getActivity());
		wbService.setVerticalScrollBarEnabled(false);
		// Clients are attached before loadUrl so the first load shows the progress bar.
		setWebView(wbService);
		wbService.loadUrl(url);
		slBody.addView(wbService, 50, 110, 600, 300);
		
		// 확인
		tvBack = new TextView(getActivity());
		tvBack.setClickable(true);
		tvBack.setText(S.getStringId(getActivity(), Presto.getSRes("1C48A7B6F05C9789798BC0AD1328B64F16EB11246EE64F40D480636B5F31E87A")));
		tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvBack.setIncludeFontPadding(false);
		tvBack.setGravity(Gravity.CENTER);
		tvBack.setOnClickListener(onClickListener);
		slBody.addView(tvBack, 100, 440, 500, 30);
		slBody.setScale_TextSize(tvBack, 26);
		
		rlBackground.addView(slBody);
		return rlBackground;
	}
	
	// 세로보기
	private RelativeLayout drawPortraitLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box")); 
		
		// In this 500 by 650 space, the SMS variant gives the title an 80-high box, moves the rule
		// to 110 and starts the WebView at 140. Either way the WebView ends at 550, so the confirm
		// label keeps its place at 580.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);
		
		// Header
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		if(isSms){
			slBody.addView(tvTitle, 65, 18, 370, 80);
		}else{
			slBody.addView(tvTitle, 50, 15, 400, 40);
		}
		slBody.setScale_TextSize(tvTitle, 31);
		
		// 라인
		View vLine = new View(getActivity());
		vLine.setBackgroundColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		if(isSms){
			slBody.addView(vLine, 0, 110, 500, 3);
		}else{
			slBody.addView(vLine, 0, 67, 500, 3);
		}
		
		// 웹뷰
		wbService = new WebView(getActivity());
		wbService.setVerticalScrollBarEnabled(false);
		setWebView(wbService);
		wbService.loadUrl(url);
		if(isSms){
			slBody.addView(wbService, 30, 140, 440, 410);
		}else{
			slBody.addView(wbService, 30, 90, 440, 460);
		}
		
		// 확인
		tvBack = new TextView(getActivity());
		tvBack.setClickable(true);
		tvBack.setText(S.getStringId(getActivity(), Presto.getSRes("1C48A7B6F05C9789798BC0AD1328B64F16EB11246EE64F40D480636B5F31E87A")));
		tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvBack.setIncludeFontPadding(false);
		tvBack.setGravity(Gravity.CENTER);
		tvBack.setOnClickListener(onClickListener);
		slBody.addView(tvBack, 100, 580, 300, 30);
		slBody.setScale_TextSize(tvBack, 24);
		
		rlBackground.addView(slBody);
		return rlBackground;
	}
	
	private void layoutInit(FrameLayout baseLayout) {
		// Decides which of the two layouts is built; it is called at creation and again after
		// every configuration change.
		if (isNowLandscape()) {
			baseLayout.addView(drawLandscapeLayout());
		} else {
			baseLayout.addView(drawPortraitLayout());
		}
	}
	/***********************************************************************/
	
	/**
	 * WebView를 모양을 설정해 주는 함수.
	 * @param webView
	 */
	private void setWebView(WebView webView){

		// 웹뷰 디폴트 셋팅
		WebSettings webSettings = webView.getSettings();			// 웹뷰의 세팅을 설정할 수 있는 세팅변수 선언
		webSettings.setJavaScriptEnabled(true);						// JavaScript 허용
		webSettings.setBuiltInZoomControls(false);					// 확대/축소 가능한 버튼유무
		webSettings.setUseWideViewPort(true);						// 광역줌
		webView.setWebChromeClient(new CustomWebChormeClient());	// 크롬과 관련된 콜백 리스너를 다루는 메서드 구현
		webView.setWebViewClient(new MyWebViewClient());			// 웹 브라우저 관련 모니터링 메서드 구현 
		// Scroll bars are not set here; each draw method disables only the vertical one before
		// calling this.
		webView.setDrawingCacheEnabled(false);
	}
	
	private class CustomWebChormeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			StoveLogger.d(TAG, "shouldOverrideUrlLoading url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			StoveLogger.d(TAG, "onPageStarted url = " + url);
			StoveProgress.createProgressBar(getActivity(), true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = " + url);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView returns the FrameLayout built in onCreateView, which this cast depends on.
		populateViewForOrientation((FrameLayout) getView());
	}
	
	private void populateViewForOrientation(FrameLayout layout) {
        // The rebuilt layout creates a new WebView that loads url again and replaces wbService and
        // tvBack, so the page restarts from the top after rotation.
        layout.removeAllViewsInLayout();
		layoutInit(layout);
    }

	@Override
	public void onDestroy() {
		// Removes a progress bar still showing from a load that had not finished.
		StoveProgress.destroyProgressBar();
		if (wbService != null) {
			wbService.destroyDrawingCache();
			wbService.destroy();
		}
		super.onDestroy();
	}
}
