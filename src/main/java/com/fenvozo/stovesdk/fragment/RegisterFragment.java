/*
 * Builds an account sign-up screen entirely in code: an email field, a password field, a
 * confirmation field, a confirm button and, for account type 0, a button that looks up the member
 * and opens a game list. All three edit texts report to one shared callback, which enables the
 * confirm button only when every field is checked and hides the guide banner once both password
 * fields pass. A single guide text view overlaid at the top shows hints when fields gain focus.
 * Back, close, other-game and confirm clicks all go through one listener, and confirm hands the
 * typed email and password to requestRegister. The context is captured in onAttach and cleared in
 * onDestroy.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class RegisterFragment extends StoveCoreFragment {

    /**
     * Set in onAttach and nulled in onDestroy; every view in drawLayout is built with it, so the
     * layout can only be built after attach.
     */
    private Context mContext;
    private final String TAG = "RegisterFragment";

    private ScrollView svOtherGame;
    private View vClose, vBack;
    private TextView tvGuide;
    private StoveEditText etEmail, etPassword, etPasswordConfirm;
    private Button btOtherGame, btConfirm;

    /**
     * Latches after the email field first gains focus, so the email hint appears once per fragment
     * instance.
     */
    private boolean flagEmail;
    /**
     * Combined with step codes "32" and "33" for the analysis funnel, and passed on to the
     * register request and the game list screen.
     */
    private String middleCode;
    /**
     * The two shorter constructors leave this unset; it decides whether the back arrow is built
     * and is also passed to requestRegister.
     */
    private String requestId;

    public RegisterFragment(String requestId, String middleCode) {
        this.middleCode = middleCode;
        this.requestId = requestId;
    }

    public RegisterFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    public RegisterFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity itself serves as the context for all views and for onBackPressed in the
        // click listener.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "RegisterFragment onCreate()");
        // The root is created in code rather than inflated, and drawLayout supplies its only
        // child.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);

        // Sends a success funnel event with step "32" each time the view is created.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "32"), AnalysisWrapper.ResultCode.Success);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        // The clickable background catches taps outside the fields so the keyboard can be hidden.
        rlBackground.setClickable(true);
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(mContext, v);
            }
        });
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Design units for the ScalableLayout body: children are placed in a 660 by 660 space. For
        // example, the close touch area starts at x = 660 - 110 = 550 and is 110 wide, so it ends
        // flush with the right edge.
        float width = 660, height = 660, top = 0, buttonHeight = 100;
        ScalableLayout slBody = new ScalableLayout(mContext, width, height);

        if (StoveUtils.isNull(requestId)) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            // With width 660 the arrow sits at x 25, y 22, size 30 by 30, inside the 110 by 75
            // touch area added below.
            slBody.addView(ivBack, width - 635, top + 22, 30, 30);

            // An invisible view gives a larger tap target than the 30-unit icon; only it has the
            // click listener.
            vBack = new View(mContext);
            vBack.setClickable(true);
            slBody.addView(vBack, 0, top + 0, 110, 75);
            vBack.setOnClickListener(onClickListener);
        }

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, width - 55, top + 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, width - 110, top + 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        // Account type 0 chooses this title and also adds the other-game button further down.
        if (Stove.getAccountType() == 0) {
            tvTitle.setText(S.getString(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9A4190646A5937E94B3BD982C82BE764F56A846ADF79CAD028A5102DD1A70EF13")));
        } else {
            tvTitle.setText(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C202C06668972E72CF96A310666D374703")));
        }
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // The title spans x 100 to 560, leaving 100 units on each side for the back and close
        // touch areas.
        slBody.addView(tvTitle, 100, top, width - 100 - 100, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, top + 80, width, 2);

        etEmail = new StoveEditText(mContext);
        etEmail.setTypeAndCallback(0, editTextCallback);
        etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setPadding(40, 0, 40, 0);
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etEmail.setHint(S.getStringId(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9FBF6F0D1E0582F2DF2A22DC1F693327E5ECB150B86980241A5495A7D45352F8C")));
        etEmail.setTextColor(Color.parseColor("#2e2e2e"));
        etEmail.setSingleLine(true);
        etEmail.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_CLASS_TEXT);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on the first gain of focus, so refocusing does not re-show the hint.
                if (!flagEmail && hasFocus) {
                    flagEmail = true;
                    tvGuide.setText(S.getString(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F966CEEBA769F5A8B15D0D5605888862731C5352F59E3FCDA24F9FB591ABC89AEB")));
                    tvGuide.setVisibility(View.VISIBLE);
                    // Hides the hint after 2000 ms; the password focus handlers cancel this
                    // runnable so their own hint is not cut short.
                    tvGuide.postDelayed(mDismissGuide, 2000);
                }
            }
        });
        // Rows sit at y 120, 230, 340 and 450, each 100 tall with a 10-unit gap; the other-game
        // button at y 570, height 80, ends at 650 inside the 660 body.
        slBody.addView(etEmail, 50, top + 120, width - 50 - 50, buttonHeight);
        slBody.setScale_TextSize(etEmail, 31);

        etPassword = new StoveEditText(mContext);
        // The confirmation field is created before the password field is configured because
        // setCallbackAndPassword takes it as a partner; each password field gets the other (type 3
        // here, type 2 at the confirm setup).
        etPasswordConfirm = new StoveEditText(mContext);
        etPassword.setCallbackAndPassword(3, editTextCallback, etPasswordConfirm);
        etPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etPassword.setGravity(Gravity.CENTER_VERTICAL);
        etPassword.setPadding(40, 0, 40, 0);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etPassword.setHint(S.getStringId(mContext, Presto.getSRes("92A3C296D7631E899AEA81702AA243886015DF3A682EA3F8678EE444FB2FF6DB633A23079D131968EE6400C8579105C9")));
        etPassword.setTextColor(Color.parseColor("#2e2e2e"));
        etPassword.setSingleLine(true);
        etPassword.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, re-evaluating whether both password
                // fields are checked.
                if (etPassword.isChecked() && etPasswordConfirm.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.setText(S.getString(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9EC359E0A79575BF020176ECCC145D72FB82146AD6236CA69A2A0299BFBB874B9")));
                    tvGuide.setVisibility(View.VISIBLE);
                    // Cancelling the pending dismissal keeps this hint up until both fields pass,
                    // when either this handler or onChecked hides it.
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        slBody.addView(etPassword, 50, top + 230, width - 50 - 50, buttonHeight);
        slBody.setScale_TextSize(etPassword, 31);

        etPasswordConfirm.setCallbackAndPassword(2, editTextCallback, etPassword);
        etPasswordConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
        etPasswordConfirm.setPadding(40, 0, 40, 0);
        etPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etPasswordConfirm.setHint(S.getStringId(mContext, Presto.getSRes("92A3C9E17B72A058323C7EE361E96DAA6061854CFBF51109FC8CB82387F90691E014F9A26B54C3E0C665EFAD309DC84E")));
        etPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
        etPasswordConfirm.setSingleLine(true);
        etPasswordConfirm.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        etPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPassword.isChecked() && etPasswordConfirm.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.setText(S.getString(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9EC359E0A79575BF020176ECCC145D72FB82146AD6236CA69A2A0299BFBB874B9")));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        slBody.addView(etPasswordConfirm, 50, top + 340, width - 50 - 50, buttonHeight);
        slBody.setScale_TextSize(etPasswordConfirm, 31);

        btConfirm = new Button(mContext);
        btConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btConfirm.setText(S.getStringId(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9292A75500AF81545BE7F41991D448A7AB2B66FB8676C34F6E3C3BDC834304363")));
        btConfirm.setGravity(Gravity.CENTER);
        btConfirm.setTextColor(Color.WHITE);
        // Starts dimmed to 0.2 alpha and disabled; only editTextCallback turns it on.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(onClickListener);
        slBody.addView(btConfirm, 50, top + 450, width - 50 - 50, buttonHeight);
        slBody.setScale_TextSize(btConfirm, 34);

        if (Stove.getAccountType() == 0) {
            btOtherGame = new Button(mContext);
            // Removing the background leaves a text-only button whose colour comes from a colour
            // state list.
            btOtherGame.setBackgroundDrawable(null);
            btOtherGame.setText(S.getStringId(mContext, Presto.getSRes("92A3495845E3307B3134F0C9685E38F9803627DA6882959979F70A129D4CA78AA2988E5D448F59B14F0EB032806BF3C8")));
            btOtherGame.setTextColor(S.getColorStateList(mContext, Presto.getSRes("AA2B5273583617777C2962506D855E01")));
            btOtherGame.setGravity(Gravity.CENTER);
            btOtherGame.setOnClickListener(onClickListener);
            slBody.addView(btOtherGame, 0, top + 570, width, 80);
            slBody.setScale_TextSize(btOtherGame, 31);
        }

        // Added last so it is drawn over the title row at 0,0, full width, 100 high. It is
        // assigned within drawLayout, before any focus event can reach the handlers above that use
        // it.
        tvGuide = new TextView(getActivity());
        tvGuide.setPadding(45, 15, 45, 15);
        tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
        tvGuide.setTextColor(Color.WHITE);
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setVisibility(View.GONE);
        slBody.addView(tvGuide, 0, 0, width, 100);
        slBody.setScale_TextSize(tvGuide, 25);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Posted from the email focus handler and removed by the password handlers; it only hides the
     * banner.
     */
    private Runnable mDismissGuide = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());
    }

    /**
     * The null checks matter because etEmail receives this callback while the password fields and
     * button are still unassigned in drawLayout.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etPassword != null && etPasswordConfirm != null) {
                // Only hides the banner; showing hints is left to the focus handlers.
                if (etPassword.isChecked() && etPasswordConfirm.isChecked())
                    tvGuide.setVisibility(View.GONE);
            }
            if (btConfirm != null && etEmail != null && etPassword != null && etPasswordConfirm != null) {
                if (etEmail.isChecked() && etPassword.isChecked() && etPasswordConfirm.isChecked()) {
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
     * Dispatches by identity. vBack stays null when the back arrow is not built, and btOtherGame
     * stays null unless the account type is 0, so clicks from real views never match those
     * branches.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                ((Activity) mContext).onBackPressed();

            } else if (v == vClose) {
                finish();

            } else if (v == btOtherGame) {
                // Looks up the current member by number as a string. On success it replaces the
                // container with a GameListFragment holding the member's game list, tagged with
                // this class's name, and passing funnel step "33". The mContext check skips this
                // once the fragment has been destroyed.
                MessengerBridge.getInstance().searchMember(mContext, String.valueOf(Stove.getMemberNo()), new WorkResultListener<BaseRosterModel>() {
                    @Override
                    public void onResult(BaseRosterModel baseRosterModel) {
                        if (mContext != null) {
                            replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new GameListFragment(true, S.getString(mContext, Presto.getSRes("45B6925D058E80C4E562870E5481B2383158FEFBAEB30AE7A30742A60D9CE015C2F6E25216B482B1E5801E3376CEFBBA")), baseRosterModel.getGameList(), middleCode, "33"), RegisterFragment.class.getName());
                        }
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
            } else if (v == btConfirm) {
                // Sends the raw field text with the request id, account type, the constant 1 and
                // middleCode; it relies on the button being enabled only when all three fields are
                // checked.
                requestRegister(mContext, requestId, Stove.getAccountType(), 1, etEmail.getText().toString(), etPassword.getText().toString(), middleCode);
            }
        }
    };

    /**
     * This screen builds no other-game view (svOtherGame stays null), so it is never shown.
     */
    public boolean isShownOtherGameView() {
        return svOtherGame != null && svOtherGame.isShown();
    }

    @Override
    public void onDestroy() {
        // Runs before mContext is cleared because hideKeyboard needs the context.
        StoveUtils.hideKeyboard(mContext, etEmail);
        mContext = null;
        super.onDestroy();
    }
}
