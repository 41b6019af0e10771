/*
 * Builds, entirely in code, a screen where the user enters an email address and asks for a
 * password-reset email, then reports each step to analytics and shows the outcome. onCreateView
 * builds the view tree through layoutInit and drawLayout, which store the email field and confirm
 * button in fields. The edit-text callback turns the button on or off as the field's check state
 * changes. A tap on confirm passes the field's text and onSendEmailLoadListener to
 * requestFindPassword, and the listener branches on the return code: sent, unknown member, invalid
 * token (refresh then retry), or any other server message. The funnalCode and middleCode chosen by
 * the constructor decide the step code every analytics event carries.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;

/**
 * Fragment whose two constructors choose between the login funnel (default) and the main funnel
 * with a caller-given middle code.
 */
public class FindPasswordFragment extends StoveCoreFragment {

    private final String TAG = "FindPasswordFragment";

    /**
     * Set in onAttach from the host activity and used to build every view; onDestroy clears it, so
     * views must not be built after that.
     */
    private Context mContext;

    private TextView btnBack;

    private Button btnConfirm;

    private StoveEditText etEmail;

    /**
     * Invisible touch area created only when isSettingCall is true; btnBack is created only in the
     * other case, so at most one of the two exists.
     */
    private View vBack;
    /**
     * When true, a back arrow appears at the top and the email field is disabled, so only the
     * prefilled address can be sent.
     */
    private boolean isSettingCall;

    /**
     * Combined as funnalCode.code(middleCode, step) for every analytics event this fragment sends.
     */
    private AnalysisWrapper.FunnalCode funnalCode;
    private String middleCode;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this is the form
     * the system can rebuild. It selects the Login funnel with middle code "10" and leaves
     * isSettingCall false.
     */
    public FindPasswordFragment() {
        funnalCode = AnalysisWrapper.FunnalCode.Login;
        middleCode = "10";
    }

