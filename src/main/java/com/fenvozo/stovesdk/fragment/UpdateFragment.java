/*
 * Shows an app update prompt based on an UpdateInfo, which comes from the constructor or, if the
 * activity intent carries JSON under "palmple_message", from that JSON. layoutInit binds the views
 * and listeners, then setUpdate fills in the version text and uses update_code to choose which
 * buttons show. An update tap checks the network first: without Wi-Fi it swaps in a confirmation
 * panel, without any network it shows a toast, and on Wi-Fi it opens the update URL. A
 * configuration change inflates the layout again into the existing root and repeats the binding.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * 앱 업데이트를 진행하는 UI Fragment
 * 
 * @see StoveCoreFragment
 * 
 */
public class UpdateFragment extends StoveCoreFragment {

    private final String TAG = "UpdateFragment";

    /**
     * llUpdate and llWiFi are swapped by visibility when the user is not on Wi-Fi; llUpdateTwo is
     * shown or hidden opposite to btDelete depending on update_code.
     */
    private LinearLayout llUpdate;
    private LinearLayout llUpdateTwo;
    private LinearLayout llWiFi;

    private TextView tvUpdateVersion;
    private TextView tvUpdateContent;

    private Button btCancel;
    private Button btUpdate;
    private Button btDelete;

    private Button btWifiCancel;
    private Button btWifiUpdate;

    /**
     * Read by setUpdate and updateMarket; onCreateView may replace the value from the constructor.
     */
    private UpdateInfo updateInfo;

    /**
     * With this constructor, updateInfo is null unless the intent extra supplies it.
     */
    public UpdateFragment() {

    }

