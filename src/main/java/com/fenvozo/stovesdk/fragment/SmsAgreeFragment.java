/*
 * Builds a popup that asks the user to agree to SMS use, saves the answer, and then carries on
 * with login. onCreateView wraps one of two layouts, chosen by orientation, in a FrameLayout. Both
 * layouts assign the same fields (mCheck, mTvDetail, mBtAgree, mBtLater), so the shared listeners
 * work whichever layout was built. Ticking the checkbox requests READ_PHONE_STATE on API 23+ and
 * enables the agree button once the permission is granted. Agreeing, after a dated confirmation
 * dialog, or choosing later saves "Y" or "N" and calls clickButton, which either tries an
 * automatic login or swaps in another fragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lint's ValidFragment check is suppressed because the fragments this one creates,
 * EasyLoginFragment and TermsDetailFragment, are built with non-default constructors.
 */
@SuppressLint("ValidFragment")
public class SmsAgreeFragment extends StoveCoreFragment {

    private final String TAG = "SmsAgreeFragment";
    /**
     * Last checkbox state reported by checkChangeListener. It lives on the fragment, not the view,
     * so layoutInit can restore it after an orientation change rebuilds the widgets.
     */
    private boolean isCheck;
    /**
     * The widget fields are reassigned each time a layout is drawn. After a rebuild they point at
     * the new views, which keeps the identity checks in onClickListener working.
     */
    private ToggleButton mCheck;
    private TextView mTvDetail;
    private Button mBtAgree;
    private Button mBtLater;

    /**
     * Request id read from the hosting activity's intent. It is passed to every
     * listener.onReceive, requestEasyLogin and notifyLogin call so results can be matched to the
     * caller. It stays null if the extra is absent.
     */
    private String requestId;

    /**
     * Request code handed to ActivityCompat.requestPermissions, so the permission result for
     * READ_PHONE_STATE can be told apart from others.
     */
    public static final int REQUEST_PERMISSION_READ_PHONESTATE = 101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The intent is checked first. If it has no extra, getStringExtra returns null and
        // requestId stays null.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }

        FrameLayout flBaseLayout;

        flBaseLayout = new FrameLayout(getActivity());
        // The base FrameLayout is kept as the fragment's root view, because onConfigurationChanged
        // casts getView() back to FrameLayout to rebuild its children.
        layoutInit(flBaseLayout);

        // Analytics funnel step 08/00 records that the consent popup was shown. The agree path
        // sends 08/01 and the later path sends 08/02.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "00"), AnalysisWrapper.ResultCode.Success);

