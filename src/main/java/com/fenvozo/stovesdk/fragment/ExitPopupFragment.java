/*
 * Shows an exit popup inside an activity: a web page loaded with the user's access token sits
 * beside three tap targets for exiting the game, opening a page of other games, or closing the
 * popup. onCreateView builds the whole view tree in code, picking a landscape or portrait
 * arrangement. onConfigurationChanged rebuilds it, so the fields webView, vExitGame, vMoreGame and
 * vClose point at the views currently shown. Exit and close both report a launch-UI result
 * carrying the stored request id, then finish the host activity. Links tapped inside the page are
 * routed by scheme in the web view client.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.HashMap;

public class ExitPopupFragment extends StoveCoreFragment {
	private final String TAG = "ExitPopupFragment";

	/**
	 * Page opened when the more-games button is tapped.
	 */
	private String EXIT_OTHER_GAMES = "http://static.gameportal.example/sdk-web/exitpopup/other_games.html";
	
	/**
	 * Set from the attaching activity in onAttach, which runs before onCreateView, so every widget
	 * built there can use it.
	 */
	private Context mContext;
	
	private WebView webView;
	private View vExitGame;
	private View vMoreGame;
	private View vClose;

	/**
	 * Echoed back in each launch-UI result so the caller can match the result to its request;
	 * stays null when the no-argument constructor is used.
	 */
	private String requestId;

	public ExitPopupFragment()
	{
	}

	public ExitPopupFragment(String requestId)
	{
		this.requestId = requestId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
	}

	/**
	 * Sizes the white card as a fraction of the screen, keeping the aspect ratio of the design
	 * canvas used by the matching draw method. Landscape: height is 70% of the screen height and
	 * width is 1.5 times that, matching 828 by 552; a 1080-pixel-high screen gives 756 by 1134.
	 * Portrait: width is 80% of the screen width and height is 1.2 times that, matching 552 by
	 * 662.4; a 1080-pixel-wide screen gives 864 by 1036 after truncation.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
		
		int viewHeight;
		int viewWidth;
		
		if (isLandscape) {
			viewHeight  = (int) (matrix.heightPixels - (matrix.heightPixels *.3));
			viewWidth = (int) (viewHeight * 1.5);
		} else {
			viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels *.2));
			viewHeight = (int) (viewWidth * 1.2);
		}
		
		// FrameLayout params are needed because the card is added to the FrameLayout root built in
		// onCreateView; Gravity.CENTER centres it there.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);
	}

	/**
	 * Landscape arrangement on an 828 by 552 canvas: the web page takes the left 644 units, and
	 * three 184-unit square buttons stack down the right edge at y 0, 184 and 368, filling the 552
	 * height exactly. Each icon sits at x offset 51, which centres an 82-wide icon in 184.
	 */
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundColor(Color.WHITE);
		
		ScalableLayout slBody = new ScalableLayout(getActivity(), 828, 552);
		
		// WebView
		{
			// Reassigns the shared field, so onDestroy and the click handler see the web view from
			// the latest build.
			webView = new WebView(mContext);
	
			setWebView(webView);
			
			HashMap<String, String> headerMap = new HashMap<String, String>();
			// The page request carries the current access token as the Authorization header.
			headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
			
			webView.loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EXITPOPUP, headerMap);
			slBody.addView(webView, 0, 0, 644, 552);
		}
		
		// Exit Game
		{
			vExitGame = new View(mContext);

			// Plain views act as buttons; the shared listener tells them apart by comparing
			// against these fields, so the fields must be reassigned on every build.
			vExitGame.setClickable(true);
			vExitGame.setOnClickListener(onClickListener);
			vExitGame.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vExitGame, 644, 0, 184, 184);
			
			// Icon
			ImageView ivExit = new ImageView(mContext);
			ivExit.setImageResource(S.getDrawableId(mContext, "icon_shutdown"));
			slBody.addView(ivExit, 695, 40, 82, 55);
			
			// Text
			TextView tvExit = new TextView(mContext);
			// The label's resource name is resolved at runtime and then looked up as a string id.
			tvExit.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FFA65B672448BDC60A20402E59EB31A522")));
			tvExit.setTextColor(Color.WHITE);
			tvExit.setGravity(Gravity.CENTER);
			slBody.addView(tvExit, 644, 100, 184, 60);
			slBody.setScale_TextSize(tvExit, 25);
		}
		
		// More Game
		{
			vMoreGame = new View(mContext);
			
			vMoreGame.setClickable(true);
			vMoreGame.setOnClickListener(onClickListener);
			vMoreGame.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vMoreGame, 644, 184, 184, 184);
			
			// Icon
			ImageView ivMoreGame = new ImageView(mContext);
			ivMoreGame.setImageResource(S.getDrawableId(mContext, "icon_game_pad"));
			slBody.addView(ivMoreGame, 695, 224, 82, 55);
			
			// Text
			TextView tvMoreGame = new TextView(mContext);
			tvMoreGame.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FF4CEC959B032220DA3836B992EB54493D")));
			tvMoreGame.setTextColor(Color.WHITE);
			tvMoreGame.setGravity(Gravity.CENTER);
			slBody.addView(tvMoreGame, 644, 284, 184, 60);
			slBody.setScale_TextSize(tvMoreGame, 25);
		}
		
		// Close
		{
			vClose = new View(mContext);
			
			vClose.setClickable(true);
			vClose.setOnClickListener(onClickListener);
			vClose.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vClose, 644, 368, 184, 184);
			
			// Icon
			ImageView ivClose = new ImageView(mContext);
			ivClose.setImageResource(S.getDrawableId(mContext, "icon_s_close"));
			slBody.addView(ivClose, 695, 408, 82, 55);
	
			// Text
			TextView tvClose = new TextView(mContext);
			tvClose.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FFC788A308222474749ACCB8649BEF222A")));
			tvClose.setTextColor(Color.WHITE);
			tvClose.setGravity(Gravity.CENTER);
			slBody.addView(tvClose, 644, 468, 184, 60);
			slBody.setScale_TextSize(tvClose, 25);
		}

		rlBackground.addView(slBody);
		
		return rlBackground;
	}

	/**
	 * Portrait arrangement on a 552 by 662.4 canvas: the web page spans the full width and 478.4
	 * units of height. The three buttons sit side by side below it at x 0, 184 and 368, so 478.4
	 * plus 184 reaches the bottom exactly. Labels use text size 23 here instead of 25.
	 */
	private RelativeLayout drawPortraitLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundColor(Color.WHITE);
		
		ScalableLayout slBody = new ScalableLayout(getActivity(), 552, 662.4f);
		
		// WebView
		{
			webView = new WebView(mContext);
			
			setWebView(webView);
			
			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
			
			webView.loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EXITPOPUP, headerMap);
			slBody.addView(webView, 0, 0, 552, 478.4f);
		}
		
		// Exit Game
		{
			vExitGame = new View(mContext);

			vExitGame.setClickable(true);
			vExitGame.setOnClickListener(onClickListener);
			vExitGame.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vExitGame, 0, 478.4f, 184, 184);
			
			// Icon
			ImageView ivExit = new ImageView(mContext);
			ivExit.setImageResource(S.getDrawableId(mContext, "icon_shutdown"));
			slBody.addView(ivExit, 51, 518.4f, 82, 55);
			
			// Text
			TextView tvExit = new TextView(mContext);
			tvExit.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FFA65B672448BDC60A20402E59EB31A522")));
			tvExit.setTextColor(Color.WHITE);
			tvExit.setGravity(Gravity.CENTER);
			slBody.addView(tvExit, 0, 578.4f, 184, 60);
			slBody.setScale_TextSize(tvExit, 23);
		}
		
		// More Game
		{
			vMoreGame = new View(mContext);
			
			vMoreGame.setClickable(true);
			vMoreGame.setOnClickListener(onClickListener);
			vMoreGame.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vMoreGame, 184, 478.4f, 184, 184);
			
			// Icon
			ImageView ivMoreGame = new ImageView(mContext);
			ivMoreGame.setImageResource(S.getDrawableId(mContext, "icon_game_pad"));
			slBody.addView(ivMoreGame, 235, 518.4f, 82, 55);
			
			// Text
			TextView tvMoreGame = new TextView(mContext);
			tvMoreGame.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FF4CEC959B032220DA3836B992EB54493D")));
			tvMoreGame.setTextColor(Color.WHITE);
			tvMoreGame.setGravity(Gravity.CENTER);
			slBody.addView(tvMoreGame, 184, 578.4f, 184, 60);
			slBody.setScale_TextSize(tvMoreGame, 23);
		}
		
		// Close
		{
			vClose = new View(mContext);
			
			vClose.setClickable(true);
			vClose.setOnClickListener(onClickListener);
			vClose.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
			slBody.addView(vClose, 368, 478.4f, 184, 184);
			
			// Icon
			ImageView ivClose = new ImageView(mContext);
			ivClose.setImageResource(S.getDrawableId(mContext, "icon_s_close"));
			slBody.addView(ivClose, 419, 518.4f, 82, 55);
	
			// Text
			TextView tvClose = new TextView(mContext);
			tvClose.setText(S.getStringId(mContext, Presto.getSRes("48B553E1B451ADEB0CC615657E1F49FFC788A308222474749ACCB8649BEF222A")));
			tvClose.setTextColor(Color.WHITE);
			tvClose.setGravity(Gravity.CENTER);
			slBody.addView(tvClose, 368, 578.4f, 184, 60);
			slBody.setScale_TextSize(tvClose, 23);
		}

		rlBackground.addView(slBody);
		
		return rlBackground;
	}
	
	/**
	 * Chooses the arrangement from the inherited orientation check and adds the resulting card to
	 * the given root; called on creation and again on each configuration change.
	 */
	private void layoutInit(FrameLayout v) {		
		if (isNowLandscape()) {
			v.addView(drawLandscapeLayout());
		} else {
			v.addView(drawPortraitLayout());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "ExitPopupFragment onCreate()");
		
		FrameLayout inflateView = new FrameLayout(getActivity());
		layoutInit(inflateView);
		
		// Reports the popup being shown as funnel step 10/08.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "08"), AnalysisWrapper.ResultCode.Success);
		
		return inflateView;
	}
	
	/**
	 * Dismisses without exiting: reports step 10/10, sends result code 0 with type 7, then
	 * finishes the host activity.
	 */
	public void close() {
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "10"), AnalysisWrapper.ResultCode.Success);
		
		StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI - 7");
		StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 7", 7));
		
		getActivity().finish();
	}

	private void setWebView(WebView webView) {
		
		/** WebSettings 객체를 필요한 기능을 설정한다. */
		WebSettings webSettings = webView.getSettings();
		// JavaScript has to be enabled for the page's alert calls to reach onJsAlert in the chrome
		// client.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		
		
		/** WebViewClient / WebChromeClient 설정 */
		webView.setWebViewClient(new ExitWebViewClient());
		webView.setWebChromeClient(new ExitWebChormeClient());
		
		/** ScrollBar Hide */
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * Releases the web view from the last build and clears the field, so a second pass finds null.
	 * The shared progress bar is removed too, in case loading never reached 100.
	 */
	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
		
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}
	
	/**
	 * Registered on all three buttons in both arrangements; it identifies the tapped button by
	 * reference against the fields set in the most recent build.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			if (v == vExitGame) {
				// Exit Game
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "11"), AnalysisWrapper.ResultCode.Success);
				
				StoveToast.showDevToast(getActivity(), "LaunchUI", -1, "Closed UI - 7");
				// Exit sends result code -1, where close sends 0, so the caller can tell a
				// requested exit from a dismissal; step 10/11 is reported first.
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Closed UI - 7", 7));
				
				getActivity().finish();
			} else if (v == vMoreGame) {
				// Reports step 10/09 and opens the other-games page, leaving the popup open.
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "09"), AnalysisWrapper.ResultCode.Success);
				
				// More Game
				StoveUtils.openNewWebPage(getActivity(), EXIT_OTHER_GAMES);
				
			} else if (v == vClose) {
				// Close
				close();
			}
		}
	};
	
	/**
	 * Called when the host activity handles the change itself rather than being recreated. It
	 * empties the root and builds the arrangement for the new orientation, which creates a fresh
	 * web view and reloads the page.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FrameLayout root = (FrameLayout) getView();
		populateViewForOrientation(root);
	}
	  
	private void populateViewForOrientation(FrameLayout viewGroup) {
		// Drops the old card without requesting a layout pass; adding the new card right after
		// requests one.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}
	
	private class ExitWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{				
			// Returning true tells the web view the URL was handled here and must not load in
			// place.
			boolean isOverride = true;
			
			// The scheme is the text before the first colon; for a tel URL it is tel, and the
			// dialer opens with the number prefilled.
			String urlInfo = url.substring(0, url.indexOf(":"));
			
			if( urlInfo.equals("palmpleweb") ) 
			{
				// The two custom schemes are rewritten to http or https and opened outside this
				// web view.
				url = url.replace("palmpleweb", "http");
				
				StoveUtils.openNewWebPage(getActivity(), url);
			} 
			else if ( urlInfo.equals("palmplewebs")) 
			{
				url = url.replace("palmplewebs", "https");
				
				StoveUtils.openNewWebPage(getActivity(), url);
			} 
			else if ( urlInfo.equals("market" ) )
			{
				try {
					StoveUtils.openNewWebPage(getActivity(), url);
				} catch (ActivityNotFoundException e) {
					StoveLogger.e(TAG, e.toString());
				}
			}
			else if ( urlInfo.equals("tel" ) )
			{
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
			else
				isOverride = false; 
			
			// Any other scheme falls back to the default handling, which returns false, so the URL
			// loads in this web view.
			if( !isOverride )
				isOverride = super.shouldOverrideUrlLoading(view, url);
			
			return isOverride;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Turns page alerts into native dialogs and drives the shared progress bar from page load
	 * progress.
	 */
	private class ExitWebChormeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			// A positive button with no listener just dismisses the dialog.
			alert.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("7BA946EB4E12CFDF5531A4194F6582A0BD76555EE2E558D9564F3DF6EE3B2952")), null);
			alert.setMessage(message);
			alert.show();

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Requested on every progress update and removed once progress reaches 100.
			StoveProgress.createProgressBar(getActivity(), true);
			
			if (newProgress >= 100) {
				StoveProgress.destroyProgressBar();
			}
		}
	}
}
