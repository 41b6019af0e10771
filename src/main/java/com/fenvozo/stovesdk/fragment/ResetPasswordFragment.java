/*
 * Runs a two-step password change inside a fragment. The user first types the current password,
 * which checkPassword sends through CheckPasswordLoader; only return code 0 switches to the
 * new-password pane, whose confirm button sends the new text through SetUserInfoLoader in
 * resetPassword. The whole view tree is built in code: a white RelativeLayout holds a header
 * ScalableLayout and two body ScalableLayouts, and displayBeforePassword and
 * displayConfirmPassword keep one body pane visible at a time. One shared click listener handles
 * back, close, both confirm buttons and the find-password link, and the isBack flag records
 * whether a back navigation was chosen. Both requests answer code 90001 by refreshing the access
 * token and calling themselves again, and most outcomes are reported to AnalysisWrapper under a
 * step code built with middleCode.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetUserInfoLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Relies on the inherited finish() to close the screen and on addFragment(...) to push the
 * find-password screen on top of it.
 */
public class ResetPasswordFragment extends StoveCoreFragment {
    private final String TAG = "ResetPasswordFragment";

    /**
     * Set in onAttach and used to build most views, so views can only be created after attach. It
     * is cleared to null in onDestroy.
     */
    private Context mContext;

    /**
     * These are invisible, clickable hit areas laid over the back and close icons, and the shared
     * click listener tells them apart by reference.
     */
    private View vBack;
    private View vClose;
    /**
     * Holds the current-password pane. Its isShown() decides whether the header back area leaves
     * at once or asks first.
     */
    private ScalableLayout slBeforePassword;
    /**
     * Holds the new-password pane and its repeat field. It starts GONE, and isConfirmView reports
     * whether it is showing.
     */
    private ScalableLayout slConfirmPassword;
    private Button btBeforeConfirm;
    private Button btConfirm;
    private TextView btFindPassword;
    private TextView tvTitle;

    /**
     * The two new-password fields are linked to each other in drawConfirmPassword and share
     * afterPasswordCallback.
     */
    private StoveEditText etAfterPassword;
    private StoveEditText etAfterPasswordConfirm;
    private StoveEditText etBeforePassword;

