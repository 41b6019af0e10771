/*
 * Hosts the SDK's full-screen flows in one activity whose background frame doubles as the fragment
 * container. onCreate reads the screen code from the SUI_NUMBER extra; layoutInit turns it into a
 * fragment for addFragment, via selectLaunchUIFragment for SUI_LAUNCHUI, or shows the
 * dormant-account dialog instead. Later, the fragment-event callback onReceive swaps in notice,
 * ban, update or terms screens, or asks whether to wake a dormant account. Back presses, activity
 * results and permission answers are routed to whichever known fragment is shown. uiNum,
 * launchUiNum and requestId are set while the screen is chosen and read again in onDestroy to
 * report a closed launch UI.
 */
package com.fenvozo.stovesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ExitPopupFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingSettingFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.NStoreIabFragment;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is silenced for the whole class; getOrientation still checks Build.VERSION.SDK_INT
 * itself before using API-level-dependent orientation constants.
 */
@SuppressLint("NewApi")
public class StoveActivity extends FragmentActivity implements StoveCoreFragment.onFragmentEventListener {

    private final String TAG = StoveActivity.class.getSimpleName();

    /**
     * Request codes for permission prompts: onRequestPermissionsResult sends code 0 to
     * UserAgreeFragment's phone-state handler and code 1 to its storage handler, in both cases
     * only when a UserAgreeFragment is the fragment in the container.
     */
    public static final int REQUEST_PERMISSION_READ_PHONESTATE = 0;
    public static final int REQUEST_PERMISSION_WRITE_STORAGESTATE = 1;

    /**
     * Screen code read from the SUI_NUMBER extra; it stays 0 when the intent has no extras, and
     * onDestroy only reports launch-UI closes when it equals SUI_LAUNCHUI.
     */
    private int uiNum;

    /**
     * Launch-UI sub-screen: the JSON ui_num, or 9 or 8 for a manual or non-manual popup notice; 0
     * means none was chosen, which suppresses the close report in onDestroy.
     */
    private int launchUiNum = 0;
    /**
     * Request id from the request-id extra, set only for the sleep and launch-UI screens and
     * echoed back in every LaunchUIModel this class sends.
     */
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation comes from OnlineSetting through getOrientation and is requested before
        // any content view is set.
        setRequestedOrientation(getOrientation());

        // The screens keep their state in fields the system cannot rebuild, so none is restored:
        // a recreated activity starts again from its first screen.
        super.onCreate(null);
        // The layout is looked up by a name from Presto.getSRes and resolved to an id at run time
        // through S, not through a generated R field.
        setContentView(S.getLayoutId(this, Presto.getSRes("4145C39D1794BE6555315FD659FD3413")));

