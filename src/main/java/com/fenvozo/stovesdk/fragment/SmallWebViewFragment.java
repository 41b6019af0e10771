/*
 * Shows a white panel with a back control, a one-line title, an orange rule and a WebView that
 * loads the given URL, all placed in a 660 by 660 ScalableLayout. onCreateView wraps the panel
 * from drawLayout in a FrameLayout. It then sends a success funnel event if the URL matches one of
 * three Stove server pages for the current game id. The WebView client shows a progress bar when a
 * page starts and removes it when the page finishes. onDestroy also removes the progress bar,
 * clears the context and destroys the WebView.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class SmallWebViewFragment extends StoveCoreFragment {
    private final String TAG = "SmallWebViewFragment";

    private String url;
    private String title;
    private View vBack;
    private WebView webview;
    /**
     * Set in onAttach and cleared in onDestroy; every view in drawLayout is created with it, so
     * the layout can only be built between those two calls.
     */
    private Context mContext;
    /**
     * Used only as the first part of the funnel code sent in onCreateView.
     */
    private String middleCode;

    public SmallWebViewFragment() {
    }

    /**
     * url must be set through this constructor before onCreateView, which calls url.equals on it;
     * the no-argument constructor leaves url, title and middleCode null.
     */
    public SmallWebViewFragment(String title, String url, String middleCode) {
        this.middleCode = middleCode;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, TAG + " onCreate()");

        // 기본적으로 베이스가 되는 프레임레이아웃을 하나 만든다
        FrameLayout flBaseLayout = new FrameLayout(mContext);

        //baseLayout에 original layout을 add해준다
        layoutInit(flBaseLayout);

        // Each template is filled with the game id and compared by exact string equality, in
        // order, so at most one event is sent; a URL that matches none sends nothing. For example,
        // the privacy policy URL sends code(middleCode, "50").
        if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()))) {
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "49"), AnalysisWrapper.ResultCode.Success);
        } else if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()))) {
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "50"), AnalysisWrapper.ResultCode.Success);
        } else if (url.equals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_MANAGEMENT, OnlineSetting.getInstance().getGameId()))) {
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "51"), AnalysisWrapper.ResultCode.Success);
        }
        return flBaseLayout;
    }

    /***************************** Draw Layout *******************************/


    private RelativeLayout drawLayout(){
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // The numbers passed to addView below are in this 660 by 660 space: the header row is 75
        // high, the rule sits at 80 with height 2, and the WebView starts at 82 and takes the
        // remaining 578, since 82 + 578 = 660.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        // 뒤로가기 버튼
        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        // vBack is an invisible 110 by 75 touch area laid over the 30 by 30 icon at (25, 22), so
        // taps near the icon also go back.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);


        // 타이틀
        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);


        // 라인
        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        // WebView
        webview = new WebView(mContext);
        // The clients and settings are attached before loadUrl, so the first load already reaches
        // onPageStarted and shows the progress bar.
        setWebView(webview);
        webview.loadUrl(url);
        slBody.addView(webview, 0, 82, 660, 578);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    private void layoutInit(FrameLayout baseLayout) {
        baseLayout.addView(drawLayout());
    }

    /***********************************************************************/
    /**
     * WebView를 모양을 설정해 주는 함수.
     *
     * @param webView
     */
    private void setWebView(WebView webView) {

        // 웹뷰 디폴트 셋팅
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new CustomWebChormeClient());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDrawingCacheEnabled(false);
    }

    /**
     * Passes alerts on to the default WebChromeClient behaviour unchanged.
     */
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
            // Returning the superclass result leaves every navigation inside this WebView; the
            // override only adds logging.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            StoveLogger.d(TAG, "onPageStarted url = " + url);
            // Runs for each page start, including pages reached through links; onPageFinished
            // below removes the bar again.
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();
            StoveLogger.d(TAG, "onPageFinished url = " + url);
        }
    }
    ;

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Only vBack is given this listener, but the identity check keeps other views from
            // triggering back navigation.
            if (view == vBack) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes a progress bar that is still showing if the fragment is destroyed before
        // onPageFinished runs.
        StoveProgress.destroyProgressBar();
        mContext = null;
        // webview is null if onCreateView never ran, so the check avoids destroying a view that
        // was never built.
        if (webview != null) {
            webview.destroyDrawingCache();
            webview.destroy();
        }
        super.onDestroy();
    }
}
