/*
 * Shows a centered start popup with Stove, Facebook, Google and guest login choices, and turns
 * each choice into the login requests inherited from StoveCoreFragment. onCreate builds the Google
 * API client and registers a Facebook callback before any view exists. onCreateView reads the
 * request id and builds a layout for the current orientation through layoutInit, which also
 * attaches the shared click listener to the Stove, Google and guest views. Facebook and Google
 * sign-ins finish asynchronously in their callbacks, which fill the shared member id, password,
 * email and account name fields and then call requestLogin. onActivityResult must forward results
 * to both the Facebook callback manager and the Google resolution flow.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends StoveCoreFragment {
    /**
     * Tag used by every StoveLogger call in this class.
     */
    private final String TAG = "StartFragment";
    private boolean isFirstTryLogin = false;
    /**
     * Read from the launching intent in onCreateView and passed unchanged to every login, join and
     * notify call and to listener.onReceive; stays null when the intent has no such extra.
     */
    private String requestId;

    //region Facebook Login
    private CallbackManager mCallbackManager;
    /**
     * Filled by whichever sign-in finishes: the Facebook user id or the Google account name, which
     * requestLogin receives as the member id.
     */
    private String mMemberId;
    /**
     * Only the Facebook path writes this, storing the current access token string; the Google path
     * sends mMemberId as the password instead.
     */
    private String mPassword;
    /**
     * Set only by the Facebook path, to the email from the me request or to an empty string when
     * the profile has no email.
     */
    private String mEmail;
    /**
     * Display name from the Facebook profile or the Google Person; on the Google path it keeps its
     * previous value when no current person is returned.
     */
    private String mAccountName;
    /**
     * Business-scoped ids parsed from /me/ids_for_business, one entry per returned item; both the
     * Facebook and Google paths pass this list to requestLogin.
     */
    private List<FbAccountInfo> mFbAccountList = new ArrayList<>();
    //endregion

    //region Layout
    private LoginButton btnFacebook;
    /**
     * Recreated by each draw method, so the click listener compares against whichever views the
     * current layout holds.
     */
    private RelativeLayout rlStove, rlGoogle;
    private TextView tvGuest;
    /**
     * Outer popup container sized by setLayoutSize; onPause and onResume toggle its visibility.
     */
    private RelativeLayout rlBackground;
    //endregion

    //region GoogleAPI
    private static final int RC_SIGN_IN = 0;
    //endregion

    //region Permission
    public static final int REQUEST_PERMISSION_GET_ACCOUNT = 103;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is built here with the connection callbacks defined further down, but it is
        // connected only by googleReqeustLogin or after a sign-in result, so nothing reaches
        // Google until the user picks that option.
        StoveLogger.i(TAG, "onCreate()");
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(onConnectionCallback)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .build();

        // The Facebook SDK is initialized with the application context before LoginManager is used
        // below.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());

        // Logging out first clears any session left from an earlier run, so a Facebook attempt
        // starts from a signed-out state.
        LoginManager manager = LoginManager.getInstance();
        if ( manager != null ) {
            // 로그인 상태를 초기화한다.
            manager.logOut();
        }
        // The callback manager links LoginManager results to this fragment; onActivityResult has
        // to pass results to it, or onSuccess, onCancel and onError are not reached.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {


                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Records the Facebook login success with the analytics wrapper before any
                        // profile data is requested.
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","06"), AnalysisWrapper.ResultCode.Success);
                        // The business-id request runs first and the me request is created only
                        // inside its callback, so mFbAccountList is filled before requestLogin
                        // reads it.
                        StoveLogger.i(TAG, "Facebook Logged in");
                        // App Scope Id 가져오기
                        GraphRequest afbRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                JSONObject jsonRes = response.getJSONObject();
                                // A missing response body or an absent data key skips parsing; the
                                // login still continues with whatever the list already holds.
                                if ( jsonRes != null && jsonRes.has("data") ) {
                                    try {
                                        JSONArray jsonData = jsonRes.getJSONArray("data");
                                        // Each data element yields one FbAccountInfo holding its
                                        // own id and the nested app id; two elements, for example,
                                        // add two entries.
                                        for ( int i=0; i<jsonData.length(); ++i ) {
                                            FbAccountInfo acc = new FbAccountInfo();

                                            JSONObject tmp = jsonData.getJSONObject(i);
                                            acc.setFbId(tmp.getString("id"));
                                            acc.setAppId(tmp.getJSONObject("app").getString("id"));
                                            mFbAccountList.add(acc);
                                        }
                                    } catch ( Exception e ) {
                                        // A parse error stops the loop but keeps the entries
                                        // already added, and the flow still goes on to the me
                                        // request.
                                        StoveLogger.e(TAG, "", e);
                                    }
                                }

                                // 페이스북 로그인(메인 계정으로 로그인을 시도한다.)
                                GraphRequest request = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                // A null profile object, or a JSONException from a
                                                // missing id or name, falls through to the retry
                                                // toast instead of logging in.
                                                if ( object != null ) {
                                                    try {
                                                        // Email is optional in the profile, so its absence
                                                        // becomes an empty string rather than a parse error.
                                                        if ( object.has("email") == true ) {
                                                            mEmail = object.getString("email");
                                                        } else {
                                                            mEmail = "";
                                                        }
                                                        mMemberId = object.getString("id");
                                                        // The current access token string is sent as the
                                                        // password of the Facebook login request.
                                                        mPassword = AccessToken.getCurrentAccessToken().getToken();
                                                        mAccountName = object.getString("name");

                                                        // Login 요청
                                                        requestLogin(getContext(), requestId, 2, mMemberId, mPassword, new UserInfo(mEmail, mAccountName), mFbAccountList);
                                                        // Returning here skips the retry toast below, which
                                                        // is reached only on the failure paths.
                                                        return;
                                                    } catch (JSONException e) {
                                                        StoveLogger.e(TAG, "Facebook MeRequest Parse Error.");
                                                    }
                                                }

                                                StoveToast.showToast(StartFragment.this.getActivity(), "Facebook UserInfo is Null. Retry facebook login");
                                            } // End Graph Request Callback
                                        }
                                ); // End newMeRequest

                                // AsyncCallback Request
                                request.executeAsync();
                            }
                        });
                        // AsyncCallback Request
                        afbRequest.executeAsync();
                    } // End onSuccess()

                    @Override
                    public void onCancel() {
                        // Cancelling only shows a toast; no fields or lists are changed.
                        StoveToast.showToast(StartFragment.this.getActivity(), "Facebook login canceled.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Any session that was set up is logged out so the next attempt starts
                        // signed out; the toast reuses the retry message.
                        if( AccessToken.getCurrentAccessToken() != null )
                            LoginManager.getInstance().logOut();
                        StoveToast.showToast(StartFragment.this.getActivity(), "Facebook UserInfo is Null. Retry facebook login");
                    }
                });

        // super.onCreate runs last, after the Google client and the Facebook callback exist.
        super.onCreate(savedInstanceState);
    }

    /**
     * Sizes the popup from the screen metrics and centers it in the parent FrameLayout. Landscape
     * uses 85% of the height and makes the width 1.1 times that, so a height of 1080 gives 918 by
     * 1009. Portrait uses 90% of the width for a square, so a width of 1080 gives 972 by 972. The
     * int casts drop the fractions.
     */
    private void setLayoutSize(RelativeLayout relativeLayout, boolean isLandscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int viewWidth;
        int viewHeight;
        if ( isLandscape ) {
            viewHeight = (int) (metrics.heightPixels - metrics.heightPixels * 0.15);
            viewWidth = (int) ( viewHeight * 1.1);
        } else {
            viewWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.1);
            viewHeight = (int) ( viewWidth * 1 );
        }
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        relativeLayout.setLayoutParams(frameParam);
    }

    /**
     * Builds the landscape popup on a 550 by 500 ScalableLayout body: a title, three equal login
     * tiles side by side and a guest text below. It stores the tiles and the guest text in fields
     * for layoutInit to wire. The 155-wide tiles start at 42.5, 197.5 and 352.5, so they touch and
     * leave 42.5 on each side (352.5 + 155 = 507.5, and 550 - 507.5 = 42.5).
     */
    private RelativeLayout drawLandscapeLayout() {
        // rlBackground
        rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // slBody
        ScalableLayout slBody = new ScalableLayout(getActivity(), 550, 500);

        // ivTitle
        ImageView ivTitle = new ImageView(getActivity());
        ivTitle.setBackgroundResource(S.getDrawableId(getActivity(), "icon_member"));
        slBody.addView(ivTitle, 225, 40, 97, 99);

        // tvTitle
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("EE8747568C4A46FA7FDA07D50E6503077CE4805912C0554523D725BA94D6BA14")));
        tvTitle.setTextColor(Color.parseColor("#ec6e19"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 0, 135, 550, 60);
        slBody.setScale_TextSize(tvTitle, 35);

        // rlStove
        rlStove = new RelativeLayout(getActivity());
        // setClickable lets the plain RelativeLayout take the click that layoutInit hooks up.
        rlStove.setClickable(true);
        rlStove.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(rlStove, 42.5f, 220, 155, 155);

        // ivLogin
        ImageView ivLogin = new ImageView(getActivity());
        ivLogin.setImageResource(S.getDrawableId(getActivity(), "icon_stove"));
        slBody.addView(ivLogin, 97, 248, 48, 66);

        // tvLogin
        TextView tvLogin = new TextView (getActivity());
        tvLogin.setTextColor(Color.WHITE);
        tvLogin.setGravity(Gravity.CENTER);
        tvLogin.setText(S.getStringId(getActivity(),Presto.getSRes("1BF18F09B43FC3178FC2AF1C936AA6764F81EF2515E2C7D8F2F59936EE08537C")));
        slBody.addView(tvLogin, 44.5f, 313, 155, 40);
        slBody.setScale_TextSize(tvLogin, 24);

        // btnFacebook
        btnFacebook = new LoginButton(getActivity(), true);
        // The LoginButton gets the same background as the other tiles, and its own compound
        // drawables are cleared; the fb_icon image and label are added over it as separate views.
        btnFacebook.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        btnFacebook.setCompoundDrawables(null, null, null, null);
        // Unlike the other two tiles, this one gets no click listener from layoutInit; the
        // LoginButton starts the login itself, and the result arrives in the callback registered
        // in onCreate.
        slBody.addView(btnFacebook, 197.5f, 220, 155, 155);

        // ivFacebook
        ImageView ivFacebook = new ImageView(getActivity());
        ivFacebook.setImageResource(S.getDrawableId(getActivity(), "fb_icon"));
        slBody.addView(ivFacebook, 256, 253, 38, 54);

        // tvFacebook
        TextView tvFacebook = new TextView (getActivity());
        tvFacebook.setTextColor(Color.WHITE);
        tvFacebook.setGravity(Gravity.CENTER);
        tvFacebook.setText(S.getStringId(getActivity(), Presto.getSRes("B9A778481884D659E51925FDC50A25C00DAE72960FBFDBB325E7609CEF659905")));
        slBody.addView(tvFacebook, 197.5f, 313, 155, 40);
        slBody.setScale_TextSize(tvFacebook, 24);

        // rlGoogle
        rlGoogle = new RelativeLayout(getActivity());
        rlGoogle.setClickable(true);
        rlGoogle.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(rlGoogle, 352.5f, 220, 155, 155);

        // ivGoogle Plus
        ImageView ivGooglePlus = new ImageView(getActivity());
        ivGooglePlus.setImageResource(S.getDrawableId(getActivity(), "icon_google"));
        slBody.addView(ivGooglePlus, 400, 253, 60, 60);

        // tvGoolge Plus
        TextView tvGooglePlus = new TextView (getActivity());
        tvGooglePlus.setTextColor(Color.WHITE);
        tvGooglePlus.setGravity(Gravity.CENTER);
        tvGooglePlus.setText(S.getStringId(getActivity(), Presto.getSRes("19C47EABFAE8A4BD3D164E580402017CC472763933AD8A6C1418EACC147C80BE")));
        slBody.addView(tvGooglePlus, 352.5f, 313, 155, 40);
        slBody.setScale_TextSize(tvGooglePlus, 24);

        // Div Line
        View vBar1 = new View(getActivity());
        vBar1.setBackgroundColor(Color.WHITE);
        // The two separators sit on the tile boundaries at 197.5 and 352.5, 100 high starting at
        // 247.5, and are drawn at 30% opacity.
        slBody.addView(vBar1, 197.5f, 247.5f, 1, 100);
        StoveUtils.setAlpha(vBar1, 0.3f);

        View vBar2 = new View(getActivity());
        vBar2.setBackgroundColor(Color.WHITE);
        slBody.addView(vBar2, 352.5f, 247.5f, 1, 100);
        StoveUtils.setAlpha(vBar2, 0.3f);

        // tvGuest
        tvGuest = new TextView (getActivity());
        // Made clickable so the text view can take the guest click that layoutInit attaches.
        tvGuest.setClickable(true);
        tvGuest.setText(S.getStringId(getActivity(), Presto.getSRes("19C47EABFAE8A4BD3D164E580402017CF423DE3176341325EE8C402A27953008")));
        tvGuest.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        tvGuest.setGravity(Gravity.CENTER);
        slBody.addView(tvGuest, 77, 410, 400, 50);
        slBody.setScale_TextSize(tvGuest, 27);

        // The body goes into rlBackground, whose size setLayoutSize has already fixed.
        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Uses the same views as the landscape layout on a 500 by 500 body, with 150-wide tiles at 25,
     * 170 and 320 and slightly smaller text sizes. Like its landscape counterpart it reassigns
     * rlBackground, rlStove, btnFacebook, rlGoogle and tvGuest, so only the newest views are
     * referenced.
     */
    private RelativeLayout drawPortraitLayout() {
        // rlBackground
        rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // slBody
        ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 500);

        // ivTitle
        ImageView ivTitle = new ImageView(getActivity());
        ivTitle.setBackgroundResource(S.getDrawableId(getActivity(), "icon_member"));
        slBody.addView(ivTitle, 200, 40, 97, 99);

        // tvTitle
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("EE8747568C4A46FA7FDA07D50E6503077CE4805912C0554523D725BA94D6BA14")));
        tvTitle.setTextColor(Color.parseColor("#ec6e19"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 0, 135, 500, 60);
        slBody.setScale_TextSize(tvTitle, 33);

        // rlStove
        rlStove = new RelativeLayout(getActivity());
        rlStove.setClickable(true);
        rlStove.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(rlStove, 25, 220, 150, 150);

        // ivLogin
        ImageView ivLogin = new ImageView(getActivity());
        ivLogin.setImageResource(S.getDrawableId(getActivity(), "icon_stove"));
        slBody.addView(ivLogin, 75, 243, 48, 66);

        // tvLogin
        TextView tvLogin = new TextView (getActivity());
        tvLogin.setTextColor(Color.WHITE);
        tvLogin.setGravity(Gravity.CENTER);
        tvLogin.setText(S.getStringId(getActivity(),Presto.getSRes("1BF18F09B43FC3178FC2AF1C936AA6764F81EF2515E2C7D8F2F59936EE08537C")));
        slBody.addView(tvLogin, 25, 313, 150, 40);
        slBody.setScale_TextSize(tvLogin, 21);

        // btnFacebook
        btnFacebook = new LoginButton(getActivity(), true);
        btnFacebook.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        btnFacebook.setCompoundDrawables(null, null, null, null);
        slBody.addView(btnFacebook, 170, 220, 150, 150);

        // ivFacebook
        ImageView ivFacebook = new ImageView(getActivity());
        ivFacebook.setImageResource(S.getDrawableId(getActivity(), "fb_icon"));
        slBody.addView(ivFacebook, 226, 253, 38, 54);

        // tvFacebook
        TextView tvFacebook = new TextView (getActivity());
        tvFacebook.setTextColor(Color.WHITE);
        tvFacebook.setGravity(Gravity.CENTER);
        tvFacebook.setText(S.getStringId(getActivity(), Presto.getSRes("B9A778481884D659E51925FDC50A25C00DAE72960FBFDBB325E7609CEF659905")));
        slBody.addView(tvFacebook, 170, 313, 150, 40);
        slBody.setScale_TextSize(tvFacebook, 21);

        // rlGoogle
        rlGoogle = new RelativeLayout(getActivity());
        rlGoogle.setClickable(true);
        rlGoogle.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(rlGoogle, 320, 220, 150, 150);

        // ivGoogle Plus
        ImageView ivGooglePlus = new ImageView(getActivity());
        ivGooglePlus.setImageResource(S.getDrawableId(getActivity(), "icon_google"));
        slBody.addView(ivGooglePlus, 370, 253, 60, 60);

        // tvGoolge Plus
        TextView tvGooglePlus = new TextView (getActivity());
        tvGooglePlus.setTextColor(Color.WHITE);
        tvGooglePlus.setGravity(Gravity.CENTER);
        tvGooglePlus.setText(S.getStringId(getActivity(), Presto.getSRes("19C47EABFAE8A4BD3D164E580402017CC472763933AD8A6C1418EACC147C80BE")));
        slBody.addView(tvGooglePlus, 320, 313, 150, 40);
        slBody.setScale_TextSize(tvGooglePlus, 21);

        // Div Line
        View vBar1 = new View(getActivity());
        vBar1.setBackgroundColor(Color.WHITE);
        // The separators here sit at 170 and 320, matching the start of the Facebook and Google
        // tiles.
        slBody.addView(vBar1, 170, 247.5f, 1, 100);
        StoveUtils.setAlpha(vBar1, 0.3f);

        View vBar2 = new View(getActivity());
        vBar2.setBackgroundColor(Color.WHITE);
        slBody.addView(vBar2, 320, 247.5f, 1, 100);
        StoveUtils.setAlpha(vBar2, 0.3f);

        // tvGuest
        tvGuest = new TextView (getActivity());
        tvGuest.setClickable(true);
        tvGuest.setText(S.getStringId(getActivity(), Presto.getSRes("19C47EABFAE8A4BD3D164E580402017CF423DE3176341325EE8C402A27953008")));
        tvGuest.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
        tvGuest.setGravity(Gravity.CENTER);
        slBody.addView(tvGuest, 50, 410, 400, 50);
        slBody.setScale_TextSize(tvGuest, 25);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Dispatches by identity against the current fields. The Stove tile swaps in LoginFragment,
     * the Google tile goes through the account permission check, and the guest text opens a
     * confirmation dialog.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if ( v == rlStove ) {
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new LoginFragment(), StartFragment.class.getName());

            } else if ( v == rlGoogle ) {
                // The GET_ACCOUNTS runtime permission is checked only on Android 6.0 (M) and
                // above; older versions go straight to googleReqeustLogin.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    boolean bApprovePermission = false;
                    if (ContextCompat.checkSelfPermission(StartFragment.this.getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        bApprovePermission = true;
                    }
                    if ( bApprovePermission == false ) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(StartFragment.this.getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");
                            // Whichever branch runs, it requests GET_ACCOUNTS with
                            // REQUEST_PERMISSION_GET_ACCOUNT, and sign-in does not start here; it
                            // waits for the permission answer.
                            ActivityCompat.requestPermissions(StartFragment.this.getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNT);
                        } else {
                            StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(StartFragment.this.getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNT);
                        }
                    } else {
                        googleReqeustLogin();
                    }
                } else {
                    googleReqeustLogin();
                }
            } else if ( v == tvGuest ) {
                // The dialog cannot be cancelled by back or outside taps, so the user has to
                // choose one of its two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(S.getString(getActivity(), Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
                builder.setMessage(S.getString(getActivity(), Presto.getSRes("9BE028002A6D81E8FA7630959C88412A658CEB1DECAAA44562F8A54461289941")));
                builder.setCancelable(false);
                // Yes 선택시 게스트 로그인 요청
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("9BE028002A6D81E8FA7630959C88412AF998BEA78612996E663FEE058BE4DECC1B08147C33B3E18DBE4A8098D1A14762")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Records the guest choice with the analytics wrapper before either guest
                        // request is made.
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","08"), AnalysisWrapper.ResultCode.Success);
                        // Stored guest info leads to requestEasyLogin with the saved refresh
                        // token; without it, the flow takes the requestJoin branch at the end.
                        if (StoveFile.existGuestInfo()) {
                            StoveLogger.i(TAG, "Exist GuestInfo");
                            // 게스트 재로그인
                            requestEasyLogin(getActivity(), requestId, StoveFile.getGuestRefreshToken(), new LoadTask.OnLoadListener<AutoLoginResult>() {
                                @Override
                                public void onLoadSuccess(AutoLoginResult result) {
                                    // The progress bar is closed before the result is examined, in
                                    // both onLoadSuccess and onLoadFail.
                                    StoveProgress.destroyProgressBar();
                                    // A null result ends the callback with no dialog and no
                                    // notification.
                                    if ( result != null ) {
                                        int nReturnCode = result.getReturn_code();
                                        String strReturnMessage = result.getReturn_message();
                                        // Return code 0 picks at most one outcome, in priority
                                        // order: a notice, then an update, then the login itself.
                                        if ( nReturnCode == 0 ) {
                                            NoticeInfo noticeInfo = result.getNotice_info();
                                            UpdateInfo updateInfo = result.getUpdate_info();

                                            // 팝업
                                            if (noticeInfo != null) {
                                                // A notice wins even when an update is also present;
                                                // it goes to the inherited listener as JSON under
                                                // the NOTICE action, and the login is not completed
                                                // here.
                                                StoveLogger.d(TAG, "NoticeMessage!!");
                                                // Notice 처리
                                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                            } else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                                // An update is forwarded when update_code is 2, or
                                                // when it is 1 and Stove.getUpdateCancelState() is
                                                // false; code 1 with the cancel state set falls
                                                // through to the login branch.
                                                StoveLogger.d(TAG, "UpdateMessage!!");
                                                // 업데이트 처리
                                                listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                            } else {
                                                // 로그인 성공 처리
                                                AccountInfo accInfo = result.getAccount_info();
                                                // Without account info nothing is stored and
                                                // notifyLogin is not called.
                                                if (accInfo != null) {
                                                    // AccountInfo 공유 변수에 저장한다.
                                                    Stove.setAccountInfo(accInfo);

                                                    // 공유 변수에 갱신할 토큰 정보 저장
                                                    Stove.setAccessToken(StartFragment.this.getActivity(), result.getAccess_token());
                                                    // expires_in arrives as a string and is parsed to a
                                                    // long and added to the current time in milliseconds
                                                    // to form the stored expiry.
                                                    Stove.setExpire_time(StartFragment.this.getActivity(), System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));

                                                    // 하트 비트 간격을 서버에 요청된 토큰정보에 맞게 수정한다.(단 테스트 설정이 없음)
                                                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                                        // Unless the heartbeat test flag is set, the
                                                        // heartbeat interval becomes half of expires_in
                                                        // using integer division; 3600 and 3601 both give
                                                        // 1800.
                                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                                                    }
                                                    // notifyLogin runs only after the account, token and
                                                    // expiry are stored, and passes on the server's
                                                    // return code and message.
                                                    StartFragment.this.notifyLogin(StartFragment.this.getActivity(), requestId, nReturnCode, strReturnMessage, accInfo);
                                                }
                                            }
                                        } else if ( result.getReturn_code() == 10122 ) {
                                            // 정지된 계정
                                            NoticeInfo noticeInfo = result.getNotice_info();
                                            // Return code 10122 sends the notice info under the
                                            // BAN action instead of showing an error dialog.
                                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                        } else {
                                            // 기타 오류 사항
                                            // 로그인 실패시 오류 팝업창을 띄운다.
                                            AlertDialog.Builder erroBuilder = new AlertDialog.Builder(StartFragment.this.getActivity());
                                            // Any other code shows the server's return message in
                                            // a non-cancellable dialog whose only button dismisses
                                            // it, leaving the user on this screen.
                                            erroBuilder.setMessage(strReturnMessage);
                                            erroBuilder.setCancelable(false);
                                            // OK 선택시 창을 닫는다.
                                            erroBuilder.setPositiveButton(S.getStringId(StartFragment.this.getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            AlertDialog errorDialog = erroBuilder.create();
                                            errorDialog.show();
                                        }
                                    }
                                }

                                @Override
                                public void onLoadFail(int errorCode, String errorCause) {
                                    //region 에러 처리
                                    StoveProgress.destroyProgressBar();
                                    // Load failures show errorCause in the same kind of
                                    // dismiss-only dialog.
                                    AlertDialog.Builder erroBuilder = new AlertDialog.Builder(StartFragment.this.getActivity());
                                    erroBuilder.setMessage(errorCause);
                                    erroBuilder.setCancelable(false);
                                    // OK 선택시 창을 닫는다.
                                    erroBuilder.setPositiveButton(S.getStringId(StartFragment.this.getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog errorDialog = erroBuilder.create();
                                    errorDialog.show();
                                    //endregion
                                }
                            });
                        } else {
                            StoveLogger.i(TAG, "Not Exist GuestInfo");
                            // Without stored guest info, requestJoin is called with 0 and null for
                            // the remaining values.
                            requestJoin(getActivity(), requestId, 0, null, null, null, null);
                        }
                    }
                });
                // No 선택시 Dialog 종료
                builder.setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("9BE028002A6D81E8FA7630959C88412AF998BEA78612996E663FEE058BE4DECC2840E356CB3C4A86F209FBAAE74C1043")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing here sends no request and leaves the start screen as it was.
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Continues the Google path once the GET_ACCOUNTS answer is known: only an approval starts
     * sign-in, and a denial leaves the screen unchanged.
     */
    public void startPermissionResult(boolean isApproved) {
        if ( isApproved == true ) {
            googleReqeustLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestId is read again from the activity intent each time the view is created, since
        // onSaveInstanceState stores nothing.
        if ( getActivity().getIntent() != null ) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }
        // A bare FrameLayout is the root so that the FrameLayout.LayoutParams with Gravity.CENTER
        // from setLayoutSize apply, and so populateViewForOrientation can cast getView() back.
        FrameLayout inflateView = new FrameLayout(getActivity());

        layoutInit(inflateView);

        // The start-screen analytics event is sent each time the view is created, including
        // recreations.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","00"), AnalysisWrapper.ResultCode.Success);

        return inflateView;
    }

    /**
     * Picks the draw method from isNowLandscape, then attaches listeners to the new views. It has
     * to run after drawing, because the draw methods replace rlStove, rlGoogle, tvGuest and
     * btnFacebook.
     */
    private void layoutInit(FrameLayout viewGroup) {
        // 디바이스에 따라 레이아웃을 다르게 변경한다.
        if (isNowLandscape()) {
            viewGroup.addView(drawLandscapeLayout());
        } else {
            viewGroup.addView(drawPortraitLayout());
        }
        // Button Event
        rlStove.setOnClickListener(clickListener);
        rlGoogle.setOnClickListener(clickListener);
        tvGuest.setOnClickListener(clickListener);

        // Each new LoginButton needs its read permissions set again; email is among them, which
        // the me request later reads when present.
        btnFacebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole popup for the new orientation; getView() is the FrameLayout returned
        // by onCreateView.
        populateViewForOrientation((FrameLayout) getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Clearing and re-running layoutInit creates fresh views and rebinds the listeners, so
        // nothing shown on screen carries over.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever its request code.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Google Plus 활성화시 진행 과정
        if ( requestCode == RC_SIGN_IN ) {
            // When the Google sign-in screen returns OK, a progress bar is shown while connecting.
            // Any other result clears mShouldResolve, so the next onConnectionFailed only logs and
            // does not open the screen again.
            if (resultCode == getActivity().RESULT_OK) {
                // 로그인이 되었을 경우에만 프로그래스바를 그린다.
                StoveProgress.createProgressBar(getActivity(), false);
            } else {
                mShouldResolve = false;
            }
            // mIsResolving is cleared in both cases and the client reconnects, which ends in
            // onConnected or onConnectionFailed.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Closes any progress bar this screen left open, such as the one shown after a Google
        // sign-in result.
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The null check covers a pause before any layout exists; the popup is hidden while paused
        // and shown again in onResume.
        if ( rlBackground != null ) {
            rlBackground.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if ( rlBackground != null ) {
            rlBackground.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; on recreation requestId comes from the intent again and the
        // layout is rebuilt.
        super.onSaveInstanceState(outState);
    }

    //region Google Plus
    /* Client for accessing Google APIs */
    private GoogleApiClient mGoogleApiClient;
    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIsResolving = false;
    /* Should we automatically resolve ConnectionResults when possible? */
    private boolean mShouldResolve = false;

    private GoogleApiClient.ConnectionCallbacks onConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
            StoveLogger.d(TAG, "onConnectionSuspended " + i);
            // A suspended connection is reported to analytics with the NotLogIn result.
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","06"), AnalysisWrapper.ResultCode.NotLogIn);
        }

        @Override
        public void onConnected(Bundle bundle) {
            // 로그인 성공시 여기 호출됨
            mMemberId = Plus.AccountApi.getAccountName(mGoogleApiClient);
            // The member id comes from Plus.AccountApi.getAccountName, which relies on the
            // GET_ACCOUNTS permission the click listener asks for.
            StoveLogger.d(TAG, "onConnected mMemberId:" + mMemberId);
            // getCurrentPerson is called once to test and again to read; when it is null,
            // mAccountName keeps whatever value it had.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                mAccountName = currentPerson.getDisplayName();
                StoveLogger.d(TAG, "onConnected:" + mAccountName);
            }
            // Clearing mShouldResolve stops a later connection failure from opening the sign-in
            // screen unprompted.
            mShouldResolve = false;
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","07"), AnalysisWrapper.ResultCode.Success);
            // The Google login passes 9 and uses the account name as member id, password and
            // UserInfo email, together with mFbAccountList.
            requestLogin(getActivity(), requestId, 9, mMemberId, mMemberId, new UserInfo(mMemberId, mAccountName), mFbAccountList);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            //Google Plus Login 시 resolutionIntent를 띄우기 때문에 resolve를 true로 바꾸지 않으면 로그인창으로 이동하지 않는다
            StoveLogger.d(TAG, "onConnectionFailed:" + connectionResult);
            // Resolution starts only when googleReqeustLogin has set mShouldResolve and no
            // resolution is already showing; otherwise the failure is just logged.
            if (!mIsResolving && mShouldResolve) {
                if (connectionResult.hasResolution()) {
                    try {
                        //로그인이 필요한 상태
                        StoveLogger.d(TAG, "Show RC_SIGN_IN");
                        // The progress bar is closed before the sign-in screen opens;
                        // startResolutionForResult reports back through onActivityResult with
                        // RC_SIGN_IN.
                        StoveProgress.destroyProgressBar();
                        connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
                        // mIsResolving stays true until onActivityResult, so a further failure in
                        // the meantime cannot open a second sign-in screen.
                        mIsResolving = true;
                    } catch (IntentSender.SendIntentException e) {
                        StoveLogger.e(TAG, "Could not resolve ConnectionResult.");
                        // If the intent cannot be sent, the client simply reconnects, and the next
                        // failure comes through this listener again.
                        mIsResolving = false;
                        mGoogleApiClient.connect();
                    }
                } else {
                    // Could not resolve the connection result, show the user an
                    // error dialog.
                    StoveLogger.d(TAG, "Show Error Dialog");
                }
            } else {
                // Show the signed-out UI
                StoveLogger.d(TAG, "Show Sign out UI");
            }
        }
    };

    /**
     * Enables automatic resolution and forces a fresh connection: a connected client is
     * disconnected first, so connect leads again to onConnected or onConnectionFailed.
     */
    private void googleReqeustLogin() {
        mShouldResolve = true;
        if ( mGoogleApiClient.isConnected() ) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
    }
    //endregion
}