    /**
     * Main funnel entry. middleCode is stored as given and goes into every analytics code, e.g.
     * Main with the caller's code and step "40" when the screen opens.
     */
    public FindPasswordFragment(boolean isSettingCall, String middleCode) {
        this.isSettingCall = isSettingCall;
        this.middleCode = middleCode;

        funnalCode = AnalysisWrapper.FunnalCode.Main;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Storing the activity here means mContext is ready before onCreateView builds the layout.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a plain FrameLayout holding the single layout that drawLayout returns.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);
        // Logs that the screen opened as step "04" under Login and "40" under Main; the send
        // results later use "05" and "41" in the same way.
        if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
            AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "04"), AnalysisWrapper.ResultCode.Success);
        } else {
            AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "40"), AnalysisWrapper.ResultCode.Success);
        }
        return flBaseLayout;
    }

    /**
     * Builds the whole screen on a ScalableLayout with a 660 by 660 design space. Each child is
     * placed with four numbers in that space, and setScale_TextSize sizes text in the same units.
     * It assigns etEmail and btnConfirm, so it must run before anything touches them.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        // The settings entry puts a small back arrow at the top left with a larger transparent
        // View as its touch area. The login entry instead shows a text back button along the
        // bottom.
        if(isSettingCall) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            slBody.addView(ivBack, 25, 22, 30, 30);

            vBack = new View(mContext);
            vBack.setClickable(true);
            // The hit area is added after the arrow so it sits above it and receives the taps.
            slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            btnBack = new TextView(mContext);
            btnBack.setClickable(true);
            btnBack.setText(S.getStringId(getActivity(), Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED448885012B95DC16CCB00036AD7BDF70285895A")));
            btnBack.setGravity(Gravity.CENTER);
            btnBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
            btnBack.setIncludeFontPadding(false);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            slBody.addView(btnBack, 50, 573, 560, 70);
            slBody.setScale_TextSize(btnBack, 32);
        }

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext, Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED44888504C64CC8E797A1485429C193EED3E300E")));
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

        ImageView ivMail = new ImageView(mContext);
        ivMail.setBackgroundResource(S.getDrawableId(mContext, "img_email"));
        slBody.addView(ivMail, 270, 115, 120, 75);

        TextView tvSub1 = new TextView(mContext);
        tvSub1.setText(S.getStringId(mContext, Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED4488850435B1A9224C6CECAA5ADFEB0D57C6A9C")));
        tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
        tvSub1.setGravity(Gravity.CENTER);
        slBody.addView(tvSub1, 50, 205, 560, 50);
        slBody.setScale_TextSize(tvSub1, 40);

        TextView tvSub2 = new TextView(mContext);
        tvSub2.setText(S.getStringId(mContext, Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED448885022FEB9B6E0A7D177D518E1E7336EB0ED")));
        tvSub2.setTextColor(Color.parseColor("#ec6e19"));
        tvSub2.setGravity(Gravity.CENTER);
        slBody.addView(tvSub2, 50, 250, 560, 100);
        slBody.setScale_TextSize(tvSub2, 27);

        // setTypeAndCallback wires editTextCallback, so the field's check state drives the confirm
        // button.
        etEmail = new StoveEditText(mContext);
        etEmail.setTypeAndCallback(0, editTextCallback);
        etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setPadding(40, 0, 40, 0);
        // Stops the keyboard from switching to a full-screen extract editor in landscape, so the
        // built layout stays visible while typing.
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setHint(S.getStringId(mContext, Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED44888506505624D8466EE883D7522C654E008A4")));
        etEmail.setTextColor(Color.parseColor("#2e2e2e"));
        etEmail.setSingleLine(true);
        // In the settings flow the field is read-only and holds the member id that layoutInit
        // writes into it.
        if(isSettingCall) {
            etEmail.setEnabled(false);
        } else {
            etEmail.setEnabled(true);
        }
        etEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        slBody.addView(etEmail, 50, 360, 560, 90);
        slBody.setScale_TextSize(etEmail, 33);

        btnConfirm = new Button(mContext);
        btnConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btnConfirm.setText(S.getStringId(mContext, Presto.getSRes("37ADA658712B6EBB8F339B5B16E5440C8741C5E8937FDED5CC165A9593B237C5365C1747A99F9979FD3D6EBE54607579")));
        btnConfirm.setGravity(Gravity.CENTER);
        btnConfirm.setTextColor(Color.WHITE);
        // The button starts dim and disabled until the field reports a checked value through
        // editTextCallback.
        StoveUtils.setAlpha(btnConfirm, 0.2f);
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at tap time, so an address edited after a failed attempt is the
                // one resent.
                requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
            }
        });
        slBody.addView(btnConfirm, 50, 460, 560, 100);
        slBody.setScale_TextSize(btnConfirm, 35);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Builds the layout first because that assigns etEmail. After that, if a member is logged in,
     * the field is prefilled with the member id.
     */
    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());

        if (Stove.isLogin()) {
            etEmail.setText(Stove.getMemberId());
        }
    }

    /**
     * Mirrors etEmail.isChecked() onto the button: full opacity and enabled when true, 0.2 alpha
     * and disabled otherwise. The null checks cover calls that arrive before drawLayout has
     * assigned both views or after onDestroy has cleared them.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etEmail != null && btnConfirm != null) {
                if (etEmail.isChecked()) {
                    StoveUtils.setAlpha(btnConfirm, 1.0f);
                    btnConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btnConfirm, 0.2f);
                    btnConfirm.setEnabled(false);
                }
            }
        }
    };

    /**
     * Handles the reply to requestFindPassword. Success first removes the progress bar. Each coded
     * branch then logs step "05" under Login or "41" under Main, with a result type matching the
     * return code.
     */
    private LoadTask.OnLoadListener<BaseResult> onSendEmailLoadListener = new LoadTask.OnLoadListener<BaseResult>() {
        @Override
        public void onLoadSuccess(BaseResult baseResult) {
            StoveProgress.destroyProgressBar();

            // A null result is treated like a network failure. It is logged as NetworkError and
            // shown only as a developer toast with code 39001, and the screen stays open.
            if (baseResult == null) {
                if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                    AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.NetworkError);
                } else {
                    AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.NetworkError);
                }

                StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
            } else {
                int errorCd = baseResult.getReturn_code();

                if (errorCd == 0) {
                    // Return code 0 means the email was sent. The dialog cannot be cancelled, and
                    // its button closes this screen through onBackPressed.
                    if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.Success);
                    } else {
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.Success);
                    }

                    // 이메일 발송 성공 시
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
                    mDialog.setCancelable(false);
                    mDialog.setTitle(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
                    mDialog.setMessage(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB5170225741E1A216349591C696FFE5C5C28ACD3AF382306CF826B3134B6433F5BE34C")));
                    mDialog.setPositiveButton(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB5170225741E1A216349591C696FFE5C5C28AC1FA1D86D80EFED595749CF6EC21F7FF6EB957BB290339DE11E283281F93641AB")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });
                    mDialog.show();
                } else if (errorCd == 10102) {
                    // Code 10102 is logged as MemberIddoesnotexist. The dialog keeps the screen
                    // open and puts focus back in the email field so the address can be corrected.
                    if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.MemberIddoesnotexist);
                    } else {
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.MemberIddoesnotexist);
                    }

                    AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
                    mDialog.setCancelable(false);
                    mDialog.setTitle(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
                    mDialog.setMessage(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB51702D48E0E1DEA8A2F75B4E0483CC155CF4A5E3FBC7BCF53425B21C72D9C0F8761B6")));
                    mDialog.setPositiveButton(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB5170225741E1A216349591C696FFE5C5C28AC1FA1D86D80EFED595749CF6EC21F7FF6EB957BB290339DE11E283281F93641AB")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etEmail.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    mDialog.show();
                } else if (errorCd == 90001) {
                    if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                        // Code 90001 is logged as AccessTokenInvalid, and the access token is
                        // refreshed before anything is shown.
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    } else {
                        AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    }

                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCd, String errorMsg, String result) {
                            // A refresh counts as good only with code 0 and a non-null result;
                            // then the same request is sent again with this same listener. Any
                            // other outcome logs ServerError, shows developer toast 40000 and
                            // calls finish().
                            if (errorCd == 0 && !StoveUtils.isNull(result)) {
                                requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
                            } else {
                                if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                                    AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.ServerError);
                                } else {
                                    AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.ServerError);
                                }

                                StoveToast.showDevToast(getActivity(), "ResetPassword", 40000, "Session Error. Check Platform Server.");
                                finish();
                            }
                        }
                    });
                } else {
                    // Any other return code shows the server's own return message unchanged and
                    // leaves the screen open. Unlike the other branches, it sends no analytics
                    // event.
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
                    mDialog.setCancelable(false);
                    mDialog.setTitle(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
                    mDialog.setMessage(baseResult.getReturn_message());
                    mDialog.setPositiveButton(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB5170225741E1A216349591C696FFE5C5C28AC1FA1D86D80EFED595749CF6EC21F7FF6EB957BB290339DE11E283281F93641AB")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog.show();
                }
            }
        }

        @Override
        public void onLoadFail(int errorCd, String errorMsg) {
            if (funnalCode == AnalysisWrapper.FunnalCode.Login) {
                AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "05"), AnalysisWrapper.ResultCode.NetworkError);
            } else {
                AnalysisWrapper.getInstance().send(getActivity(), funnalCode.code(middleCode, "41"), AnalysisWrapper.ResultCode.NetworkError);
            }

            StoveProgress.destroyProgressBar();

            AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setCancelable(false);
            mDialog.setTitle(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
            mDialog.setMessage(errorMsg);
            mDialog.setPositiveButton(S.getString(getActivity(), Presto.getSRes("03CCD005496AEDB685AB5078DFB5170225741E1A216349591C696FFE5C5C28AC1FA1D86D80EFED595749CF6EC21F7FF6EB957BB290339DE11E283281F93641AB")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDialog.show();
        }
    };

    @Override
    public void onDestroy() {
        // Clears any leftover progress bar and hides the keyboard before the view references are
        // dropped, since hideKeyboard needs etEmail.
        StoveProgress.destroyProgressBar();
        StoveUtils.hideKeyboard(getActivity(), etEmail);

        // Nulling these fields lets the context and views be released; editTextCallback already
        // checks for null before using them.
        mContext = null;
        btnBack = null;
        btnConfirm = null;
        etEmail = null;
        super.onDestroy();
    }

}
