/*
 * Shows a web page inside a fragment, with back, forward, home, refresh and close buttons. The
 * number given to the constructor picks which page setWebView loads and which analytics event it
 * sends. webViewLoad stores that address as the home page and sends the access token and character
 * number as request headers. MyWebViewClient sends custom-scheme links to native handlers or other
 * apps, shows a progress bar while a page loads, and updates the navigation buttons when a page
 * finishes. CustomWebChormeClient opens an image picker for file inputs, and onActivityResult
 * passes the picked image to whichever callback is waiting.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.HashMap;

public class WebViewFragment extends StoveCoreFragment {
	
	private final String TAG = "WebViewFragment";
	
	private RelativeLayout rlNavi_Back, rlNavi_Next, rlNavi_Close, rlNavi_Home, rlNavi_Refresh;
	/**
	 * Page selector set by the constructor. setWebView maps 1, 2, 3, 5, 6, 12 and 13 to pages; any
	 * other value, including the default 0 from the no-argument constructor, loads nothing.
	 */
	private int uiNum;
	public WebView webView;
	/**
	 * Set when the user moves through history or a link is intercepted, and cleared by Home.
	 * Together with isFirst it decides in changeNaviBtn whether Home is enabled.
	 */
	private boolean isMoving = false;
	/**
	 * Stays true until shouldOverrideUrlLoading intercepts the first link, so Home stays disabled
	 * on the page loaded first.
	 */
	private boolean isFirst = true;
	/**
	 * Address passed to the latest webViewLoad call. Home and Refresh use it, and changeNaviBtn
	 * compares it with the current URL to grey out Home.
	 */
	private String firstPage = null;

	/**
	 * Chooses how Close leaves: true goes through the activity's back handling, false finishes the
	 * whole activity with a slide-down animation.
	 */
	private boolean isInternal = false;
	
	/**
	 * Request code shared by every file-chooser route, so onActivityResult can recognise the
	 * picker's answer.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending callback from the openFileChooser route. onActivityResult answers it and then sets
	 * it back to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser. It is answered with a one-element array, or with
	 * null when nothing was picked.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	
	public WebViewFragment() {
        super();
    }
	
	public WebViewFragment(int num) {
        super();
        uiNum = num;
    }
	
	public WebViewFragment(int num, boolean isInternal) {
        super();
        uiNum = num;
        this.isInternal = isInternal;
    }
	
	@Override
    public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "WebViewFragment onCreate()");

    	View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("863B431101A225AA81786B4C11E9482F")), container, false);

    	layoutInit(v);
    	

    	return v;
	}
	
	/**
	 * Binds the five navigation buttons to one shared listener, configures the WebView and then
	 * starts the first load. setWebView must run last because webViewLoad uses webView and the
	 * clients set just before it.
	 */
	private void layoutInit(View v) {
		rlNavi_Back = (RelativeLayout)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("9BC1D5B5F4463E4597525CF396B07803")));
		rlNavi_Next = (RelativeLayout)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("57AA7ACD45FE4532AF38784AA070D25C")));
		rlNavi_Home = (RelativeLayout)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("24CAEBFB042ACB069AE685B737166EB0")));
		rlNavi_Close = (RelativeLayout)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("3204762DEDCA04215A0BD085766F835B")));
		rlNavi_Refresh = (RelativeLayout)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C3A5D1E6C86578E72117C933702D315A")));

		rlNavi_Back.setOnClickListener(onClickListener);
		rlNavi_Next.setOnClickListener(onClickListener);
		rlNavi_Close.setOnClickListener(onClickListener);
		rlNavi_Home.setOnClickListener(onClickListener);
		rlNavi_Refresh.setOnClickListener(onClickListener);
		
		//webview
		webView = (WebView)v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("FF105EC0C48DF357C9DED3B56C2953CF")));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes every load go to the network, so Home and Refresh fetch the page
		// again instead of reusing a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Both clients are attached before setWebView, so the first load already shows the
		// progress bar and has its links intercepted.
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new CustomWebChormeClient());
		
		setWebView();
	}
	
	/**
	 * Each known uiNum sends its own funnel analytics event and then loads one page; 13 loads the
	 * invite page without sending an event.
	 */
	private void setWebView() {
		
		if (uiNum == 1) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.SetCharacter.code("05", "00"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
		} else if (uiNum == 6) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "07"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
		} else if (uiNum == 2) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "04"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
		} else if (uiNum == 3) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "05"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
		} else if (uiNum == 5) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "06"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY);
		} else if (uiNum == 12) {

			// 애널리틱스
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "55"), AnalysisWrapper.ResultCode.Success);
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE);
		} else if (uiNum == 13) {
			webViewLoad(StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE);
		}
	}
	
	/**
	 * The initial load, Home and some Refresh clicks all pass through here, and each call makes
	 * url the new firstPage.
	 */
	private void webViewLoad(String url) {
		firstPage = url;
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
		// Appending to a StringBuilder turns the nickname number into the text that the header map
		// needs.
		headerMap.put("character_no", new StringBuilder().append(Stove.getAccountInfo().getNicknameNo()).toString());
		webView.loadUrl(url, headerMap);
	}

	/**
	 * One listener serves all five buttons and tells them apart by comparing the clicked view with
	 * each field.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			if (v == rlNavi_Back) {
				// isMoving is set even when there is no history to go back to, which lets Home
				// turn on later once a link has been followed.
				isMoving = true;
				if (webView.canGoBack())
					webView.goBack();
			} else if (v == rlNavi_Next) {
				isMoving = true;
				if (webView.canGoForward())
					webView.goForward();
			} else if (v == rlNavi_Close) {
				if (isInternal) {
					getActivity().onBackPressed();
				} else {
					getActivity().finish();
					getActivity().overridePendingTransition(getResources().getIdentifier("slide_hold", "anim", getActivity().getPackageName()), getResources().getIdentifier("slide_down", "anim", getActivity().getPackageName()));
				}
			} else if (v == rlNavi_Refresh) {
				// With no history, the first page is fetched again through webViewLoad. If the
				// current URL equals firstPage ignoring case, it also goes through webViewLoad;
				// otherwise WebView.reload repeats the current page. Example: after one link is
				// followed, canGoBack is true and the URL differs, so reload is used.
				if (!webView.canGoBack() && !webView.canGoForward()) {
					webViewLoad(firstPage);
				} else {
					if (firstPage.equalsIgnoreCase(webView.getUrl())) {
						webViewLoad(firstPage);
					} else {
						webView.reload();
					}
				}
			} else if (v == rlNavi_Home) {
				// Clearing isMoving makes changeNaviBtn grey out Home once the home page finishes
				// loading.
				isMoving = false;
				webViewLoad(firstPage);
			}
		}
	};
	
    /**
     * Runs after each finished page. It switches each button between an active selector drawable
     * and a default image, and turns clicking on or off to match the history. Home is enabled only
     * after a link was intercepted and the user moved, and the final check disables it again
     * whenever the current URL equals firstPage ignoring case.
     */
    private void changeNaviBtn() {
    	if (webView != null) {
			
			if (webView.canGoBack()) {
				rlNavi_Back.setBackgroundResource(S.getDrawableId(getActivity(), "selector_navi_btn_back"));
				rlNavi_Back.setClickable(true);
			} else {
				rlNavi_Back.setBackgroundResource(S.getDrawableId(getActivity(), "back_default"));
				rlNavi_Back.setClickable(false);
			}
			
			if (webView.canGoForward()) {
				rlNavi_Next.setBackgroundResource(S.getDrawableId(getActivity(), "selector_navi_btn_next"));
				rlNavi_Next.setClickable(true);
			} else {
				rlNavi_Next.setBackgroundResource(S.getDrawableId(getActivity(), "next_default"));
				rlNavi_Next.setClickable(false);
			}
			
			if (!isFirst && isMoving) {
				rlNavi_Home.setBackgroundResource(S.getDrawableId(getActivity(), "selector_navi_btn_home"));
				rlNavi_Home.setClickable(true);
			} else {
				rlNavi_Home.setBackgroundResource(S.getDrawableId(getActivity(), "home_default"));
				rlNavi_Home.setClickable(false);
			}
			
			// getUrl can return null before any page has been committed, so the comparison is
			// guarded.
			if (webView.getUrl() != null) {
				if (webView.getUrl().equalsIgnoreCase(firstPage)) {
					rlNavi_Home.setBackgroundResource(S.getDrawableId(getActivity(), "home_default"));
					rlNavi_Home.setClickable(false);
				}
			}
    	}
    }
    
	private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	StoveLogger.d(TAG, "shouldOverrideUrlLoading url = " + url);
			// Starts as true, so the WebView does not load custom-scheme URLs itself. Only the
			// kakaolink failure path and unmatched URLs let the base class decide.
			boolean isOverrideUrl = true;

			// Any intercepted navigation counts as leaving the first page, which lets
			// changeNaviBtn enable Home.
			isMoving = true;
			isFirst = false;

			// Prefixes are compared in lower case, so upper-case schemes match too. The branches
			// are tested in order, and the first prefix that matches wins.
			if (url.toLowerCase().startsWith("palmple://")) {
				// The text after a fixed offset is split on & and = into a map, turned into JSON
				// by StoveGson and passed to StoveNotifier.
				StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(StoveUtils.stringToMap(url.substring(24), "&", "=")));
			} else if (url.toLowerCase().startsWith("palmpleui")) {
				checkPalmpleUiUrl(url);
			} else if (url.toLowerCase().startsWith("kakaolink")) {
				// Tried as a link for an external app. If no activity can handle it, the error is
				// logged and the base class decides whether the WebView loads it.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					StoveLogger.e(TAG, e.toString());
					isOverrideUrl = super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.toLowerCase().startsWith("palmpleweb")) {
				// String.replace swaps every occurrence of palmpleweb, not just the prefix. The
				// result opens through StoveUtils.openNewWebPage rather than in this WebView.
				String replaceUrl = url.replace("palmpleweb", "http");
				StoveUtils.openNewWebPage(getActivity(), replaceUrl);
			} else if (url.toLowerCase().startsWith("palmplewebs")) {
				String replaceUrl = url.replace("palmplewebs", "https");
				StoveUtils.openNewWebPage(getActivity(), replaceUrl);
			} else if (url.toLowerCase().startsWith("tel")) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				getActivity().startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url)));
			} else if (url.toLowerCase().startsWith("market")) {
				// The store link is started in its own task; if no app can open it, the failure is
				// only logged.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					StoveLogger.e(TAG, e.toString());
				}
			} else if (	url.toLowerCase().startsWith("appstore") ||
						url.toLowerCase().startsWith("tstore") ||
						url.toLowerCase().startsWith("onestore") ||
						url.toLowerCase().startsWith("amzn")
					){
			    // If starting the store app throws, the catch opens a fallback web page chosen by
			    // the link's prefix.
			    try {

			    	Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					startActivity(intent);

			    } catch (Exception e) {
			    	if (url.toLowerCase().startsWith("onestore") ||
							url.toLowerCase().startsWith("tstore")) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("http://onesto.re"));
						startActivity(intent);
					} else if (url.toLowerCase().startsWith("appstore")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("http://me2.do/apps"));
						startActivity(intent);
					} else if (url.toLowerCase().startsWith("amzn")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
						startActivity(intent);
					}
			    }
			} else {
				isOverrideUrl = super.shouldOverrideUrlLoading(view, url);
			}

        	return isOverrideUrl;
        }
        
        /**
         * A progress bar is created at each page start and destroyed in onPageFinished, so the two
         * calls bracket every load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	StoveProgress.createProgressBar(getActivity(), true);
        }
        
    	@Override
    	public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = " + url);

			// Button states are updated only here, once the history includes the finished page.
			changeNaviBtn();
		}
    }
	
	/**
	 * The openFileChooser methods are not overrides; older WebView versions call them by name,
	 * while newer ones use the onShowFileChooser override. Every route opens the same image picker
	 * with FILECHOOSER_RESULTCODE.
	 */
	private class CustomWebChormeClient extends WebChromeClient {
		
		//For Android 3.0+
				public void openFileChooser( ValueCallback<Uri> uploadMsg ){
					StoveLogger.e(TAG, "openFileChooser() 3.0");
					openFileChooser(uploadMsg, "");
				}

				/**
				 * acceptType is ignored: the picker always asks for any image type, and the
				 * chooser title asks the user to select a photo.
				 */
				public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ){
					StoveLogger.e(TAG, "openFileChooser() 3.0+");
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i,"사진을 선택하세요"),FILECHOOSER_RESULTCODE);

				}

				//For Android 4.0
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
					StoveLogger.e(TAG, "openFileChooser() 4.0");
					openFileChooser(uploadMsg,"");
				}

				//For Android 5.0+
				@Override
				public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					StoveLogger.e(TAG, "onShowFileChooser() 5.0+");
					mFilePathCallback = filePathCallback;
					// The same image picker; its answer goes to mFilePathCallback.
					openFileChooser(null, "");
					// Returning true tells the WebView that filePathCallback will be answered
					// later, in onActivityResult.
					return true;
				}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, java.lang.String url, java.lang.String message, java.lang.String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
	}
	
	// palmpleui links are consumed here without further handling
	private void checkPalmpleUiUrl(String url) {
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==FILECHOOSER_RESULTCODE)
		{
			if (null == mUploadMessage && null == mFilePathCallback) return;
			// A cancelled pick or a missing intent gives null. Example: the user backs out with
			// RESULT_CANCELED, so the older callback receives null and the newer one receives null
			// rather than an empty array.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			// Clearing each callback makes sure it is answered only once.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
				mFilePathCallback = null;
			}

		}
		// The base class is called for every request code, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDetach() {
		
		// The WebView is destroyed and set to null, so changeNaviBtn's null check skips its work
		// if it runs afterwards. The progress bar is also removed in case a load was still
		// running.
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
		
		StoveProgress.destroyProgressBar();
		super.onDetach();
	}
}
