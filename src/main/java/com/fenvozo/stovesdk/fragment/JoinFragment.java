/*
 * Builds a sign-up screen with an ID field and two password fields, entirely in code, choosing a
 * landscape or portrait card from the current orientation and rebuilding it from scratch on a
 * configuration change. The three edit texts report their check state to one shared callback,
 * which enables the confirm button, while focus listeners show a short-lived guide banner. Confirm
 * starts a join load with the ID and first password, and the result is routed by return code:
 * session storage and a login notification, a forwarded notice, update or ban action, a switch to
 * the login screen, or an error dialog. The view fields are shared by the layout builders,
 * layoutInit and the listeners, so each layout must be built before layoutInit attaches listeners
 * to its views.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.JoinLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class JoinFragment extends StoveCoreFragment {

    /**
     * Log tag used when logging the request id at creation and in the notice and update branches
     * of a join result.
     */
    private final String TAG = JoinFragment.class.getSimpleName();

    /**
     * These view fields are reassigned every time layoutInit builds a layout, so after a rotation
     * they refer to the new widgets and the listeners always act on the visible ones.
     */
    private StoveEditText etId, etPw, etConfirmPw;
    private TextView tvGuide, tvBack;
    private Button btConfirm;
    /**
     * flagEmail is set on the first focus of the ID field and never cleared, so the ID guide
     * appears at most once per fragment instance, even across rotations, which rebuild the views
     * but keep this field.
     */
    private boolean flagEmail, flagPassword;
    /**
     * Read from the launching intent in onCreateView; it stays null if the intent is null, and is
     * passed unchanged to every listener.onReceive and notifyLogin call.
     */
    private String requestId;

    /**
     * Posted two seconds after the ID guide appears; the password focus listener removes it first
     * so that an earlier pending hide cannot cut the password guide short.
     */
    private Runnable mGoneCallback = new Runnable() {
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    /**
     * Called by the three edit texts when their check state may have changed; the button state is
     * recomputed from all three fields each time rather than tracked per field.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // Hiding the guide once both password fields pass clears the password guide, which the
            // password focus listener otherwise leaves visible.
            if (etPw.isChecked() && etConfirmPw.isChecked())
                tvGuide.setVisibility(View.GONE);
            // The button is usable only when all three fields pass; in every other case it is
            // disabled and dimmed to 0.2 alpha, the same state both layouts create it in.
            if (etId.isChecked() && etPw.isChecked() && etConfirmPw.isChecked()) {
                btConfirm.setEnabled(true);
                StoveUtils.setAlpha(btConfirm, 1.0f);
            } else {
                btConfirm.setEnabled(false);
                StoveUtils.setAlpha(btConfirm, 0.2f);
            }
        }
    };

    /**
     * One listener serves both the confirm button and the back text, told apart by identity
     * against the current view fields.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                // The progress bar shown here is destroyed at the start of both the success and
                // failure callbacks, so every dialog and action below runs without it.
                StoveProgress.createProgressBar(getActivity(), false);
                // Only the ID and the first password are sent; the confirmation field takes part
                // only through the check callbacks that enable this button.
                LoadManager.startLoad(new JoinLoader(getActivity(), 1, etId.getText()
                                .toString(), etPw.getText().toString()
                        , null, null,
                        new LoadTask.OnLoadListener<JoinResult>() {
                            @Override
                            public void onLoadSuccess(JoinResult aData) {
                                StoveProgress.destroyProgressBar();
                                // A null result falls to the last branch and is handled like a
                                // network error, with the same analytics code as onLoadFail.
                                if (aData != null) {
                                    int returnCode = aData.getReturn_code();
                                    String returnMessage = aData.getReturn_message();
                                    // Return code 0 is success. Notice info takes precedence over
                                    // update info, and either one is forwarded to the listener
                                    // instead of storing the session, so in those branches no
                                    // account or token is saved and notifyLogin is not called.
                                    if (returnCode == 0) {
                                        AnalysisWrapper.getInstance().send(getActivity(),
                                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                                AnalysisWrapper.ResultCode.Success);

                                        AccountInfo accInfo = aData.getAccount_info();
                                        NoticeInfo noticeInfo = aData.getNotice_info();
                                        UpdateInfo updateInfo = aData.getUpdate_info();

                                        if (noticeInfo != null) {
                                            StoveLogger.d(TAG, "NoticeMessage!!");
                                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                        } else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                            StoveLogger.d(TAG, "UpdateMessage!!");
                                            listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                        } else {
                                            // Account info, token and expiry are all stored before
                                            // notifyLogin, so the login notification follows a
                                            // fully stored session.
                                            Stove.setAccountInfo(accInfo);
                                            Stove.setAccessToken(getActivity(), aData.getAccess_token());
                                            // The expiry is the current time in milliseconds plus
                                            // the expires_in value, added as is.
                                            Stove.setExpire_time(getActivity(), System.currentTimeMillis() + Long.valueOf(aData.getExpires_in()));
                                            // Unless the heartbeat test flag is set, the heartbeat
                                            // interval becomes half of expires_in by integer
                                            // division; for example 3600 gives 1800 and 3599 gives
                                            // 1799.
                                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
                                                HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(aData.getExpires_in()) / 2;
                                            notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
                                        }
                                    } else if (returnCode == 10124) {
                                        // Code 10124 is reported to analytics as
                                        // AlreadyExistMemberId and opens a non-cancelable dialog,
                                        // so the user must pick one of its two buttons.
                                        AnalysisWrapper.getInstance().send(getActivity(),
                                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                                AnalysisWrapper.ResultCode.AlreadyExistMemberId);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECEFF9C73C6DAF0CD7C667CF193D146DFFA")));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECE6B17602AA096534C0D495C12C0877DB850A03EC60C88DD38D610A3D60CF668D8")),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The positive choice swaps in a LoginFragment
                                                        // prefilled with the entered ID and an empty
                                                        // password, and passes this class name along with
                                                        // the replacement.
                                                        replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                                                                new LoginFragment(etId.getText().toString(), ""), JoinFragment.class.getName());

                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECE6B17602AA096534C0D495C12C0877DB8D1505026A9AF131C496479FA1EA21D8B5D2C7E0B18AA8EA3003034CD21138655")),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The negative choice clears all three fields and
                                                        // returns focus to the ID so that a different ID can
                                                        // be entered.
                                                        etId.setText("");
                                                        etPw.setText("");
                                                        etConfirmPw.setText("");
                                                        etId.requestFocus();

                                                        dialog.dismiss();
                                                    }
                                                }
                                        );
                                        builder.show();
                                    } else if (aData.getReturn_code() == 10122) {
                                        NoticeInfo noticeInfo = aData.getNotice_info();
                                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                    } else {
                                        // Any other return code shows the server's return message
                                        // in a dialog with a single dismiss button and leaves the
                                        // form as entered.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(aData.getReturn_message());
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.show();
                                    }
                                } else {
                                    // A null result is counted as a network error for analytics
                                    // and shows a fixed "Network Error" message instead of a
                                    // server text.
                                    AnalysisWrapper.getInstance().send(getActivity(),
                                            AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                            AnalysisWrapper.ResultCode.NetworkError);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Network Error");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.show();
                                }
                            }

                            @Override
                            public void onLoadFail(int errCode, String errMsg) {
                                // A load failure is reported with the same network-error analytics
                                // code as a null result, and the loader's own error message is
                                // then shown.
                                AnalysisWrapper.getInstance().send(getActivity(),
                                        AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                        AnalysisWrapper.ResultCode.NetworkError);
                                StoveProgress.destroyProgressBar();

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(errMsg);
                                builder.setCancelable(false);
                                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        }
                ));
            } else if (v == tvBack) {
                // The back text hands off to the activity's back handling instead of managing
                // fragments here.
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Sizes the card from the current display and centers it in its FrameLayout parent. Landscape
     * keeps 80% of the screen height and makes the width 1.8 times that; portrait keeps 90% of the
     * width and makes the height 1.4 times that. The int casts truncate, so a 1080-pixel landscape
     * height gives 864 by 1555, and a 1080-pixel portrait width gives 972 by 1360.
     */
    private void setLayoutSize(RelativeLayout aRl, boolean isLandscape) {
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        int width = 0;
        int height = 0;

        if (isLandscape) {
            height = (int) (metrics.heightPixels - metrics.heightPixels * 0.2);
            width = (int) (height * 1.8);

        } else {
            width = (int) (metrics.widthPixels - metrics.widthPixels * 0.1);
            height = (int) (width * 1.4);
        }

        // FrameLayout.LayoutParams are used because layoutInit adds this card directly to a
        // FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                width, height, Gravity.CENTER);
        aRl.setLayoutParams(lp);

    }

    /**
     * Builds the landscape card. It creates every shared view except tvGuide, which layoutInit
     * adds afterwards in its own overlay, so tvGuide is not set for this layout until that step
     * runs.
     */
    private RelativeLayout drawLandscapeLayout() {

        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground
                .setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // The positions and sizes passed to addView below stay within the 990 by 550 frame given
        // here, the same frame the landscape guide overlay uses.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 990, 550);

        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_reg_icon"));
        slBody.addView(ivCheck, 192.5f, 140, 110, 90);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(
                S.getStringId(getActivity(), Presto.getSRes("957D7AEEB6CF2127E15CAB1EF663A2DA706ADA1FC2B8960F7FB5159D84053F86")));
        tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 45, 250, 400, 140);
        slBody.setScale_TextSize(tvTitle, 50);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
        slBody.addView(ivIdIcon, 531, 65, 33, 33);

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setSingleLine(true);
        etId.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC13D6125D1B972E93B82BBD4E8FCE29E72D")));
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the form with a full-screen
        // editor, which Android otherwise tends to do in landscape.
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20, 0, 0, 0);
        etId.setMaxLines(1);
        // Registering the shared callback lets the ID field's check state feed the button logic.
        etId.setTypeAndCallback(0, editTextCallback);
        slBody.addView(etId, 565, 48, 353, 70);
        slBody.setScale_TextSize(etId, 27);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 520, 120, 400, 2.5f);

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 533, 157, 25, 36);

        // Both password fields are created before either is configured, because each one's
        // setCallbackAndPassword call takes the other as its partner.
        etPw = new StoveEditText(getActivity());
        etConfirmPw = new StoveEditText(getActivity());

        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC1318A3216AAE39346133DE83EF35320373")));
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setMaxLines(1);
        etConfirmPw.setPadding(20, 0, 0, 0);

        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC1363F2F44B0B579AB9CFFAE23650738FD6")));
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20, 0, 0, 0);
        etPw.setMaxLines(1);
        // etPw is linked to etConfirmPw here and the reverse link follows after etPw is added, so
        // the two refer to each other before any input arrives.
        etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
        slBody.addView(etPw, 565, 140, 353, 70);
        slBody.setScale_TextSize(etPw, 27);

        etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
        slBody.addView(etConfirmPw, 565, 232, 353, 70);
        slBody.setScale_TextSize(etConfirmPw, 27);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 520, 213, 400, 2.5f);

        View vPwConfirmBar = new View(getActivity());
        vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwConfirmBar, 520, 307, 400, 2.5f);

        // The button starts disabled and dimmed; only editTextCallback turns it on.
        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        slBody.addView(btConfirm, 495, 355, 450, 90);
        slBody.setScale_TextSize(btConfirm, 35);

        tvBack = new TextView(getActivity());
        tvBack.setText(
                S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26A698C19ED4F8F10D6C2804DF29D51B3E")));
        tvBack.setGravity(Gravity.CENTER);
        tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        tvBack.setIncludeFontPadding(false);
        slBody.addView(tvBack, 480, 460, 495, 70);
        slBody.setScale_TextSize(tvBack, 30);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Builds the portrait card, which, unlike the landscape one, also creates tvGuide inside the
     * body.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground
                .setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // Portrait uses a 500 by 700 frame, so every position and text size differs from landscape
        // even where the widgets match.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 700);

        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_reg_icon"));
        slBody.addView(ivCheck, 205, 55, 90, 70);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("957D7AEEB6CF2127E15CAB1EF663A2DA706ADA1FC2B8960F7FB5159D84053F86")));
        tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 0, 120, 500, 120);
        slBody.setScale_TextSize(tvTitle, 37);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
        slBody.addView(ivIdIcon, 75, 270, 30, 30);

        etId = new StoveEditText(getActivity());

        etId.setBackgroundResource(0);
        etId.setSingleLine(true);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC13D6125D1B972E93B82BBD4E8FCE29E72D")));
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20, 0, 0, 0);
        etId.setTypeAndCallback(0, editTextCallback);
        slBody.addView(etId, 110, 257, 315, 60);
        slBody.setScale_TextSize(etId, 24);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 65, 320, 370, 2);

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 77, 355, 24, 30);

        etPw = new StoveEditText(getActivity());
        etConfirmPw = new StoveEditText(getActivity());

        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC1318A3216AAE39346133DE83EF35320373")));
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setPadding(20, 0, 0, 0);

        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(S.getStringId(getActivity(), Presto.getSRes("F9E3E10BEA68262085D9DB735F03AC1363F2F44B0B579AB9CFFAE23650738FD6")));
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20, 0, 0, 0);
        // The two password fields are linked to each other as in landscape, again only after both
        // exist.
        etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
        slBody.addView(etPw, 110, 340, 315, 60);
        slBody.setScale_TextSize(etPw, 24);

        etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
        slBody.addView(etConfirmPw, 110, 420, 315, 60);
        slBody.setScale_TextSize(etConfirmPw, 24);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 65, 400, 370, 2);

        View vPwConfirmBar = new View(getActivity());
        vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwConfirmBar, 65, 480, 370, 2.2f);

        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        slBody.addView(btConfirm, 35, 525, 430, 75);
        slBody.setScale_TextSize(btConfirm, 30);

        tvBack = new TextView(getActivity());
        tvBack.setText(
                S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26A698C19ED4F8F10D6C2804DF29D51B3E")));
        tvBack.setGravity(Gravity.CENTER);
        tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        tvBack.setIncludeFontPadding(false);
        slBody.addView(tvBack, 0, 620, 500, 50);
        slBody.setScale_TextSize(tvBack, 24);

        // tvGuide is added last, so it draws above the earlier children of the body, over the icon
        // and title near the top.
        tvGuide = new TextView(getActivity());
        tvGuide.setPadding(45, 15, 45, 15);
        tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
        tvGuide.setTextColor(Color.WHITE);
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setVisibility(View.GONE);
        slBody.addView(tvGuide, 10, 50, 480, 100);
        slBody.setScale_TextSize(tvGuide, 17);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Builds the whole view tree into aFl and wires the listeners. It runs when the view is
     * created and again after each configuration change, each time on an emptied frame.
     */
    private void layoutInit(FrameLayout aFl) {
        // Making the root clickable lets taps outside the fields reach this listener, which hides
        // the keyboard.
        aFl.setClickable(true);
        aFl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        // The layout follows the orientation at build time. The listeners below can only be
        // attached after this branch, because the branch creates etId, etPw, btConfirm, tvBack and
        // tvGuide.
        if (isNowLandscape()) {
            aFl.addView(drawLandscapeLayout());

            // In landscape the guide text sits in its own overlay above the body
            ScalableLayout slGuide = new ScalableLayout(getActivity(), 990, 550);
            // Assigning tvGuide here is required: the focus listeners and editTextCallback
            // dereference it, and drawLandscapeLayout does not create it.
            tvGuide = new TextView(getActivity());
            tvGuide.setPadding(45, 15, 45, 15);
            tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
            tvGuide.setTextColor(Color.WHITE);
            tvGuide.setGravity(Gravity.CENTER);
            tvGuide.setVisibility(View.GONE);
            // Added after the body, the overlay draws above it within the FrameLayout.
            slGuide.addView(tvGuide, 110, 30, 770, 80);
            slGuide.setScale_TextSize(tvGuide, 19);
            aFl.addView(slGuide);
        } else {
            aFl.addView(drawPortraitLayout());
        }

        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The guide is shown on the first gain of focus only; later focus changes do
                // nothing because flagEmail stays true.
                if (!flagEmail) {
                    if (hasFocus) {
                        flagEmail = true;
                        tvGuide.setText(
                                S.getString(getActivity(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F966CEEBA769F5A8B15D0D5605888862731C5352F59E3FCDA24F9FB591ABC89AEB")));
                        tvGuide.setVisibility(View.VISIBLE);
                        // The ID guide hides itself after two seconds through mGoneCallback.
                        tvGuide.postDelayed(mGoneCallback, 2000);
                    }
                }
            }
        });

        etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus. While either password field fails
                // its check, the pending hide is cancelled and the password guide stays up until
                // editTextCallback hides it; once both fields pass, the guide is hidden at once.
                if (!(etPw.isChecked() && etConfirmPw.isChecked())) {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(
                            S.getString(getActivity(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F9EC359E0A79575BF020176ECCC145D72FB82146AD6236CA69A2A0299BFBB874B9")));
                    tvGuide.setVisibility(View.VISIBLE);
                } else {
                    tvGuide.setVisibility(View.GONE);
                }
            }
        });

        // The click listener is attached to the newly built button and back text on every build,
        // so rebuilt views stay wired.
        btConfirm.setOnClickListener(clickListener);
        tvBack.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The request id is read before the layout is built, so it is already set when any join
        // load completes.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }

        // A bare FrameLayout is the root so that populateViewForOrientation can empty and refill
        // it.
        FrameLayout fl = new FrameLayout(getActivity());

        layoutInit(fl);

        return fl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The cast relies on the root from onCreateView being a FrameLayout. The view tree is
        // rebuilt with new fields, so text typed before the change is not carried over and the
        // button returns to disabled.
        populateViewForOrientation((FrameLayout) getView());
    }

    private void populateViewForOrientation(FrameLayout aViewGroup) {
        // removeAllViewsInLayout drops the old card and any guide overlay without requesting a
        // layout pass; layoutInit then adds new ones and reassigns the view fields.
        aViewGroup.removeAllViewsInLayout();
        layoutInit(aViewGroup);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard through the ID field and clears any progress bar still showing, such
        // as one left by a join load still in flight, before the superclass teardown runs.
        StoveUtils.hideKeyboard(getActivity(), etId);
        StoveProgress.destroyProgressBar();

        super.onDestroy();
    }
}
