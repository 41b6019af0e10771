/*
 * Shows an agreement screen with two embedded web pages, one loaded from the terms-of-use URL and
 * one from the privacy-policy URL, each for the current game id. Each page has a toggle, a label
 * that flips that toggle, and a detail label that opens TermsDetailFragment. isNowLandscape picks
 * a landscape or a portrait arrangement. A configuration change empties the root FrameLayout and
 * builds the layout again, and leftCheck and rightCheck carry the toggle states across. When both
 * toggles are checked, the listener moves on to the SMS agreement screen, the easy-login screen
 * with recent accounts, or the start screen.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.ToggleButton;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class TermsFragment extends StoveCoreFragment{
	/**
	 * Log tag used by the web view client callbacks below.
	 */
	private final String TAG = "TermsFragment";

	/**
	 * Recreated on every layout build. onDestroy destroys whichever instances are current at that
	 * time.
	 */
	private WebView wbService, wbPrivacy;
	private ToggleButton cbService, cbPersonal;
	private TextView tvService, tvServiceDetail, tvPersonal, tvPersonalDetail;

	/**
	 * Keep the toggle states while the layout is rebuilt. Each build reads them into the new
	 * toggles. The listener writes them only while at least one toggle is still unchecked.
	 */
	private boolean leftCheck, rightCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The root must be a FrameLayout, because onConfigurationChanged casts getView() to
		// FrameLayout to rebuild it.
		FrameLayout flBaseLayout = new FrameLayout(getActivity());
		layoutInit(flBaseLayout);

		// Sends a success analytics event each time the view is created. A recreated fragment
		// therefore reports again.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("07", "00"), 
				AnalysisWrapper.ResultCode.Success);
		
		return flBaseLayout;
	}

	/**
	 * Sizes the popup from the display metrics. Landscape takes 70% of the screen height and a
	 * width twice that. Portrait takes 90% of the width and a height 1.2 times that. For example,
	 * on a 1080-pixel-wide portrait screen: 1080 - 108 = 972 wide, and 972 * 1.2 = 1166.4,
	 * truncated to 1166 high.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape){
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
		int viewHeight, viewWidth;

		if(isLandscape){
			// The casts truncate toward zero. For example, a 1080-pixel-high landscape screen
			// gives 1080 - 324 = 756 high and 1512 wide.
			viewHeight = (int) (matrix.heightPixels - ((double)matrix.heightPixels * 0.3));
			viewWidth = viewHeight * 2;
		} else {
			viewWidth = (int) (matrix.widthPixels - ((double)matrix.widthPixels * 0.1));
			viewHeight = (int) (viewWidth * 1.2);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);
	}

	private RelativeLayout drawLandscapeLayout(){
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// The addView coordinates below are laid out in this 1100 by 550 space. The two content
		// boxes span 60 to 530 and 570 to 1040, which leaves a 40-unit gap between them and 60 at
		// each side.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getString(getActivity(), Presto.getSRes("201AA36DD3103B0B3AF41D68E6513870F6CA5168705B2777BE426C1B7F296762")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 0, 23, 1100, 55);
		slBody.setScale_TextSize(tvTitle, 47);

		View vLine = new View(getActivity());
		vLine.setBackgroundColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		slBody.addView(vLine, 0, 100, 1100, 5);

		RelativeLayout rlLeftWbBox = new RelativeLayout(getActivity());
		rlLeftWbBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

		wbService = new WebView(getActivity());
		wbService.setVerticalScrollBarEnabled(false);
		setWebView(wbService);
		// The same formatted terms URL is used by the detail label's click. Both depend on the
		// game id from OnlineSetting.
		wbService.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()));
		rlLeftWbBox.addView(wbService);
		slBody.addView(rlLeftWbBox, 60, 135, 470, 310);

		RelativeLayout rlRightBox = new RelativeLayout(getActivity());
		rlRightBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

		wbPrivacy = new WebView(getActivity());
		wbPrivacy.setVerticalScrollBarEnabled(false);
		setWebView(wbPrivacy);
		wbPrivacy.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY, OnlineSetting.getInstance().getGameId()));
		rlRightBox.addView(wbPrivacy);
		slBody.addView(rlRightBox, 570, 135, 470, 310);

		cbService = new ToggleButton(getActivity());
		cbService.setTextOn("");
		cbService.setTextOff("");
		cbService.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
		// All six interactive views share one listener, which branches on the clicked view's
		// identity.
		cbService.setOnClickListener(onClickListener);
		// Restores the state kept in leftCheck, so a rotation does not clear an earlier tap.
		cbService.setChecked(leftCheck);
		slBody.addView(cbService, 60, 467, 35, 35);

		tvService = new TextView(getActivity());
		tvService.setClickable(true);
		tvService.setText(S.getString(getActivity(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557C7E61EE29AB82CB7B1E28F3322219DB1E306F6BC3FA77287034E9BA58BA01D386")));
		tvService.setTextColor(Color.parseColor("#2e2e2e"));
		tvService.setIncludeFontPadding(false);
		tvService.setGravity(Gravity.TOP);
		// Tapping the label forwards to the toggle through the listener. The label is therefore a
		// second tap target with the same effect.
		tvService.setOnClickListener(onClickListener);
		slBody.addView(tvService, 105, 468, 300, 100);
		slBody.setScale_TextSize(tvService, 27);

		tvServiceDetail = new TextView(getActivity());
		tvServiceDetail.setClickable(true);
		tvServiceDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
		tvServiceDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvServiceDetail.setIncludeFontPadding(false);
		tvServiceDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvServiceDetail.setOnClickListener(onClickListener);
		slBody.addView(tvServiceDetail, 380, 465, 150, 40);
		slBody.setScale_TextSize(tvServiceDetail, 22);

		cbPersonal = new ToggleButton(getActivity());
		cbPersonal.setTextOn("");
		cbPersonal.setTextOff("");
		cbPersonal.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
		cbPersonal.setOnClickListener(onClickListener);
		cbPersonal.setChecked(rightCheck);
		slBody.addView(cbPersonal, 570, 467, 35, 35);

		tvPersonal = new TextView(getActivity());
		tvPersonal.setClickable(true);
		tvPersonal.setText(S.getString(getActivity(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557CB53C1331BDCA4778B78C4F0041CB593B")));
		tvPersonal.setTextColor(Color.parseColor("#2e2e2e"));
		tvPersonal.setIncludeFontPadding(false);
		// This CENTER_VERTICAL is overwritten by the TOP gravity set two lines later, so only TOP
		// applies here.
		tvPersonal.setGravity(Gravity.CENTER_VERTICAL);
		tvPersonal.setOnClickListener(onClickListener);
		tvPersonal.setGravity(Gravity.TOP);
		slBody.addView(tvPersonal, 615, 468, 300, 100);
		slBody.setScale_TextSize(tvPersonal, 27);

		tvPersonalDetail = new TextView(getActivity());
		tvPersonalDetail.setClickable(true);
		tvPersonalDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
		tvPersonalDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvPersonalDetail.setIncludeFontPadding(false);
		tvPersonalDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvPersonalDetail.setOnClickListener(onClickListener);
		slBody.addView(tvPersonalDetail, 890, 465, 150, 40);
		slBody.setScale_TextSize(tvPersonalDetail, 22);

		rlBackground.addView(slBody);
		return rlBackground;
	}

	private RelativeLayout drawPortraitLayout(){
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		// The portrait space is 500 by 600, and the two boxes are stacked instead of side by side.
		// The first box covers y 90 to 270, and its toggle row sits at y 285. The second box
		// covers y 340 to 520, and its row sits at y 535.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 600);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getString(getActivity(), Presto.getSRes("201AA36DD3103B0B3AF41D68E6513870F6CA5168705B2777BE426C1B7F296762")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);	
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 0, 15, 500, 40);
		slBody.setScale_TextSize(tvTitle, 31);

		View vLine = new View(getActivity());
		vLine.setBackgroundColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		slBody.addView(vLine, 0, 67, 500, 3);

		RelativeLayout rlLeftWbBox = new RelativeLayout(getActivity());
		rlLeftWbBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

		wbService = new WebView(getActivity());
		wbService.setVerticalScrollBarEnabled(false);
		setWebView(wbService);
		wbService.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()));
		rlLeftWbBox.addView(wbService);
		slBody.addView(rlLeftWbBox, 30, 90, 440, 180);

		RelativeLayout rlRightBox = new RelativeLayout(getActivity());
		rlRightBox.setBackgroundResource(S.getDrawableId(getActivity(), "contents_box"));

		wbPrivacy = new WebView(getActivity());
		wbPrivacy.setVerticalScrollBarEnabled(false);
		setWebView(wbPrivacy);
		wbPrivacy.loadUrl(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY, OnlineSetting.getInstance().getGameId()));
		rlRightBox.addView(wbPrivacy);
		slBody.addView(rlRightBox, 30, 340, 440, 180);

		cbService = new ToggleButton(getActivity());
		cbService.setTextOn("");
		cbService.setTextOff("");
		cbService.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
		cbService.setOnClickListener(onClickListener);
		// Restores the saved state, as in the landscape builder.
		cbService.setChecked(leftCheck);
		slBody.addView(cbService, 30, 285, 23, 23);

		tvService = new TextView(getActivity());
		tvService.setClickable(true);
		tvService.setText(S.getString(getActivity(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557C7E61EE29AB82CB7B1E28F3322219DB1E306F6BC3FA77287034E9BA58BA01D386")));
		tvService.setTextColor(Color.parseColor("#2e2e2e"));
		tvService.setIncludeFontPadding(false);
		tvService.setGravity(Gravity.CENTER_VERTICAL);
		tvService.setOnClickListener(onClickListener);
		slBody.addView(tvService, 63, 285, 350, 23);
		slBody.setScale_TextSize(tvService, 19);

		tvServiceDetail = new TextView(getActivity());
		tvServiceDetail.setClickable(true);
		tvServiceDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
		tvServiceDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvServiceDetail.setIncludeFontPadding(false);
		tvServiceDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvServiceDetail.setOnClickListener(onClickListener);
		slBody.addView(tvServiceDetail, 350, 279, 120, 40);
		slBody.setScale_TextSize(tvServiceDetail, 15);

		cbPersonal = new ToggleButton(getActivity());
		cbPersonal.setTextOn("");
		cbPersonal.setTextOff("");
		cbPersonal.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
		cbPersonal.setOnClickListener(onClickListener);
		cbPersonal.setChecked(rightCheck);
		slBody.addView(cbPersonal, 30, 535, 23, 23);

		tvPersonal = new TextView(getActivity());
		tvPersonal.setClickable(true);
		tvPersonal.setText(S.getString(getActivity(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557CB53C1331BDCA4778B78C4F0041CB593B")));
		tvPersonal.setTextColor(Color.parseColor("#2e2e2e"));
		tvPersonal.setIncludeFontPadding(false);
		tvPersonal.setGravity(Gravity.CENTER_VERTICAL);
		tvPersonal.setOnClickListener(onClickListener);
		slBody.addView(tvPersonal, 63, 535, 350, 23);
		slBody.setScale_TextSize(tvPersonal, 19);

		tvPersonalDetail = new TextView(getActivity());
		tvPersonalDetail.setClickable(true);
		tvPersonalDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
		tvPersonalDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvPersonalDetail.setIncludeFontPadding(false);
		tvPersonalDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvPersonalDetail.setOnClickListener(onClickListener);
		slBody.addView(tvPersonalDetail, 350, 529, 120, 40);
		slBody.setScale_TextSize(tvPersonalDetail, 15);

		rlBackground.addView(slBody);
		return rlBackground;
	}

	/**
	 * Adds exactly one freshly built layout. When rebuilding, the caller must clear the container
	 * first, or the old layout would stay underneath.
	 */
	private void layoutInit(FrameLayout v){
		//셋팅 값 얻어온다. (가로? 세로?)
		if(isNowLandscape()){
			v.addView(drawLandscapeLayout());
		} else{
			v.addView(drawPortraitLayout());
		}
	}

	/**
	 * Enables JavaScript and a wide viewport for the policy pages. It also attaches a client that
	 * logs each load and shows or hides the progress indicator.
	 */
	private void setWebView(WebView webView){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		// The chrome client only defers to the default alert handling.
		webView.setWebChromeClient(new CustomWebChormeClient());	
		webView.setWebViewClient(new MyWebViewClient());
		webView.setDrawingCacheEnabled(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation((FrameLayout)getView());
	}

	private void populateViewForOrientation(FrameLayout viewGroup){
		// Empties the root before layoutInit adds the new layout, so that only one layout is
		// present.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}

	/**
	 * Brackets each page load with the progress indicator. The two web views load at about the
	 * same time, so their start and finish calls can interleave.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			StoveLogger.d(TAG, "shouldOverrideUrlLoading url = " + url);
			// Returns the default result. By default a WebViewClient lets the web view itself load
			// the clicked link instead of handing it to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			StoveLogger.d(TAG, "onPageStarted url = " + url);
			// Called once per page start, for each of the two web views.
			StoveProgress.createProgressBar(getActivity(), true);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = " + url);
		}
	}

	private class CustomWebChormeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result){
			return super.onJsAlert(view, url, message, result);
		}

	}

	@Override
	public void onDestroy() {
		// Clears the progress indicator first, in case a page was still loading when the fragment
		// is torn down.
		StoveProgress.destroyProgressBar();
		if(wbPrivacy != null){
			wbPrivacy.destroyDrawingCache();
			// Releases the web view's resources. The view must not be used after this call.
			wbPrivacy.destroy();
		}

		if(wbService != null){
			wbService.destroyDrawingCache();
			wbService.destroy();
		}

		super.onDestroy();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A ToggleButton flips its checked state before the click listener runs. isChecked
			// therefore already reflects this tap.
			if(v == cbService || v == cbPersonal){
				// Navigation happens on the tap that makes both toggles checked. In this branch
				// leftCheck and rightCheck are not updated.
				if(cbService.isChecked() && cbPersonal.isChecked()){
					// A "Y" policy flag sends the user to SMS agreement before login. Any other
					// value skips straight to choosing a login screen.
					if(Stove.getSmsPolicyYn().equals("Y")){
						replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new SmsAgreeFragment());
					} else {
						ArrayList<AccountInfo> accountInfo = new ArrayList<AccountInfo>();
						// The list created on the previous line is discarded and replaced by the
						// stored recent-login list. For example, a null result or an empty list
						// leads to StartFragment, and one or more accounts lead to
						// EasyLoginFragment with that list.
						accountInfo = StoveFile.getRecentLoginInfo();

						if(accountInfo != null && accountInfo.size() > 0){
							replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new EasyLoginFragment(accountInfo));
						} else{
							replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
						}
					}
				} else {
					if(v == cbService){
						leftCheck = cbService.isChecked();
					} else{
						rightCheck = cbPersonal.isChecked();
					}
				}
			} else if(v == tvService){
				// performClick flips the toggle and calls this listener again with the toggle as
				// the view. A label tap therefore takes exactly the toggle's path, including
				// navigation.
				cbService.performClick();
			} else if(v == tvPersonal){
				cbPersonal.performClick();
			} else if(v == tvServiceDetail){
				// Opens the terms page full-screen using the same URL as the embedded view. Unlike
				// the navigation calls above, it passes this class name as a further argument to
				// replaceFragment.
				replaceFragment(
						S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new TermsDetailFragment(S.getString(getActivity(), Presto.getSRes("1C48A7B6F05C9789798BC0AD1328B64F5DB8850F2869FC0C4FEDF3F9C5FE898A")),
								String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()), false), TermsFragment.class.getName());
			} else if(v == tvPersonalDetail){
				// The privacy detail uses the separate PRIVACYPOLICY_DETAIL URL rather than the
				// one loaded in the embedded view.
				replaceFragment(
						S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new TermsDetailFragment(S.getString(getActivity(), Presto.getSRes("F48177E2532BBE83A51AD00F0F6B19566B8D15B3204D8AA7C796E49BF2C6BECD")),
								String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()), false), TermsFragment.class.getName());
			}
		}
	};
}
