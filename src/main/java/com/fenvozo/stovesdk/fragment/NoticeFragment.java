/*
 * Shows a notice, taken from the constructor or the hosting activity's intent extras, and ends the
 * login flow once the user confirms it. onCreateView inflates the layout, may replace requestId
 * and noticeInfo from the intent, and reports a funnel result. It then fills the title, message
 * and button through layoutInit and setNotice. The button opens the notice URL if there is one,
 * clears the login flag, sends a logout or login result carrying requestId, and finishes. On a
 * configuration change the layout is reinflated into the existing root and filled again.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class NoticeFragment extends StoveCoreFragment {

    private final String TAG = "NoticeFragment";
    /**
     * Echoed back in the LoginModel or LogoutModel sent when the notice is confirmed.
     */
    private String requestId;

    /**
     * Must be non-null by the time setNotice runs; with the no-argument constructor only the
     * intent message can supply it.
     */
    private NoticeInfo noticeInfo;
    private TextView tvNoticeTitle;
    private TextView tvNoticeContent;
    private Button btNotice;

    public NoticeFragment() {

    }

    public NoticeFragment(String requestId, NoticeInfo noticeInfo) {
        this.requestId = requestId;
        this.noticeInfo = noticeInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view exists before the intent is read, so it can still be returned when parsing
        // fails.
        View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("A2E259975D9CA01CD054B4A8DFAEE4BC")), container, false);

        // Intent extras replace the requestId passed to the constructor only if present, and
        // noticeInfo is replaced only if a message is present.
        if (getActivity().getIntent() != null) {
            try {
                String intentRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                if (intentRequestId != null)
                    requestId = intentRequestId;

                String msg = getActivity().getIntent().getStringExtra("palmple_message");

                if (msg != null)
                    noticeInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);

            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                // A parse failure is reported under step "04","00" with JSONParsingError, the same
                // step the success path reports with Success.
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("04", "00"), AnalysisWrapper.ResultCode.JSONParsingError);
                // The method returns right after finish(), without logging success or building
                // the layout.
                finish();
                return v;
            }
        }

        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("04", "00"), AnalysisWrapper.ResultCode.Success);

        layoutInit(v);
        return v;
    }

    /**
     * Create Main Layout.
     */
    private void layoutInit(View v) {
        // The views are looked up by ids resolved at run time. layoutInit runs again after each
        // reinflate, so these fields point to the current layout.
        tvNoticeTitle = (TextView) v.findViewById(S.getIdsId(getActivity(),Presto.getSRes("19200DABAF70697F6F37A71A08548FBD")));
        tvNoticeContent = (TextView) v.findViewById(S.getIdsId(getActivity(),Presto.getSRes("C90D33BDBB206A9F94503B90D42DA440C9AC9D6F9FBDA51BD2DA64229140C3C6")));
        btNotice = (Button) v.findViewById(S.getIdsId(getActivity(),Presto.getSRes("36C3B7D2C6EF8CD9FFAC8E54B49ACF19")));
        btNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported as step "04","01" before the notice is acted on.
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("04", "01"), AnalysisWrapper.ResultCode.Success);
                viewNotice();
            }
        });

        setNotice();
    }

    private void setNotice() {
        // Each field is applied only when StoveUtils.isNull is false for it; otherwise the
        // inflated layout's own text stays.
        if (!StoveUtils.isNull(noticeInfo.getNotice_title())) {
            tvNoticeTitle.setText(noticeInfo.getNotice_title());
        }

        if (!StoveUtils.isNull(noticeInfo.getNotice_message())) {
            tvNoticeContent.setText(noticeInfo.getNotice_message());
        }

        if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
            // Only when a URL exists does the button receive this alternative label.
            btNotice.setText(S.getString(getActivity(),Presto.getSRes("7BA946EB4E12CFDF5531A4194F6582A07DAC9177A8C90B7EE02BA8033ED1F8E7")));
        }
    }

    private void viewNotice() {
        // The login flag is cleared first, whichever branch follows.
        Stove.setLogin(false);
        if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
            try {
                Uri uri = Uri.parse(noticeInfo.getNotice_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the viewer start in its own task rather than this activity's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                StoveLogger.e(TAG, e.toString());
                StoveToast.showDevToast(getActivity(), "Notice", -1, "Invalid Url : " + noticeInfo.getNotice_url());
            }
        }

        // Heartbeat notices end in a logout notification with code 0; all others end in a login
        // result with code 39004. Both carry requestId.
        if (noticeInfo.isHeartbeat()) {
            Stove.logoutWithHeartBeat(getActivity());
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Check Notice"));
        } else {
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
        }

        // The fragment finishes after every tap, whether or not the URL opened.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Reuses the existing root instead of recreating the fragment, so noticeInfo and requestId
        // keep their values.
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the new views and returns that root, which layoutInit
        // then searches for the three views.
        View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("A2E259975D9CA01CD054B4A8DFAEE4BC")), viewGroup);

        layoutInit(v);
    }
}
