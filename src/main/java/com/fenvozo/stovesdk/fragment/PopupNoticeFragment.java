/*
 * Shows a notice page in a WebView inside a fragment and reads its mode from the hosting
 * activity's intent. In manual mode a single URL is shown, and closing reports a launch-UI result
 * with UI number 9. Otherwise a list of notices is shown one at a time, and a "don't show again"
 * checkbox stores the current notice's sequence number when the notice is closed. If more notices
 * remain, closing removes the head of the list and starts a new StoveActivity carrying the rest,
 * so each activity displays only the list's first element. Page loads send the access token as an
 * Authorization header, and a custom WebViewClient sends several URL schemes to intents or to an
 * external page opener.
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends StoveCoreFragment {
    private final String TAG = "PopupNoticeFragment";
    private WebView wvNotice;
    private CheckBox cbCheck;
    private LinearLayout llClose;
    private RelativeLayout llCheckArea;
    private String noticeUrl;

    /**
     * Taken from the launching intent and echoed back in every LaunchUIModel notification and in
     * the intent for the next notice.
     */
    private String requestId;
    /**
     * True only when the "isManual" extra equals "true", ignoring case; it chooses between the
     * single-URL path and the notice-list path.
     */
    private boolean isManual;

    /**
     * Notices still to show, head first; index 0 is the one on screen, and the list is shortened
     * by one before it is forwarded to the next activity.
     */
    private ArrayList<NoticeListInfo> noticeList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("448D4B14AEBE3819174FB9876EAD1916E4B0AE81AFB00BB17F1C0F0376269CB8")), container, false);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            try {
                requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                // getStringExtra returns null when the extra is absent, so equalsIgnoreCase throws
                // and control passes to the catch block, which ends the fragment.
                isManual = getActivity().getIntent().getStringExtra("isManual").equalsIgnoreCase("true") ? true : false;

                if (isManual) {
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("10", "12"), AnalysisWrapper.ResultCode.Success);

                    if (getActivity().getIntent().getStringExtra("noticeUrl") != null) {
                        // noticeUrl stays null when the extra is missing.
                        noticeUrl = getActivity().getIntent().getStringExtra("noticeUrl");
                    }

                } else {
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.SetCharacter.code("04", "00"), AnalysisWrapper.ResultCode.Success);

                    if (getActivity().getIntent().getSerializableExtra("notice_list") != null) {
                        // The list is read only on the non-manual path; the manual path leaves it
                        // null.
                        noticeList = getActivity().getIntent().getParcelableArrayListExtra("notice_list");
                    }
                }

            } catch (Exception e) {
                // Any exception while reading the extras logs, finishes and returns the inflated
                // layout without running layoutInit, so the views stay unbound.
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
                return layout;
            }

        }

        // Must run after the fields above are set, because layoutInit picks the URL and the
        // checkbox visibility from isManual.
        layoutInit(layout);

        return layout;
    }

    private void layoutInit(View layout) {
        wvNotice = (WebView) layout.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C920CB84E9D5BC2D9659DF23A4CF50B297DF844EC60353B75ACA45417FC03F19")));
        cbCheck = (CheckBox) layout.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C920CB84E9D5BC2D9659DF23A4CF50B211EBDE41E9DEC5548BA578E337C8B613")));
        llClose = (LinearLayout) layout.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138")));
        llCheckArea = (RelativeLayout) layout.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9")));

        // Settings and clients are installed before the first load so that the initial URL already
        // passes through CrossViewClient.
        setWebView(wvNotice);

        // 수동인 경우 하단에 다시 보지 않기가 없음.
        if (isManual) {
            llCheckArea.setVisibility(View.GONE);
            webViewLoad(noticeUrl);
        } else {
            llCheckArea.setVisibility(View.VISIBLE);
            // Only the head is loaded; with three notices, this instance shows the first and the
            // other two go to the activities that follow.
            webViewLoad(noticeList.get(0).getNotice_url());
        }

        // 닫힐 때, 체크 중이면 해당 공지아이디 shared에 저장
        llClose.setOnClickListener(onClickListener);
        // Both views share one listener, which tells them apart by reference.
        llCheckArea.setOnClickListener(onClickListener);

    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v == llClose) {
                // 팝업공지의 경우 팝업이 열렸다는 정보 (Success 0)와 함께 Launchui closed 09번 return.
                if (isManual) {
                    // Result code 0 with message "Success" and UI number 9.
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                    finish();

                } else {
                    if(cbCheck.isChecked()) {
                        // check시에만 다시 보지않기에 대한 정보를 SharedPreference에 저장함. 해당 아이디를 다시 보기하지 않기를 한것을 체크.
                        StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
                    }

                    // 리스트가 들어왔으나 그 리스트가 하나일 경우에는 다음 공지로 넘어가지 않음.
                    if (noticeList.size() == 1) {
                        // Both the developer toast and the notification report UI number 8 when
                        // the last notice in the list closes.
                        StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI : 8");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
                        finish();

                    } else {
                        // 팝업공지를 지우고 다음 리스트에 있는 공지사항을 호출하기 위해 스토브액티비티를 부른다.
                        noticeList.remove(0);

                        // The next notice is opened as UI number 13 with the same request id,
                        // manual off and the shortened list; for example, a list of 3 is forwarded
                        // as 2. NO_HISTORY keeps that activity off the back stack.
                        Intent noticeIntent = new Intent(getActivity(), StoveActivity.class);
                        noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        noticeIntent.putExtra("PalmpleUI_Number", 13);
                        noticeIntent.putExtra("palmple_requestid", requestId);
                        noticeIntent.putExtra("isManual","false");
                        noticeIntent.putParcelableArrayListExtra("notice_list", noticeList);

                        JSONObject messageData = new JSONObject();
                        try {
                            messageData.put("ui_num", 8);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The message payload carries ui_num 8 as a JSON string.
                        noticeIntent.putExtra("palmple_message", messageData.toString());
                        startActivity(noticeIntent);
                        // Finishing after startActivity replaces this notice with the next one
                        // rather than stacking them.
                        finish();
                    }
                }

            } else if(v == llCheckArea) {
                // 해당 영역을 누르면 checkbox의 체크 상태가 반전됨.
                cbCheck.setChecked(cbCheck.isChecked() ? false : true);
            }
        }
    };

    private void setWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript runs in the notice pages; the wide viewport lets a page use its own declared
        // viewport width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new CrossViewClient());
        webView.setWebChromeClient(new CrossWebChromeClient());
    }

    private void webViewLoad(String url) {
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        // Each call sends the current access token as the Authorization header for that load.
        extraHeaders.put("Authorization", Stove.getAccessToken(getActivity()));

        wvNotice.loadUrl(url, extraHeaders);
    }

    @Override
    public void onDetach() {
        // The null check covers a detach after the parse failure path, where layoutInit never
        // assigned the WebView.
        if (wvNotice != null) {
            wvNotice.destroyDrawingCache();
            wvNotice.destroy();
            wvNotice = null;
        }

        super.onDetach();
    }

    /**
     * Goes through the same click path as the close button, including saving the checkbox state
     * and moving on to the next notice.
     */
    public void close() {
        llClose.performClick();
    }

    private class CrossViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Prefixes are matched on the lowercased URL; returning true stops the WebView from
            // loading it, so "palmpleui" links are swallowed without any action.
            if (url.toLowerCase().startsWith("palmpleui")) {
                return true;

            } else if (url.toLowerCase().startsWith("kakaolink")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app handles the link, the catch falls back to the default WebView
                    // handling.
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                    return super.shouldOverrideUrlLoading(view, url);
                }

            } else if (url.toLowerCase().startsWith("palmpleweb")) {
                String webUrl = url.replace("palmpleweb", "http");
                StoveUtils.openNewWebPage(getActivity(), webUrl);
                return true;
            } else if (url.toLowerCase().startsWith("palmplewebs")) {
                String webUrl = url.replace("palmpleweb", "https");
                StoveUtils.openNewWebPage(getActivity(), webUrl);
                return true;

            } else if (url.toLowerCase().startsWith("tel")) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place a
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;

            } else if (url.toLowerCase().startsWith("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, e.toString());
                }
                // Unlike the earlier scheme branch, a failure to resolve is only logged and the
                // URL is still consumed.
                return true;

            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            StoveLogger.d(TAG, "onPageStarted url = " + url);
            // A progress bar is shown on every page start and removed in onPageFinished.
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();

            StoveLogger.d(TAG, "onPageFinished url = " + url);
        }
    }

    private class CrossWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts get the default WebChromeClient handling.
            return super.onJsAlert(view, url, message, result);
        }
    }
}
