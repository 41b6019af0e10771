/*
 * Shows a restriction notice during login and ends the login attempt when the user confirms. The
 * request id and notice come from the constructor, but string extras on the host activity's intent
 * replace them. The message extra is parsed as JSON into NoticeInfo, and a parse error closes the
 * screen. The notice text is split on "|" to fill the reason and duration views. The OK button
 * either hands off to requestLogout or signs the user out and reports code 39009 to login
 * listeners. When the host handles an orientation change itself, the same layout is inflated again
 * into the existing root and wired up anew.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Ban 정보 표시 레이아웃을 구성
 * <div notext>
 */
public class BanFragment extends StoveCoreFragment {
    private final String TAG = "BanFragment";
    /**
     * Identifies the caller's request, and is passed to requestLogout or to the LoginModel sent to
     * login listeners.
     */
    private String requestId;

    private TextView tvBanMessage;
    private TextView tvBanReason;
    private TextView tvBanDuration;
    private Button btBanOK;

    /**
     * Supplies both the heartbeat choice in the OK handler and the text split in setBanMember.
     */
    private NoticeInfo banInfo;

    /**
     * default 생성자, 삭제 금지
     */
    public BanFragment() {
    }

    /**
     * BanFragment 생성자
     *
     * @param requestId
     * @param banInfo
     */
    public BanFragment(String requestId, NoticeInfo banInfo) {
        // onCreateView may overwrite both values when the activity intent carries the matching
        // extras.
        this.requestId = requestId;
        this.banInfo = banInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment returns it as its own
        // view.
        View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("2529012E8FC2C09C5377020B816C6024")), container, false);

        // The Facebook SDK is initialised here so that LoginManager can be used later by the OK
        // button.
        FacebookSdk.sdkInitialize(getContext());

        // Each extra replaces its field only when present, so a missing extra keeps the
        // constructor value.
        if (getActivity().getIntent() != null) {
            try {
                String id = getActivity().getIntent().getStringExtra("palmple_requestid");
                if (id != null) {
                    requestId = id;
                }
                String msg = getActivity().getIntent().getStringExtra("palmple_message");

                if (msg != null) {
                    // The shared Gson instance turns the JSON extra into a NoticeInfo. Malformed
                    // JSON throws and is handled by the catch below.
                    banInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");

                // This sends the same funnel code as the success path, but with the
                // JSONParsingError result.
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("05", "00"), AnalysisWrapper.ResultCode.JSONParsingError);
                // After a parse error the screen closes without sending the success event or
                // building the layout.
                finish();
                return v;
            }
        }
        // The success event is sent only when the extras were read without an exception.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("05", "00"), AnalysisWrapper.ResultCode.Success);

        layoutInit(v);

        return v;
    }

    /**
     * 뷰를 찾아 확인 버튼 동작을 설정하고 이용 제한 내용을 표시한다.
     *
     * @param v
     */
    private void layoutInit(View v) {
        // The views are looked up under the given root, which is either the view just inflated or
        // the root refilled after a rotation.
        tvBanMessage = (TextView) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("EF7EA9B87B294C660FDFCD214650D82BFD536211EE19A457F9C190C117F0C9A8")));
        tvBanReason = (TextView) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("3E7E9C57E703848C3CB3AD6F1EE8F18BC0ADA6E868DD8908AFA08A33AEC1B418")));
        tvBanDuration = (TextView) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("BBAAEE12625602D95AE0E5AA93A20F79D28A4A822BEB7DCE2511B3BDBA9E01CC")));
        btBanOK = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("958A13F2C9D112F24BBCCB29103A9286")));
        // Every tap first sends the "05", "01" funnel event, whichever branch follows.
        btBanOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("05", "01"), AnalysisWrapper.ResultCode.Success);
                // Heartbeat notices hand logout to the base class helper. The fragment is not
                // closed here.
                if (banInfo.isHeartbeat()) {
                    requestLogout(getActivity(), requestId, null);
                } else {
                    // Otherwise the user is signed out of Facebook login, if an instance exists,
                    // and then out of Stove.
                    LoginManager login = LoginManager.getInstance();
                    if (login != null) {
                        login.logOut();
                    }
                    Stove.logout(getActivity());

                    // Both the dev toast and the login callback carry code 39009 and "Restricted
                    // User", and the LoginModel's last argument is null.
                    StoveToast.showDevToast(getActivity(), "Login", 39009, "Restricted User");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39009, "Restricted User", null));
                    finish();
                }
            }
        });
        // The texts are filled only after the OK listener is attached.
        setBanMember();
    }

    /**
     * 이용 제한된 상태를 표시한다.
     */
    private void setBanMember() {
        // The views are filled only when StoveUtils.isNull reports a message; otherwise they keep
        // their layout defaults.
        if (!StoveUtils.isNull(banInfo.getNotice_message())) {
            String msg = banInfo.getNotice_message();
            // The pipe is escaped because split takes a regular expression. Field 0 is ignored, so
            // "X|Spam|7 days" gives the reason "Spam" and the duration "7 days".
            String[] message = msg.split("\\|");

            String reason = message[1];
            String duration = message[2];

            // The message template is filled with the app's label from StoveUtils.getAppLabel.
            tvBanMessage.setText(String.format(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1B770DCFDEC025EB1157C2D45A2290C1")), StoveUtils.getAppLabel(getActivity())));
            tvBanReason.setText(reason);
            tvBanDuration.setText(duration);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * 화면 방향 변경 시 레이아웃을 다시 구성한다.
     *
     * @param inflater
     * @param viewGroup
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children are removed without requesting a layout pass, since new content is
        // added right away.
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the new content to viewGroup and returns viewGroup
        // itself, so layoutInit searches the whole refilled root and reapplies the current banInfo
        // and requestId.
        View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("2529012E8FC2C09C5377020B816C6024")), viewGroup);
        layoutInit(v);
    }
}