    /**
     * StoveEditText calls this through setTypeAndCallback. btBeforeConfirm is enabled at full
     * opacity only while isChecked() is true; otherwise it is dimmed to 0.2 and disabled. The null
     * checks cover calls made before the views are built or after onDestroy has cleared them.
     */
    private StoveEditText.StoveEditTextCallback beforePasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etBeforePassword != null && btBeforeConfirm != null) {
                if (etBeforePassword.isChecked()) {
                    StoveUtils.setAlpha(btBeforeConfirm, 1);
                    btBeforeConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
                    btBeforeConfirm.setEnabled(false);
                }
            }
        }
    };

    /**
     * Registered on both new-password fields, so an edit in either one re-checks the button.
     * btConfirm is enabled only when both fields report isChecked(). For example, a checked first
     * field with an unchecked second one leaves the button at 0.2 alpha and disabled.
     */
    private StoveEditText.StoveEditTextCallback afterPasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etAfterPassword != null && btConfirm != null) {
                if (etAfterPassword.isChecked() && etAfterPasswordConfirm.isChecked()) {
                    StoveUtils.setAlpha(btConfirm, 1);
                    btConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btConfirm, 0.2f);
                    btConfirm.setEnabled(false);
                }
            }
        }
    };

    /**
     * Starts false. It is set true just before a confirmed back navigation calls the activity's
     * onBackPressed, and set false while a confirmation dialog is open or after it is cancelled.
     */
    private boolean isBack = false;
    /**
     * Passed into every AnalysisWrapper step code and to FindPasswordFragment. It stays null when
     * the no-argument constructor is used.
     */
    private String middleCode;

    public ResetPasswordFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    /**
     * Public no-argument form for fragment re-creation; middleCode is then null for analytics and
     * for FindPasswordFragment.
     */
    public ResetPasswordFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment lifecycle calls onAttach before onCreateView, so this context is ready when
        // the views are built.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "ResetPasswordFragment onCreate()");

        // The root view is built in code rather than inflated. layoutInit adds the whole screen
        // from drawLayout into this frame, which onCreateView returns.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);

        /**
         * Analysis
         */
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "38"), AnalysisWrapper.ResultCode.Success);

        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Builds the header strip in a 660 by 82 frame, with back and close icons at the two ends
        // and the title between them. The 2-high divider is placed at 80, so it fills the last two
        // units.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 82);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        // The back tap target covers 110 by 75 at the left, well beyond the 30 by 30 icon under
        // it. The close target mirrors it, starting at 550 and ending at 660.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        // The title changes between the two steps. This first string is the same one that
        // displayBeforePassword restores.
        tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext, Presto.getSRes("37ADA658712B6EBB8F339B5B16E5440C35CCAB6C48A46D8A9953F15859BDAE0F2A3C7548E9684751AEF222A543F04887")));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        /**
         * 바디
         */
        drawBeforePassword();
        // Must run before the addView calls below, because those read the pane fields that these
        // two methods assign.
        drawConfirmPassword();

        rlBackground.addView(slBody);
        rlBackground.addView(slBeforePassword);
        rlBackground.addView(slConfirmPassword);

        return rlBackground;
    }

    private void drawBeforePassword() {
        // Builds the current-password pane in a 660 by 660 frame: icon, prompt, masked input, a
        // confirm button that starts disabled, and a find-password link at the bottom.
        slBeforePassword = new ScalableLayout(mContext, 660, 660);

        ImageView ivMail = new ImageView(mContext);
        ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_11"));
        slBeforePassword.addView(ivMail, 290, 140, 80, 80);

        // 텍스트1
        TextView tvSub1 = new TextView(mContext);
        tvSub1.setText(S.getStringId(mContext, Presto.getSRes("37ADA658712B6EBB8F339B5B16E5440CD7B4CBB8466BF517F238F1522544A21B")));
        tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
        tvSub1.setGravity(Gravity.CENTER);
        slBeforePassword.addView(tvSub1, 50, 240, 560, 50);
        slBeforePassword.setScale_TextSize(tvSub1, 37);

        etBeforePassword = new StoveEditText(mContext);
        // Passes type 3 and beforePasswordCallback to StoveEditText, so btBeforeConfirm's enabled
        // state follows this field's isChecked().
        etBeforePassword.setTypeAndCallback(3, beforePasswordCallback);
        etBeforePassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etBeforePassword.setGravity(Gravity.CENTER_VERTICAL);
        etBeforePassword.setPadding(40, 0, 40, 0);
        // Keeps the in-place field instead of switching to the full-screen extract editor when the
        // keyboard opens in landscape.
        etBeforePassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etBeforePassword.setHint(S.getStringId(mContext, Presto.getSRes("75EBEAB29C66BFA6AA7DEA405FF160E38857185F8727A07C4ED7F88CBE1832FF")));
        etBeforePassword.setTextColor(Color.parseColor("#2e2e2e"));
        etBeforePassword.setSingleLine(true);
        // The password variation with no suggestions stops the keyboard from offering or learning
        // the typed text, and the transformation method masks it on screen.
        etBeforePassword.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etBeforePassword.setTransformationMethod(new PasswordTransformationMethod());
        slBeforePassword.addView(etBeforePassword, 50, 310, 560, 90);
        slBeforePassword.setScale_TextSize(etBeforePassword, 33);

        btBeforeConfirm = new Button(mContext);
        btBeforeConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btBeforeConfirm.setText(S.getStringId(mContext, Presto.getSRes("37ADA658712B6EBB8F339B5B16E5440C8741C5E8937FDED5CC165A9593B237C5365C1747A99F9979FD3D6EBE54607579")));
        btBeforeConfirm.setGravity(Gravity.CENTER);
        btBeforeConfirm.setTextColor(Color.WHITE);
        // Starts dimmed and disabled, and only beforePasswordCallback turns it on. It therefore
        // stays off until the field reports isChecked().
        StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
        btBeforeConfirm.setEnabled(false);
        btBeforeConfirm.setOnClickListener(onClickListener);
        slBeforePassword.addView(btBeforeConfirm, 50, 410, 560, 100);
        slBeforePassword.setScale_TextSize(btBeforeConfirm, 35);

        btFindPassword = new TextView(mContext);
        btFindPassword.setClickable(true);
        btFindPassword.setText(S.getStringId(getActivity(), Presto.getSRes("37AD3048DE6FD6549AFF2C1DFD44A60B26F7E7BD36795D1897D5E69CA63147482D4CAEF415B3B4476277A7B3C5A01368")));
        btFindPassword.setGravity(Gravity.CENTER);
        btFindPassword.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA8B8CF285EDA552B1183785F83D2DB8")));
        btFindPassword.setIncludeFontPadding(false);
        btFindPassword.setOnClickListener(onClickListener);
        slBeforePassword.addView(btFindPassword, 50, 550, 560, 70);
        slBeforePassword.setScale_TextSize(btFindPassword, 35);
    }

    /**
     * 패스워드 변경
     */
    private void drawConfirmPassword() {
        // Starts GONE so the current-password pane shows first. displayConfirmPassword reveals
        // this pane only after a successful check.
        slConfirmPassword = new ScalableLayout(mContext, 660, 660);
        slConfirmPassword.setVisibility(View.GONE);

        ImageView ivMail = new ImageView(mContext);
        ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_11"));
        slConfirmPassword.addView(ivMail, 290, 115, 80, 80);

        TextView tvSub1 = new TextView(mContext);
        tvSub1.setText(S.getStringId(mContext, Presto.getSRes("75E0CD016CD3AC8E3117D94F7D94E63E37815D5EB96553CDE611DBC1DC00F05E")));
        tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
        tvSub1.setGravity(Gravity.CENTER);
        slConfirmPassword.addView(tvSub1, 50, 190, 560, 100);
        slConfirmPassword.setScale_TextSize(tvSub1, 26);

        etAfterPasswordConfirm = new StoveEditText(mContext);
        etAfterPassword = new StoveEditText(mContext);

        // Type 3, the shared callback and the partner field go to StoveEditText here. The confirm
        // field gets type 2 and this field as its partner, so the two fields point at each other.
        etAfterPassword.setCallbackAndPassword(3, afterPasswordCallback, etAfterPasswordConfirm);
        etAfterPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etAfterPassword.setGravity(Gravity.CENTER_VERTICAL);
        etAfterPassword.setPadding(40, 0, 40, 0);
        etAfterPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etAfterPassword.setHint(S.getStringId(mContext, Presto.getSRes("75EBEAB29C66BFA6AA7DEA405FF160E38857185F8727A07C4ED7F88CBE1832FF")));
        etAfterPassword.setTextColor(Color.parseColor("#2e2e2e"));
        etAfterPassword.setSingleLine(true);
        etAfterPassword.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etAfterPassword.setTransformationMethod(new PasswordTransformationMethod());
        slConfirmPassword.addView(etAfterPassword, 50, 310, 560, 90);
        slConfirmPassword.setScale_TextSize(etAfterPassword, 33);

        etAfterPasswordConfirm.setCallbackAndPassword(2, afterPasswordCallback, etAfterPassword);
        etAfterPasswordConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etAfterPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
        etAfterPasswordConfirm.setPadding(40, 0, 40, 0);
        etAfterPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etAfterPasswordConfirm.setHint(S.getStringId(mContext, Presto.getSRes("75E075E3D3CFD257ACA1336EB269A9F48D60B984237AFB5A63F406C5FDB35D51168A9BB4F3DA710D074C87B06E586067")));
        etAfterPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
        etAfterPasswordConfirm.setSingleLine(true);
        etAfterPasswordConfirm.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etAfterPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        slConfirmPassword.addView(etAfterPasswordConfirm, 50, 410, 560, 90);
        slConfirmPassword.setScale_TextSize(etAfterPasswordConfirm, 33);

        btConfirm = new Button(mContext);
        btConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btConfirm.setText(S.getStringId(mContext, Presto.getSRes("75E0CD016CD3AC8E3117D94F7D94E63E60CB6DA7453E74453C3FA6EB730A2A9C")));
        btConfirm.setGravity(Gravity.CENTER);
        btConfirm.setTextColor(Color.WHITE);
        // Stays dimmed and disabled until afterPasswordCallback sees both fields checked.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(onClickListener);
        slConfirmPassword.addView(btConfirm, 50, 510, 560, 100);
        slConfirmPassword.setScale_TextSize(btConfirm, 35);
    }

    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());
    }

    /**
     * One listener serves every clickable view and dispatches by reference comparison. As a field
     * initializer it is set when the fragment is constructed, before the draw methods attach it to
     * views.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                // On the first pane, back leaves at once. On the second pane, a non-cancelable
                // dialog asks first: its positive button performs the same leave, and its negative
                // button only closes the dialog.
                if (slBeforePassword.isShown()) {
                    // Set before the call so the flag is already true while the activity handles
                    // the back press.
                    isBack = true;
                    getActivity().onBackPressed();
                } else {
                    // Kept false while the dialog is open; it becomes true only if the positive
                    // button is pressed.
                    isBack = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(S.getString(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC224061876E46BC15B528E9B9DFB5E5F3C0302A8")));
                    // Back and outside touches cannot dismiss the dialog, so one of the two
                    // buttons must decide.
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC2240618B18BA831CAB4C4BDB08ACC610E304019")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isBack = true;
                                    getActivity().onBackPressed();
                                }
                            }).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC2240618D9EFC75E7239F6E972C4D8DB4B234B7C")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isBack = false;
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            } else if (v == vClose) {
                // Close skips any confirmation, unlike back on the second pane.
                finish();
            } else if (v == btBeforeConfirm) {
                checkPassword();
            } else if (v == btConfirm) {
                resetPassword();
            } else if (v == btFindPassword) {
                // Pushes FindPasswordFragment into a container found by id through S.getIdsId,
                // tagged with this class's name. The true argument and middleCode are passed
                // through unchanged.
                addFragment(S.getIdsId(getActivity(), Presto.getSRes("3F49FC8A06F24EA95A750C9A202678E6636F75BC8B79C11AF7E322BDE80DD5D8")), new FindPasswordFragment(true, middleCode), ResetPasswordFragment.class.getName());
            }
        }
    };

    /**
     * Public access to the flag, so code outside this class can reset or read it.
     */
    public void setBack(boolean isBack) {
        this.isBack = isBack;
    }

    public boolean isBack() {
        return isBack;
    }

    /**
     * Unlike the header back area, this always shows the confirmation dialog, whichever pane is
     * visible. The positive button sets isBack true and then calls the activity's onBackPressed;
     * the negative button sets it false and dismisses.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(S.getString(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC224061876E46BC15B528E9B9DFB5E5F3C0302A8")));
        builder.setCancelable(false);
        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC2240618B18BA831CAB4C4BDB08ACC610E304019")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isBack = true;
                        getActivity().onBackPressed();
                    }
                }).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B12D6B2BD0AB5BA9AFD636846DC2240618D9EFC75E7239F6E972C4D8DB4B234B7C")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isBack = false;
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Sends the new password through SetUserInfoLoader with argument 2 and reports each outcome
     * under step code 43. A modal progress bar is shown before the request and destroyed in both
     * callbacks.
     */
    private void resetPassword() {
        StoveProgress.createProgressBar(mContext, true);

        // The text is read at call time, so a retry after a token refresh sends whatever the field
        // holds at that moment.
        LoadManager.startLoad(new SetUserInfoLoader(getActivity(), 2, etAfterPassword.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                StoveProgress.destroyProgressBar();

                // A null result counts as a network error. Only a developer toast appears, and the
                // pane stays as it is.
                if (result == null) {
                    /**
                     * Analysis
                     */
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.NetworkError);
                    StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
                } else {

                    // Code 0 shows a non-cancelable success dialog. Its single button dismisses
                    // the dialog, sets isBack and triggers the activity's back press to leave the
                    // screen.
                    if (result.getReturn_code() == 0) {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.Success);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B1B2BD95C44518219080AA01F4D2471DFC2C979D27F2DE982D668E57B2C8C8984D")));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B1B2BD95C44518219080AA01F4D2471DFC369FD8E4EDB9EE50524051F8CF11FCA631B0B43105D4D790B9F7135EE4E2E07B")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        isBack = true;
                                        getActivity().onBackPressed();
                                    }
                                });
                        builder.show();

                    } else if (result.getReturn_code() == 90001) {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.AccessTokenInvalid);

                        // Code 90001 refreshes the token. When returnCode is 0 and
                        // StoveUtils.isNull rejects nothing, resetPassword starts again from the
                        // top with a new progress bar; otherwise a server error is reported and
                        // the fragment finishes.
                        StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    resetPassword();
                                } else {

                                    /**
                                     * Analysis
                                     */
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.ServerError);
                                    StoveToast.showDevToast(getActivity(), "ResetPassword", 40000, "Session Error. Check Platform Server.");

                                    finish();
                                }
                            }
                        });
                    } else {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.ServerError);

                        // Any other code shows a dialog built from the server's return_message
                        // through S.getString. Its button only dismisses, so both fields keep
                        // their text for another attempt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), result.getReturn_message()));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B1B2BD95C44518219080AA01F4D2471DFC369FD8E4EDB9EE50524051F8CF11FCA631B0B43105D4D790B9F7135EE4E2E07B")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                /**
                 * Analysis
                 */
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "43"), AnalysisWrapper.ResultCode.NetworkError);

                StoveProgress.destroyProgressBar();
                // A failed load leaves the pane unchanged. Apart from the analytics event, the
                // error only goes to the log, with no dialog.
                StoveLogger.e(TAG, "Set Nickname : " + returnCode + " " + returnMessage);
            }
        }));
    }

    /**
     * 입력된 패스워드를 체크한다.
     */
    private void checkPassword() {

        // Mirrors resetPassword for the current password under step code 39. The progress bar
        // shown here is destroyed in both callbacks before anything else reacts.
        StoveProgress.createProgressBar(mContext, true);

        // Sends etBeforePassword's text as it stands at each call, including the retry after a
        // token refresh.
        LoadManager.startLoad(new CheckPasswordLoader(getActivity(), etBeforePassword.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                StoveProgress.destroyProgressBar();

                if (result == null) {
                    /**
                     * Analysis
                     */
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.NetworkError);
                    StoveToast.showDevToast(mContext, "CheckPassword", 39001, "Network Error");
                } else {

                    // Only code 0 moves the screen to the second pane, through
                    // displayConfirmPassword.
                    if (result.getReturn_code() == 0) {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.Success);
                        displayConfirmPassword();
                    } else if (result.getReturn_code() == 10101) {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.ServerError);

                        // Code 10101 gets its own fixed message in a non-cancelable dialog that
                        // only dismisses, leaving the first pane in place for another try.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B1BBB67736105802933887209E413E2995A72456B3494AB2B559FA28EFE4855037")));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("94180E8434BBF79C8284DAEB29C0B1B1BBB67736105802933887209E413E2995EEBC465E4D9C84A30A370C9B0A1C93F78F5978E042A949990812D0BF05374AB2")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();

                    } else if (result.getReturn_code() == 90001) {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.AccessTokenInvalid);

                        // Uses the same refresh-and-retry as resetPassword. On refresh failure it
                        // shows the developer toast and finishes, without an analytics event on
                        // this branch.
                        StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    checkPassword();
                                } else {
                                    StoveToast.showDevToast(getActivity(), "CheckPassword", 40000, "Session Error. Check Platform Server.");

                                    finish();
                                }
                            }
                        });
                    } else {
                        /**
                         * Analysis
                         */
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.ServerError);
                        // Other codes appear only as a developer toast carrying the server's code
                        // and message, and the first pane stays visible.
                        StoveToast.showDevToast(getActivity(), "CheckPassword", result.getReturn_code(), result.getReturn_message());
                    }
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {

                /**
                 * Analysis
                 */
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "39"), AnalysisWrapper.ResultCode.NetworkError);
                StoveProgress.destroyProgressBar();
                // A load failure is reported with the loader's own code and message.
                StoveToast.showDevToast(getActivity(), "CheckPassword", returnCode, returnMessage);
            }
        }));
    }

    /**
     * 패스워드 변경 화면
     */
    public void displayConfirmPassword() {
        /**
         * Analysis
         */
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "42"), AnalysisWrapper.ResultCode.Success);

        // Reports step code 42, then changes the title, hides the current-password pane and shows
        // the new-password pane. It is public, so callers outside the click flow can also switch
        // panes.
        tvTitle.setText(S.getString(getActivity(), Presto.getSRes("75E0CD016CD3AC8E3117D94F7D94E63E9B68DBBC90011AF0276004BCFF12C5EB")));
        slBeforePassword.setVisibility(View.GONE);
        slConfirmPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses displayConfirmPassword by restoring the first title and pane. It sends no analytics
     * and does not clear the text typed in the new-password fields.
     */
    public void displayBeforePassword() {
        tvTitle.setText(S.getString(getActivity(), Presto.getSRes("37ADA658712B6EBB8F339B5B16E5440C35CCAB6C48A46D8A9953F15859BDAE0F2A3C7548E9684751AEF222A543F04887")));
        slBeforePassword.setVisibility(View.VISIBLE);
        slConfirmPassword.setVisibility(View.GONE);
    }

    /**
     * isShown() is true only when the pane and all its ancestors are visible and attached to a
     * window, so this returns false for a detached view even if the pane itself is VISIBLE.
     */
    public boolean isConfirmView() {
        return slConfirmPassword.isShown();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before the field references are cleared, because hideKeyboard
        // needs etBeforePassword. The progress bar is also removed in case a request is still
        // pending.
        StoveUtils.hideKeyboard(getActivity(), etBeforePassword);
        StoveProgress.destroyProgressBar();

        // Drops the references so the destroyed fragment no longer holds the context or its views.
        // Callbacks that run after this see null fields, which the two edit-text callbacks check
        // for.
        mContext = null;
        vBack = null;
        vClose = null;
        slBeforePassword = null;
        slConfirmPassword = null;
        btBeforeConfirm = null;
        btConfirm = null;
        btFindPassword = null;
        tvTitle = null;
        etAfterPassword = null;
        etAfterPasswordConfirm = null;
        etBeforePassword = null;

        // The superclass teardown runs last, after this fragment's own cleanup.
        super.onDestroy();
    }
}
