/*
 * Shows a block-settings screen inflated from a layout resource when the messenger flag in
 * StoveConfig is set, and an empty View otherwise; either way it sends a funnel event with step
 * "45". When the layout is inflated, layoutInit makes taps on the body hide the keyboard, makes
 * the left navigation area go back, and sizes the background panel as a square. onDestroy looks up
 * a child view and calls its destroyCursor method by reflection, logging any failure.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class SettingBlockFragment extends StoveCoreFragment {

    private final String TAG = "SettingBlockFragment";
    private RelativeLayout rlBack, rlBody;

    private String middleCode;

    public SettingBlockFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    public SettingBlockFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SettingBlockFragment onCreate()");
        View v;

        // The else branch skips layoutInit, so rlBody and rlBack stay null; onDestroy checks
        // rlBody for that case.
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            v = inflater.inflate(S.getLayoutId(getActivity(), Presto.getSRes("2879DAACBE7EB577E959FDB80CB62A41FCC138CB08BDEC9DCD3DE1AACA5BC7E2")), container, false);
            layoutInit(v);

        } else {
            v = new View(getContext());
        }

        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "45"), AnalysisWrapper.ResultCode.Success);
        return v;
    }

    private void layoutInit(View v) {
        rlBody = (RelativeLayout) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("D64CC2FE1F7B874C51884C50E350788B68764134ED9EACB50D2774AD420DCC84")));
        rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        LinearLayout rlBackground = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), Presto.getSRes("49C0A5E120D0300E1377C645A45C4A3E919CCE37ABE26CAA41F25C541904BD04")));

        rlBack = (RelativeLayout) v.findViewById(S.getIdsId(getActivity(), "rl_unblock_navi_left"));
        rlBack.setClickable(true);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int viewWidth;
        int viewHeight;

        // The panel is a square sized from 89% of the screen height in landscape or 89% of the
        // width in portrait. For example, a landscape height of 1080 gives 1080 - 118.8 = 961.2,
        // cast to 961 by 961.
        if (isNowLandscape()) {
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.11));
            viewWidth = viewHeight;
        } else {
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.11));
            viewHeight = viewWidth;
        }

        StoveLogger.d(TAG, "ViewWidth = " + viewWidth + " ViewHeight = " + viewHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        rlBackground.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), rlBack);
        if (rlBody != null) {
            View v = rlBody.findViewById(S.getIdsId(getActivity(), Presto.getSRes("49C0A5E120D0300E1377C645A45C4A3EA9733EC7019CCD2CF750CCC86B2A63D0")));
            // Any exception, including a missing method or a null view from the lookup, is caught
            // and logged, so destruction always continues to super.onDestroy.
            try {
                v.getClass().getMethod("destroyCursor").invoke(v);
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }
        }
        super.onDestroy();
    }

}