        return flBaseLayout;
    }

    /**
     * Sizes the popup from the screen so it keeps a fixed aspect ratio. Landscape uses 90% of the
     * height with width = 1.1 × height. Portrait uses 90% of the width with height = 1.3 × width.
     * The result is centred in the FrameLayout.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int viewWidth;
        int viewHeight;
        FrameLayout.LayoutParams lp;

        if (isLandscape) {
            // Example: a landscape height of 1000 px gives viewHeight 900 and viewWidth 990. This
            // is close to the 1069×972 design space of the landscape ScalableLayout.
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.1));
            viewWidth = (int) (viewHeight * 1.1);
        } else {
            // Example: a portrait width of 1080 px gives viewWidth 972 and viewHeight (int)(972 ×
            // 1.3) = 1263. This matches the 972×1263 design space in drawPortraitLayout.
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
            viewHeight = (int) (viewWidth * 1.3);
        }

        lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Draws the landscape version. Every child is placed in ScalableLayout design units (x, y,
     * width, height) and scaled to the popup size set by setLayoutSize.
     */
    private RelativeLayout drawLandscapeLayout() {

        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 1069, 972);

        ImageView ivLogo = new ImageView(getActivity());
        // Glide loads the company logo asynchronously into the ImageView, so the layout is
        // returned before the image appears.
        Glide.with(this).load(Stove.getCompanyImageUrl()).into(ivLogo);
        slBody.addView(ivLogo, 330, 60, 379, 300);

        rlBackground.addView(slBody);

        mCheck = new ToggleButton(getActivity());
        mCheck.setTextOn("");
        mCheck.setTextOff("");
        mCheck.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
        // The listener is attached before layoutInit calls setChecked. This lets a restored
        // checked state run the same permission and button-enabling logic as a real tap.
        mCheck.setOnCheckedChangeListener(checkChangeListener);
        slBody.addView(mCheck, 130, 410, 65, 65);

        TextView tvContent = new TextView(getActivity());
        // The consent text is a format string that gets the company name inserted.
        tvContent.setText(String.format(S.getString(getActivity(), Presto.getSRes("F2B142C4264AE93FBCABD49DBEE033CAD84A5D9275E4C0ADE7F3F5E72AC0E3CA")), Stove.getCompanyName()));
        tvContent.setTextColor(Color.BLACK);
        tvContent.setGravity(Gravity.LEFT);
        slBody.addView(tvContent, 210, 390, 729, 150);
        slBody.setScale_TextSize(tvContent, 32);

        mTvDetail = new TextView(getActivity());
        mTvDetail.setClickable(true);
        mTvDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
        mTvDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        mTvDetail.setIncludeFontPadding(false);
        mTvDetail.setGravity(Gravity.CENTER);
        slBody.addView(mTvDetail, 300, 550, 469, 70);
        slBody.setScale_TextSize(mTvDetail, 45);
        // The detail link shares onClickListener with the buttons. The handler tells them apart by
        // comparing the clicked view with the fields.
        mTvDetail.setOnClickListener(onClickListener);

        mBtAgree = new Button(getActivity());
        mBtAgree.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtAgree.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B2032095348D1C25AD36A4A5032A0A2C7CEC747")));
        mBtAgree.setGravity(Gravity.CENTER);
        mBtAgree.setTextColor(Color.WHITE);
        // The agree button starts disabled and dimmed to alpha 0.2. checkChangeListener or
        // SmsAgeeMentPermissionResult is what enables it and raises it to full opacity.
        StoveUtils.setAlpha(mBtAgree, 0.2f);
        mBtAgree.setEnabled(false);
        slBody.addView(mBtAgree, 100, 660, 869, 130);
        slBody.setScale_TextSize(mBtAgree, 46);
        mBtAgree.setOnClickListener(onClickListener);

        mBtLater = new Button(getActivity());
        mBtLater.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtLater.setText(S.getStringId(getActivity(), Presto.getSRes("8D2444D25D21629FB7C4E55A31AEB093D1E4CBA25D4C638D795913852E020C05")));
        mBtLater.setGravity(Gravity.CENTER);
        mBtLater.setTextColor(Color.WHITE);
        slBody.addView(mBtLater, 100, 800, 869, 130);
        slBody.setScale_TextSize(mBtLater, 46);
        // The later button needs no branch of its own. In onClickListener, any view that is
        // neither mBtAgree nor mTvDetail takes the "N" path.
        mBtLater.setOnClickListener(onClickListener);

        return rlBackground;
    }

    /**
     * Continues login after the user answers. The automatic route runs only when a refresh token
     * is stored and the SMS auto-login flag is still false. Otherwise the user goes to an
     * easy-login list if recent accounts exist, or else to the start screen.
     */
    private void clickButton() {
        if (!StoveUtils.isNull(StoveShare.getLoginRefreshToken(getActivity())) && !StoveShare.getSmsAutoLoginFlag(getActivity())) {
            requestEasyLogin(getActivity(), requestId, StoveShare.getLoginRefreshToken(getActivity()), new LoadTask.OnLoadListener<AutoLoginResult>() {
                @Override
                public void onLoadSuccess(AutoLoginResult autoLoginResult) {
                    // The progress bar is taken down first on every outcome, including a null
                    // result, which shows nothing further.
                    StoveProgress.destroyProgressBar();
                    if (autoLoginResult != null) {
                        int returnCode = autoLoginResult.getReturn_code();
                        String returnMessage = autoLoginResult.getReturn_message();

                        // Return code 0 is success. A notice takes priority over an update, and an
                        // account login only happens when neither is forwarded to the listener.
                        if (returnCode == 0) {
                            NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
                            UpdateInfo updateInfo = autoLoginResult.getUpdate_info();

                            if (noticeInfo != null) {
                                StoveLogger.d(TAG, "NoticeMessage!!");
                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                            } else if (updateInfo != null && (updateInfo.getUpdate_code() == 2
                                    || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                            } else {

                                AccountInfo accInfo = autoLoginResult.getAccount_info();

                                if (accInfo != null) {

                                    // The auto-login flag is set to true here. Later calls of
                                    // clickButton therefore skip this branch and go to the
                                    // fragment-swapping path.
                                    StoveShare.setSmsAutoLoginFlag(getActivity(), true);
                                    Stove.setAccountInfo(accInfo);
                                    Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
                                    // The expiry is the current time in milliseconds plus
                                    // expires_in, converted to a long.
                                    Stove.setExpire_time(getActivity(), System.currentTimeMillis() + Long.valueOf(autoLoginResult.getExpires_in()));

                                    // Unless the heartbeat test flag is set, the heartbeat
                                    // interval becomes half of expires_in. For example, 3600 gives
                                    // 1800.
                                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(autoLoginResult.getExpires_in()) / 2;

                                    notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
                                }
                            }
                        } else if (returnCode == 11239) {
                            AccountInfo accInfo = autoLoginResult.getAccount_info();
                            if (accInfo != null)
                                Stove.setAccountInfo(accInfo);

                            StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                                @Override
                                public void onAwake(boolean isAwake) {
                                    if (isAwake) {
                                        clickButton();
                                    }
                                }
                            });
                        } else if (returnCode == 10122) {
                            NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                        } else if (returnCode == 11235) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BDC26D673E4640B5ED5842B3F03A084C3D40BE866179E7F0E4C32D3969B7B2AA0A")));
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(returnMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                @Override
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
                    StoveProgress.destroyProgressBar();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(returnMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

        } else {
            ArrayList<AccountInfo> accountInfo = new ArrayList<>();
            accountInfo = StoveFile.getRecentLoginInfo();
            // A null or empty recent-login list both lead to StartFragment.
            if (accountInfo != null && accountInfo.size() > 0) {
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new EasyLoginFragment(accountInfo));
            } else {
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
            }
        }
    }


    /**
     * One handler serves the agree button, the detail link and the later button, told apart by
     * reference comparison with the fields.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBtAgree) {
                Date today = new Date();
                // Formats today's date as year, month and day with Korean unit markers. The
                // confirmation message begins with it.
                SimpleDateFormat spdt = new SimpleDateFormat("yyyy년 MM월 dd일 ");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(S.getStringId(getActivity(), Presto.getSRes("C0A8C1801A3F9D9DAD72D701C0372C12EF6168790B8559511EBD65F65096C6F0")));
                builder.setMessage(spdt.format(today) + S.getString(getActivity(), Presto.getSRes("C0A8C1801A3F9D9DAD72D701C0372C1256F8A8D0FAB70D5C92FF65C8BA99ED47")));
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("C0A8C1801A3F9D9DAD72D701C0372C123C2B1202EF5A09FA9AD2D1D60A5A2734")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Consent is saved only when the confirmation button is pressed. The
                        // dialog cannot be cancelled, so the user must press it to leave the
                        // dialog.
                        dialog.dismiss();

                        StoveShare.setSmsYn(getContext(), "Y");
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "01"), AnalysisWrapper.ResultCode.Success);
                        clickButton();
                    }
                });
                builder.show();
            } else if (view == mTvDetail) {
                // Opens the SMS terms page, whose URL is formatted with the company id, in
                // TermsDetailFragment. The transaction is tagged with TermsFragment's class name.
                replaceFragment(
                        S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                        new TermsDetailFragment(
                                S.getString(getActivity(), Presto.getSRes("BFC4F1C934BEB870F17CBACC86FAD360CB650BFAC1BD4E2FF265663D9BFDFD72")),
                                String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_SMS_AGREE, Stove.getCompanyId()), true),
                        TermsFragment.class.getName());

            } else {
                // Choosing later saves "N", logs funnel step 08/02 and continues login with no
                // confirmation dialog.
                StoveShare.setSmsYn(getContext(), "N");
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "02"), AnalysisWrapper.ResultCode.Success);
                clickButton();
            }
        }
    };

    /**
     * Applies the outcome of a phone-state permission request. When granted, it saves the number
     * from StoveUtils.getMyPhoneNumber and enables the agree button. When denied, it unticks the
     * checkbox, which makes checkChangeListener disable and dim the button again.
     */
    public void SmsAgeeMentPermissionResult(boolean hasPermission) {
        if (hasPermission) {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT has permission");

            // 전화번호 저장
            StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));

            mBtAgree.setEnabled(true);
            StoveUtils.setAlpha(mBtAgree, 1.0f);
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
            mCheck.setChecked(false);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // isCheck is updated before any branch, so a rebuild restores exactly what the user
            // last chose, even while a permission request is pending.
            isCheck = checked;
            if (checked) {
                // Runtime permissions exist only from API 23. Below that, ticking the box enables
                // the agree button at once without touching the phone number.
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean isPermission =
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) ==
                                    PackageManager.PERMISSION_GRANTED;

                    if (!isPermission) {
                        // Both branches of the rationale check make the same request and differ
                        // only in the log line. The result comes back through the host's
                        // permission callback, not here.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                                    REQUEST_PERMISSION_READ_PHONESTATE);
                        } else {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONESTATE);
                        }
                    } else {
                        // 전화번호 저장
                        StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));

                        mBtAgree.setEnabled(true);
                        StoveUtils.setAlpha(mBtAgree, 1.0f);
                    }
                } else {

                    mBtAgree.setEnabled(true);
                    StoveUtils.setAlpha(mBtAgree, 1.0f);
                }
            } else {
                // Unticking always disables and dims the agree button, whatever the permission
                // state.
                mBtAgree.setEnabled(false);
                StoveUtils.setAlpha(mBtAgree, 0.2f);
            }
        }
    };

    /**
     * Portrait counterpart of drawLandscapeLayout, with the same widgets and listeners on a
     * 972×1263 design space. The logo x of 296.5 centres its 379-unit width: (972 − 379) / 2.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 972, 1263);

        ImageView ivLogo = new ImageView(getActivity());
        Glide.with(this).load(Stove.getCompanyImageUrl()).into(ivLogo);
        slBody.addView(ivLogo, 296.5f, 130, 379, 300);

        mCheck = new ToggleButton(getActivity());
        mCheck.setTextOn("");
        mCheck.setTextOff("");
        mCheck.setBackgroundResource(S.getDrawableId(getActivity(), "selector_terms_checkbox"));
        mCheck.setOnCheckedChangeListener(checkChangeListener);
        slBody.addView(mCheck, 90, 480, 65, 65);

        TextView tvContent = new TextView(getActivity());
        tvContent.setText(String.format(S.getString(getActivity(), Presto.getSRes("F2B142C4264AE93FBCABD49DBEE033CAD84A5D9275E4C0ADE7F3F5E72AC0E3CA")), Stove.getCompanyName()));
        tvContent.setTextColor(Color.BLACK);
        tvContent.setGravity(Gravity.LEFT);
        slBody.addView(tvContent, 170, 460, 740, 150);
        slBody.setScale_TextSize(tvContent, 32);

        mTvDetail = new TextView(getActivity());
        mTvDetail.setClickable(true);
        mTvDetail.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713")));
        mTvDetail.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        mTvDetail.setIncludeFontPadding(false);
        mTvDetail.setGravity(Gravity.CENTER);
        slBody.addView(mTvDetail, 270, 650, 432, 70);
        slBody.setScale_TextSize(mTvDetail, 46);
        mTvDetail.setOnClickListener(onClickListener);

        mBtAgree = new Button(getActivity());
        mBtAgree.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtAgree.setText(S.getStringId(getActivity(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B2032095348D1C25AD36A4A5032A0A2C7CEC747")));
        mBtAgree.setGravity(Gravity.CENTER);
        mBtAgree.setTextColor(Color.WHITE);
        StoveUtils.setAlpha(mBtAgree, 0.2f);
        mBtAgree.setEnabled(false);
        slBody.addView(mBtAgree, 50, 780, 872, 150);
        slBody.setScale_TextSize(mBtAgree, 48);
        mBtAgree.setOnClickListener(onClickListener);

        mBtLater = new Button(getActivity());
        mBtLater.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        mBtLater.setText(S.getStringId(getActivity(), Presto.getSRes("8D2444D25D21629FB7C4E55A31AEB093D1E4CBA25D4C638D795913852E020C05")));
        mBtLater.setGravity(Gravity.CENTER);
        mBtLater.setTextColor(Color.WHITE);
        slBody.addView(mBtLater, 50, 950, 872, 150);
        slBody.setScale_TextSize(mBtLater, 48);
        mBtLater.setOnClickListener(onClickListener);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Adds the layout for the current orientation, then applies the saved isCheck. At first
     * creation isCheck is false and the new toggle is already unchecked, so the listener does not
     * fire. After a rebuild with isCheck true it does fire and re-runs the permission check.
     */
    private void layoutInit(FrameLayout v) {

        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());
        } else {
            v.addView(drawPortraitLayout());
        }

        mCheck.setChecked(isCheck);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment handles orientation changes itself by rebuilding its views in the existing
        // root instead of being recreated. getView() must be the FrameLayout returned from
        // onCreateView.
        populateViewForOrientation((FrameLayout) getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // The old layout is removed before layoutInit adds the new one, so only one popup is ever
        // present.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        // Removes any progress bar still shown by a pending login request so it does not outlive
        // the fragment.
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