    public UpdateFragment(final UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v;

        v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("842A31ECB472A7B26D5AB4478F5E32AF")), container, false);

        // intent에 업데이트 정보가 있으면 그 값을 사용
        if (getActivity().getIntent() != null) {

            try {
                
                // When the extra is absent, updateJson is null and the value from the constructor
                // is kept.
                final String updateJson = getActivity().getIntent().getStringExtra("palmple_message");

                if (updateJson != null) {
                    updateInfo = StoveGson.gson.fromJson(updateJson, UpdateInfo.class);
                }

            } catch (Exception e) {
                StoveLogger.e(TAG, "UpdateInfo Parsing Error.");
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("06", "00"), AnalysisWrapper.ResultCode.JSONParsingError);
                // On a parse failure the fragment is finished and the view is returned without
                // running layoutInit.
                finish();
                return v;
            }
        }

        
        // Sent whether or not the intent held update JSON, as long as parsing did not fail.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("06", "00"), AnalysisWrapper.ResultCode.Success);

        layoutInit(v);
        return v;
    }

    private final StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Sets the cancel flag, then passes "UpdateCancel" to the base class's
            // requestUpdateCancel.
            if (v == btCancel) {

                // 게임에 업데이트 취소 알림
                Stove.setUpdateCancel(true);
                requestUpdateCancel(getActivity(), "UpdateCancel");
            } else if (v == btDelete || v == btUpdate) {

                // A value of -1 is treated as no active network. btDelete and btUpdate follow the
                // same path: any network other than Wi-Fi first shows the confirmation panel.
                int networkType = StoveUtils.getAcitiveNetworkInfo(getActivity());

                if (networkType != -1) {
                    if (networkType != ConnectivityManager.TYPE_WIFI) {
                        llUpdate.setVisibility(View.GONE);
                        llWiFi.setVisibility(View.VISIBLE);
                    } else {
                        // 마켓으로 이동
                        updateMarket();
                    }
                } else {
                    StoveToast.showToast(getActivity(), S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160CD1EB1E95C8ECF9CEA8003DF27761EE8A")));
                }

            } else if (v == btWifiCancel) {
                // Going back from the Wi-Fi panel restores the main panel without opening the URL.
                llUpdate.setVisibility(View.VISIBLE);
                llWiFi.setVisibility(View.GONE);
            } else if (v == btWifiUpdate) {
                // 마켓으로 이동
                updateMarket();
            }
        }
    };

    /**
     * Runs at first creation and again after each configuration change, so every field is rebound
     * to the newly inflated views and the listeners are attached again.
     */
    private void layoutInit(View v) {

        llWiFi = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("C06D47AD2203304B8F7842933D174504")));
        llUpdate = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("6CC7F1792C548A80A0F0D61771ADF238")));
        llUpdateTwo = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("32A7629A9A7CC562A1BE04B04D2762CF")));

        tvUpdateVersion = (TextView) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("3421129CFC443E05604FC4C26B4C4822F6177DC7273D2E5BD5DF158B5E3539B4")));
        tvUpdateContent = (TextView) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("3F9CE4D32D9884C68B7DE1DC73E450D5CBA17AB5067332DE42E70FF35798AA83")));

        btCancel = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("39818B82560DDD237E9465B7C5F3F6E2")));
        btUpdate = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("E3EEA1F42DFE4533A9B293CA5EA66771")));
        btDelete = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("5167BB6C36A8AEA0C89AA774A62402D5")));

        btWifiCancel = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("3739840A0FA3CE31C24965C8137F2BA9")));
        btWifiUpdate = (Button) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("7EE1060C8F86BD229BE2F95D56340C94")));

        btCancel.setOnClickListener(clickListener);
        btUpdate.setOnClickListener(clickListener);
        btDelete.setOnClickListener(clickListener);
        btWifiCancel.setOnClickListener(clickListener);
        btWifiUpdate.setOnClickListener(clickListener);

        // Called last because it writes into the views bound above.
        setUpdate();
    }

    private void setUpdate() {
        String resUpdateContent = "";

        // The version line shows only for a non-null, non-empty version, which is formatted into a
        // string resource; otherwise the line is hidden and cleared.
        if (updateInfo.getUpdate_version() != null && updateInfo.getUpdate_version().length() > 0) {
            tvUpdateVersion.setVisibility(View.VISIBLE);
            tvUpdateVersion.setText(String.format(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160CE92624EECC2409F34F491E400590609D")), updateInfo.getUpdate_version()));
        } else {
            tvUpdateVersion.setVisibility(View.GONE);
            tvUpdateVersion.setText("");
        }

        resUpdateContent = S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C57B51954B1102B1E7FF5C8A0588113EC"));

        // A code of 1 shows llUpdateTwo and hides btDelete, and a code of 2 does the reverse and
        // relabels btDelete. Any other code leaves the visibility set in the inflated layout.
        if (updateInfo.getUpdate_code() == 1) {
            llUpdateTwo.setVisibility(View.VISIBLE);
            btDelete.setVisibility(View.GONE);
        } else if (updateInfo.getUpdate_code() == 2) {
            llUpdateTwo.setVisibility(View.GONE);
            btDelete.setVisibility(View.VISIBLE);
            btDelete.setText(S.getString(getActivity(), Presto.getSRes("7BA946EB4E12CFDF5531A4194F6582A0D280B563C833A814E1E645EFAD3FBCE9")));
        }

        // The content text is the resource string formatted with the app's label.
        tvUpdateContent.setText(String.format(resUpdateContent, StoveUtils.getAppLabel(getActivity())));
    }

    private void updateMarket() {
        // 마켓으로 이동 로그
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("06", "01"), AnalysisWrapper.ResultCode.Success);

        if (StoveUtils.isNull(updateInfo.getUpdate_url())) {
            StoveToast.showToast(getActivity(), "UpdateUrl not exist!!");
        } else {
            try {
                Uri uri = Uri.parse(updateInfo.getUpdate_url());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // If startActivity fails, for example with no app able to handle the URI, the
                // exception is logged and not thrown again.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            } catch (Exception e) {
                StoveLogger.e(TAG, e.toString());
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView() is the root returned by onCreateView, so the new layout replaces the old
        // content inside the same root.
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clearing the root also resets the Wi-Fi panel to the layout's default visibility. The
        // inflate call attaches to viewGroup, so the returned v is viewGroup itself, and
        // layoutInit searches it for the new views.
        viewGroup.removeAllViewsInLayout();
        View v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("842A31ECB472A7B26D5AB4478F5E32AF")), viewGroup);
        layoutInit(v);
    }
}