        // 배경 터치 시 키보드 숨김
        FrameLayout flBackground = (FrameLayout) findViewById(
            S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
        // The view must be clickable for its listener to receive taps; the same id is the
        // container that addFragment, onReceive and the permission handlers use, so fragments sit
        // inside this frame.
        flBackground.setClickable(true);
        flBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(StoveActivity.this, v);
            }
        });

        // With no extras at all, uiNum stays 0 and nothing is added, leaving an empty activity
        // open; with extras but no SUI_NUMBER, layoutInit(0) reaches default and finishes.
        if (getIntent().getExtras() != null) {
            uiNum = getIntent().getIntExtra(StoveUI.SUI_NUMBER, 0);
            layoutInit(uiNum);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 스토브 메인화면에 진입 했을 경우 항상 권한 체크를 한다
         */
        StoveSdk.getInstance().checkPermission(this, 0);
    }

    /**
     * Maps OnlineSetting's orientation: 0 is portrait, 1 is landscape, and any other value is full
     * sensor. For example, setting 1 on API 21 gives SENSOR_LANDSCAPE, and on API 8 it gives fixed
     * LANDSCAPE.
     */
    public static int getOrientation() {
        if (OnlineSetting.getInstance().getScreenOrientation() == 0) {
            // SDK_INT > 8 means API 9 or later, where the SENSOR_PORTRAIT and SENSOR_LANDSCAPE
            // constants first exist; these let the device flip between the two directions of the
            // chosen orientation.
            if (Build.VERSION.SDK_INT > 8) {
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            if (OnlineSetting.getInstance().getScreenOrientation() == 1) {
                if (Build.VERSION.SDK_INT > 8) {
                    return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else {
                // Any value other than 0 or 1, negatives included, lets the sensor choose among
                // all four rotations.
                return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            }
        }
    }

    /**
     * Every path ends in exactly one of three ways: a fragment is added, the activity finishes, or
     * (for the sleep code) a dialog is shown and the method returns without adding anything.
     */
    private void layoutInit(int uiKey) {
        Fragment fragment = null;
        switch (uiKey) {
            case StoveUI.SUI_TERMS:
            // Terms and guest terms share one fragment class; the screen code goes in as the uiID
            // argument, so UserAgreeFragment can tell the two cases apart.
            case StoveUI.SUI_TERMS_GUEST: {
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", uiKey);
                fragment = new UserAgreeFragment();
                fragment.setArguments(bundle);
            }
            break;
            case StoveUI.SUI_SMS_AGREE:
            // The SMS marketing agreement screens use the same class and the same argument as
            // terms; only the code placed in uiID differs.
            case StoveUI.SUI_SMS_AGREE_GUEST: {
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", uiKey);
                fragment = new UserAgreeFragment();
                fragment.setArguments(bundle);
            }
            break;
            case StoveUI.SUI_LOGIN:
                fragment = new LoginFragment();
                break;
            case StoveUI.SUI_JOIN:
                fragment = new JoinFragment();
                break;
            case StoveUI.SUI_BAN:
                fragment = new BanFragment();
                break;
            case StoveUI.SUI_NOTICE:
                fragment = new NoticeFragment();
                break;
            case StoveUI.SUI_UPDATE:
                fragment = new UpdateFragment();
                break;
            case StoveUI.SUI_PURCHASE_GOOGLE:
                fragment = new GoogleIabFragment();
                break;
            case StoveUI.SUI_PURCHASE_NSTORE:
                fragment = new NStoreIabFragment();
                break;
            case StoveUI.SUI_PURCHASE_TSTORE:
                fragment = new TStoreIabFragment();
                break;
            case StoveUI.SUI_MYRING:
                // Without the messenger module the activity shows a toast and closes at once; the
                // return skips the null-fragment finish below.
                if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                    StoveToast.showToast(getApplicationContext(), "Not found MessengerSDK.");
                    finish();
                    return;
                }
                // With a tab extra, MyRing opens on the tab TabState.get maps it to and with the
                // boolean flag set; without one, the single-argument constructor is used.
                if (getIntent().getExtras() != null && getIntent().hasExtra("palmple_tab")) {
                    TabState state = TabState.get(getIntent().getIntExtra("palmple_tab", 0));
                    // Direct screen codes pass "09" to these fragment classes, while the launch-UI
                    // paths in selectLaunchUIFragment pass "10" to the same classes.
                    fragment = new MyRingFragment(true, state, "09");
                } else {
                    fragment = new MyRingFragment("09");
                }
                break;
            case StoveUI.SUI_LAUNCHUI:
                fragment = selectLaunchUIFragment();
                break;
            case StoveUI.SUI_SETTING:
                fragment = new SettingFragment("09");
                break;
            case StoveUI.SUI_RESET_PASSWORD:
                fragment = new ResetPasswordFragment("09");
                break;
            case StoveUI.SUI_MYRING_FRIEND:
                if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                    StoveToast.showToast(getApplicationContext(), "Not found MessengerSDK.");
                    finish();
                    return;
                }
                if (getIntent().getExtras() != null) {
                    String message = getIntent().getStringExtra("palmple_message");
                    // The friend's roster model is rebuilt from the JSON in the message extra; the
                    // tab extra falls back to 0 when absent.
                    BaseRosterModel rosterModel = StoveGson.gson.fromJson(message, BaseRosterModel.class);
                    TabState state = TabState.get(getIntent().getIntExtra("palmple_tab", 0));
                    fragment = new MyRingFriendFragment(rosterModel, true, state, "09");
                }
                break;
            case StoveUI.SUI_SLEEP:
                // The dormant-account dialog receives the request id; its listener either wakes
                // the account or logs out, and finishes the activity after either answer.
                requestId = getIntent().getStringExtra("palmple_requestid");
                StoveUtils.FragmentAlert.newInstance(requestId, new StoveUtils.OnSleepAccountListener() {
                    @Override
                    public void onAwake(boolean isAwake) {
                        if (isAwake) {
                            // The dormant answer set the account for the wake-up; api 1 would
                            // take it for a finished login.
                            Stove.setAccountInfo(null);
                            StoveSdk.getInstance().invoke(StoveActivity.this, 1, null);
                        } else {
                            // Declining logs the account out instead of waking it, using this
                            // activity as the context.
                            Stove.logout(StoveActivity.this);
                        }
                        finish();
                    }
                }).show(getSupportFragmentManager(), "dialog");

                // The method returns here rather than breaking: no fragment exists, so the null
                // check below would finish the activity before the dialog is answered.
                return;
            default:
                break;
        }

        // A null fragment means an unhandled code (0, or one with no case such as
        // SUI_TERMS_DETAIL) or a launch UI that chose nothing; the activity closes rather than
        // stay blank.
        if (fragment == null) {
            finish();
        } else {
            addFragment(fragment);
        }
    }
    
    /**
     * Chooses the launch-UI screen. An isManual extra always yields a popup notice; otherwise the
     * ui_num in the message JSON picks the screen. Sets launchUiNum and requestId for onDestroy.
     * Returns null when nothing should show, after finishing the activity in most such cases; a
     * non-guest account on code 11 returns null unfinished, and layoutInit then finishes it.
     */
    private Fragment selectLaunchUIFragment() {
        Fragment fragment = null;
        if (getIntent() != null) {
            String msg = getIntent().getStringExtra("palmple_message");
            String isManual = getIntent().getStringExtra("isManual");
            requestId = getIntent().getStringExtra("palmple_requestid");
            
            // isManual takes priority over the message: any non-null value, even "false", shows
            // PopupNoticeFragment. Only the code differs: "true" in any case, such as "TRUE",
            // gives 9, and anything else, such as "no", gives 8.
            if (isManual != null) {
                if (isManual.equalsIgnoreCase("true")) {
                    launchUiNum = 9;
                } else {
                    launchUiNum = 8;
                }
                fragment = new PopupNoticeFragment();
            } else {
                if (!StoveUtils.isNull(msg)) {
                    try {
                        JSONObject jObject = new JSONObject(msg);
                        // getInt throws JSONException when ui_num is missing or cannot be read as
                        // an int, and that lands in the catch below.
                        launchUiNum = jObject.getInt("ui_num");
                        switch (launchUiNum) {
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 12:
                            case 13:
                                // These seven codes all share WebViewFragment, which receives the
                                // code itself.
                                fragment = new WebViewFragment(launchUiNum);
                                break;
                            case 4:
                                fragment = new SettingFragment("10");
                                break;
                            case 7:
                                // The exit popup gets the request id directly; code 7 is also left
                                // out of the close report in onDestroy.
                                fragment = new ExitPopupFragment(requestId);
                                break;
                            case 10:
                                // Code 10 needs the messenger module; without it the activity
                                // shows a toast and finishes.
                                if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                                    StoveToast.showToast(getApplicationContext(), "Not found MessengerSDK.");
                                    finish();
                                    break;
                                }
                                fragment = new MyRingFragment("10");
                                break;
                            case 11:
                                /**
                                 * 전환 Fragment 호출전 전환 가능한 계정 여부 사전 체크
                                 */
                                if (Stove.getAccountType() == 0) {
                                    // Only account type 0 gets the register screen; any other type
                                    // is answered with 39002 tagged with UI 11, and the null
                                    // fragment makes layoutInit finish.
                                    fragment = new RegisterFragment(requestId, "10");
                                } else {
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "must call guest account type.", 11));
                                }
                                break;
                            default:
                                // Unknown ui_num values, such as 0 or 14, are reported as 39002
                                // "Invalid Params." before the activity closes.
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                                finish();
                                break;
                        }
                    } catch (JSONException e) {
                        StoveLogger.e(TAG, e.toString());
                        // Malformed JSON or a missing ui_num reports 32002; launchUiNum then stays
                        // 0, so onDestroy adds no close report.
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
                        finish();
                    }
                } else {
                    // With neither a message nor an isManual flag there is nothing to show, so the
                    // activity closes without any notification.
                    finish();
                }
            }
        } else {
            finish();
        }
        return fragment;
    }

    /**
     * Places the fragment in the background frame. The first fragment is added with its class name
     * as tag; later ones replace the current fragment with no tag. Neither path adds to the back
     * stack, and onBackPressed finds root screens by those class-name tags.
     */
    private void addFragment(Fragment fragment) {
        if (fragment == null) {
            StoveLogger.e(TAG, "fragment is null");
            finish();
        }
        // 기존 fragment 유무에 따라 add / replace
        if (getSupportFragmentManager().getFragments() == null) {
            StoveLogger.e(TAG, "test1 " + fragment.getClass().getName());
            getSupportFragmentManager()
                .beginTransaction()
                .add(S.getIdsId(this,
                    Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    fragment, fragment.getClass().getName()).commit();
        } else {
            StoveLogger.e(TAG, "test2");
            getSupportFragmentManager()
                .beginTransaction()
                .replace(S.getIdsId(this,
                    Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // addFragment never calls addToBackStack, so any entries here come from transactions made
        // elsewhere; the top entry's name is compared with class names to find which flow is
        // showing.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
            // In the account flow, a reset-password fragment that is in its confirm view and not
            // already going back handles Back itself; otherwise the stack pops normally.
            if (backStackEntry.getName() != null && backStackEntry.getName().equalsIgnoreCase(AccountFragment.class.getName())) {
                ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(ResetPasswordFragment.class.getName());
                if (resetPasswordFragment != null) {
                    if (!resetPasswordFragment.isBack() && resetPasswordFragment.isConfirmView()) {
                        resetPasswordFragment.onBackPressed();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else if (backStackEntry.getName() != null && backStackEntry.getName().equalsIgnoreCase(MyRingFragment.class.getName())) {
                // In the MyRing flow, the settings fragment's isBack flag decides. When set, the
                // flag is cleared, a changed profile image is flagged on MyRingFragment through
                // setImageChange(true), and the stack pops. When clear, the settings fragment
                // handles Back itself.
                MyRingSettingFragment myringSettingFragment = (MyRingSettingFragment) getSupportFragmentManager().findFragmentByTag(MyRingSettingFragment.class.getName());
                if (myringSettingFragment != null) {
                    if (myringSettingFragment.isBack()) {
                        myringSettingFragment.setBack(false);
                        if (myringSettingFragment.isChangedProfileImg()) {
                            myringSettingFragment.setChangedProfileImg(false);
                            MyRingFragment myringfragment = (MyRingFragment) getSupportFragmentManager().findFragmentByTag(MyRingFragment.class.getName());
                            if (myringfragment != null) {
                                myringfragment.setImageChange(true);
                            }
                        }
                        super.onBackPressed();
                    } else {
                        myringSettingFragment.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            // With an empty back stack the shown screen is a root fragment, looked up by its
            // class-name tag.
            SettingFragment settingfragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            MyRingFragment myringfragment = (MyRingFragment) getSupportFragmentManager().findFragmentByTag(MyRingFragment.class.getName());
            MyRingFriendFragment myringfriendfragment = (MyRingFriendFragment) getSupportFragmentManager().findFragmentByTag(MyRingFriendFragment.class.getName());

            WebViewFragment webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName());
            PopupNoticeFragment popupnoticeFragment = (PopupNoticeFragment) getSupportFragmentManager().findFragmentByTag(PopupNoticeFragment.class.getName());
            ExitPopupFragment exitPopupFragment = (ExitPopupFragment) getSupportFragmentManager().findFragmentByTag(ExitPopupFragment.class.getName());

            // Messenger screens opened through a messenger call route Back to clickBack; otherwise
            // the default Back closes the activity. MyRing is checked first, so it wins when both
            // fragments exist.
            if (myringfragment != null) {
                if (myringfragment.isMessengerCall()) {
                    myringfragment.clickBack();
                } else {
                    super.onBackPressed();
                }
            } else if (myringfriendfragment != null) {
                if (myringfriendfragment.isMessengerCall()) {
                    myringfriendfragment.clickBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                // Among the remaining roots, settings and web view let the default Back close the
                // activity. Popup notice and exit popup close through their own close methods. Any
                // other root, such as LoginFragment, ignores Back.
                if (settingfragment != null) {
                    super.onBackPressed();
                }
                if (webviewFragment != null) {
                    super.onBackPressed();
                }
                if (popupnoticeFragment != null) {
                    popupnoticeFragment.close();
                }
                if (exitPopupFragment != null) {
                    exitPopupFragment.close();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to every non-null fragment whatever its request code, so a
        // fragment must ignore codes it did not start; the null check covers empty slots in the
        // list.
        StoveLogger.d(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A close is reported only for a launch-UI screen that was actually chosen: launchUiNum 0
        // means none, and 7 (exit popup) and 8 (non-manual notice) are left out. For example, a
        // web view opened with ui_num 3 sends "Closed UI - 3" with code 0.
        if (uiNum == StoveUI.SUI_LAUNCHUI && launchUiNum > 0 && launchUiNum != 8 && launchUiNum != 7) {
            StoveToast.showDevToast(this, "LaunchUI", 0, "Closed UI - " + launchUiNum);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - " + launchUiNum, launchUiNum));
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only for the changes the manifest declares as handled; any other configuration
        // change recreates the activity, which then starts again from its first screen.
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoveLogger.d(TAG, "onRequestPermissionsResult() - " + requestCode);
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_STORAGESTATE: {
                Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
                if (f instanceof UserAgreeFragment) {
                    UserAgreeFragment SmsAgreement = (UserAgreeFragment) f;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SmsAgreement.StoragePermissionResult(true);
                    } else {
                        SmsAgreement.StoragePermissionResult(false);
                    }
                } else {
                    StoveLogger.e(TAG, "SmsAgreement is null");
                }
                break;
            }
            // Code 202 has no named constant here; its answer goes to MyRingSettingFragment's
            // handler.
            case 202: {
                Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
                if (f instanceof MyRingSettingFragment) {
                    MyRingSettingFragment MyRingSetting = (MyRingSettingFragment) f;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        MyRingSetting.myRingPermissionResult(true);
                    } else {
                        MyRingSetting.myRingPermissionResult(false);
                    }
                } else {
                    StoveLogger.e(TAG, "MyRingSettingFragment is null");
                }
                break;
            }
            case REQUEST_PERMISSION_READ_PHONESTATE: {
                Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
                if (f instanceof UserAgreeFragment) {
                    UserAgreeFragment SmsAgreement = (UserAgreeFragment) f;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SmsAgreement.SmsAgeeMentPermissionResult(true);
                    } else {
                        SmsAgreement.SmsAgeeMentPermissionResult(false);
                    }
                } else {
                    StoveLogger.e(TAG, "SmsAgreement is null");
                }
                break;
            }

            // As a case label this must be a compile-time constant distinct from 0, 1 and 202, or
            // the switch would not compile.
            case StartFragment.REQUEST_PERMISSION_GET_ACCOUNT: {
                Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(
                    this,
                    Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));

                if((f instanceof StartFragment)){
                    StartFragment Start = (StartFragment) f;
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Start.startPermissionResult(true);
                    }else{
                        Start.startPermissionResult(false);
                    }
                }else {
                    StoveLogger.e(TAG,"StartFragment is null");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onReceive(String requestId, String action, String message) {
        if (action.equalsIgnoreCase("com.palmple.action.NOTICE")) {
            // Notice and ban both parse the message as NoticeInfo and keep the caller's request
            // id.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    new NoticeFragment(requestId, StoveGson.gson.fromJson(message, NoticeInfo.class))).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.BAN")) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    new BanFragment(requestId, StoveGson.gson.fromJson(message, NoticeInfo.class))).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.UPDATE")) {
            // Update parses UpdateInfo and, unlike notice and ban, gets no request id.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    new UpdateFragment(StoveGson.gson.fromJson(message, UpdateInfo.class))).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.TERMS")) {
            // Terms ignores the message and builds UserAgreeFragment with no arguments, so no uiID
            // is set, unlike the terms case in layoutInit.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(S.getIdsId(this, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                    new UserAgreeFragment()).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.SLEEP")) {
            // Copied into a final local so the anonymous negative-button listener can read it,
            // since Java only lets such classes capture final or effectively final locals.
            final String reqId = requestId;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so it closes only through one of its two buttons.
            alert.setCancelable(false);
            alert.setPositiveButton(getString(S.getStringId(this, Presto.getSRes("D3FE3148EADF49D8B513732931D4BAFC3B87F901B5658C74350D9EC12691B5B1DCE849F7498BAAA3878F72FAB531EBFF"))), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The progress bar stays up until the PUT answers; both listeners only remove
                    // it, so neither success nor failure is reported onward and the activity stays
                    // open.
                    StoveProgress.createProgressBar(StoveActivity.this, false);
                    // The wake-up of the dormant account, as StoveUtils' dormant-account dialog sends it.
                    JSONObject body = new JSONObject();
                    try {
                        // The body carries only member_no, taken from the account currently stored
                        // in Stove.
                        body.put("member_no", Stove.getAccountInfo().getMember_no());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, body, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            StoveProgress.destroyProgressBar();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StoveProgress.destroyProgressBar();
                        }
                    });
                    // The request goes through RequestManager's shared queue and runs
                    // asynchronously; Volley delivers the listeners back on the main thread.
                    RequestManager.getInstance(StoveActivity.this).addToRequestQueue(jsonObjectRequest);
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining is reported as a failed login with code -1 for the original
                    // request, and then the activity closes.
                    StoveToast.showDevToast(StoveActivity.this, "Login", 39008, "Already Logged in");
                    StoveNotifier.notifyLogin(new LoginModel(reqId, -1, "Fail"));
                    finish();
                }
            });
            // The message text is a string resource resolved by name through S, like the positive
            // button's label.
            alert.setMessage(getString(S.getStringId(this, Presto.getSRes("D3FE3148EADF49D8B513732931D4BAFC0596AD2BCBA1156754D4508B7F057307"))));
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }
}
