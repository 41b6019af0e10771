/*
 * Provides the shared account flows for the SDK's screens: login, auto login, join, register,
 * logout, unregister, password lookup and profile switching, each started as a loader through
 * LoadManager. Subclasses call the protected request methods, and the loader later calls back
 * onLoadSuccess or onLoadFail. On a server return code of 0 the fragment stores account, access
 * token and expiry in Stove, derives the heartbeat interval from expires_in, reports through
 * notifyLogin or StoveNotifier, and usually finishes the host activity. Notice, update, terms and
 * ban responses go to the host activity as an action string plus JSON through
 * onFragmentEventListener, so the host must implement that interface before attach. Error codes
 * send an AnalysisWrapper funnel event and mostly show a non-cancelable alert. The rest sizes
 * square home layouts, clears the back stack, and cancels pending loads when the fragment is
 * destroyed.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bishopsoft.Presto.SDK.Presto;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.AutoLoginLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.JoinLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask.OnLoadListener;
import com.fenvozo.stovesdkcore.loader.LoginLoader;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.RegisterLoader;
import com.fenvozo.stovesdkcore.loader.SwitchProfileLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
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

import java.util.List;

/**
 * Base class for the SDK's account fragments. The request methods return as soon as the loader is
 * started. The result callbacks use getActivity(), the listener field and Stove's shared state, so
 * they depend on the fragment still being attached when a load completes.
 */
public class StoveCoreFragment extends Fragment {
    /**
     * Log tag passed to StoveLogger for the debug messages in this class.
     */
    private final String TAG = "StoveCoreFragment";
    /**
     * Created only after a logout or unregister succeeds for account type 9. It is kept in a field
     * so that the onConnected callback can reach the same client to clear the account and
     * disconnect.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onAttach to the host activity. It receives the NOTICE, UPDATE, TERMS and BAN actions
     * that the result handlers forward instead of finishing.
     */
    protected onFragmentEventListener listener;

    /**
     * Callback that the host activity implements. requestId echoes the caller's request. action is
     * one of the action strings used below. data is Gson JSON of a NoticeInfo or UpdateInfo, or
     * null for the TERMS action.
     */
    public interface onFragmentEventListener {
        void onReceive(String requestId, String action, String data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The unchecked cast throws ClassCastException at attach time if the host activity does
        // not implement onFragmentEventListener. That failure is what enforces the interface
        // requirement.
        listener = (onFragmentEventListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces whatever occupies containerId and records the transaction under backStackName, so
     * Back undoes the replacement. Like every commit here, it is applied asynchronously, not
     * before this method returns.
     */
    protected void replaceFragment(int containerId, Fragment fragment, String backStackName) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(backStackName).commit();
    }

    /**
     * Same replacement without a back-stack entry, so Back does not bring the previous fragment
     * back.
     */
    protected void replaceFragment(int containerId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Uses commitAllowingStateLoss, so it does not throw when called after the activity has saved
     * its state. The replacement can then be lost if that state is restored.
     */
    protected void replaceFramementAllowing(int containerId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Adds on top of any fragments already in containerId instead of removing them, and records no
     * back-stack entry.
     */
    protected void addFragment(int containerId, Fragment fragment) {
        getFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Adds on top of the existing fragments and records the transaction under backStackName, so
     * Back removes just the added fragment.
     */
    protected void addFragment(int containerId, Fragment fragment, String backStackName) {
        getFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack(backStackName).commit();
    }

    //==============================================================================================
    // requestUpdateCancel
    //==============================================================================================
    protected void requestUpdateCancel(final Context context, final String requestId) {
        // Clears the login flag first, so both the uninitialized early return and every server
        // outcome start from a logged-out state. The method then repeats auto login with
        // AutoLoginLoader and handles the result like the other flows: code 0 stores the session,
        // 11239 offers the sleep-account alert, 10122 forwards a ban, and other codes show the
        // server message.
        Stove.setLogin(false);
        // Without SDK initialization no loader is started. The caller still gets a result, code
        // 39005, through StoveNotifier, along with a NotInitialized analytics event and a
        // developer toast.
        if(!Stove.isInitialize()){
            AnalysisWrapper.getInstance().send(
                    getActivity(),
                    AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                    AnalysisWrapper.ResultCode.NotInitialized);
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        // This AutoLoginLoader constructor receives only the context and the callback, unlike
        // requestEasyLogin, which passes a refresh token explicitly.
        LoadManager.startLoad(new AutoLoginLoader(context, new OnLoadListener<AutoLoginResult>() {
            @Override
            public void onLoadSuccess(AutoLoginResult result) {
                // A null result sends a ServerError analytics event and nothing else. No alert is
                // shown and StoveNotifier is not called, so the caller receives no login result on
                // this path.
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    //SUCCESS
                    if (returnCode == 0) {
                        // On success the checks run in a fixed order: a notice goes first, then a
                        // missing account goes to terms, and only then is the session stored. Both
                        // early returns leave Stove's account and token untouched.
                        NoticeInfo noticeInfo = result.getNotice_info();
                        //NoticeAlert
                        if (noticeInfo != null) {
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            // Hands the notice to the host activity and returns. Login is not
                            // reported here, so what happens next is up to the host.
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                            return;
                        }
                        AccountInfo accountInfo = result.getAccount_info();
                        // A success without account info becomes the TERMS action with null data.
                        // Nothing is stored and no login is reported.
                        if (accountInfo == null) {
                            listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                            return;
                        }

                        // Account info, access token and expiry are all written before
                        // notifyLogin, so listeners of the login notification can already read
                        // them from Stove.
                        Stove.setAccountInfo(accountInfo);
                        Stove.setAccessToken(context, result.getAccess_token());
                        // expires_in is added straight to currentTimeMillis, so it is taken as
                        // milliseconds. For example, "3600000" sets expiry one hour ahead. A
                        // non-numeric value makes Long.valueOf throw NumberFormatException inside
                        // the callback.
                        Stove.setExpire_time(context,
                                System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
                        // When the heartbeat test flag is set, HEART_BEAT_TIME keeps its current
                        // value. Otherwise it becomes half of expires_in by integer division:
                        // "3600000" gives 1800000, and "7" gives 3.
                        if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                            HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                        }
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                                AnalysisWrapper.ResultCode.LoginAuto);
                        // Reports success with the stored account. notifyLogin also saves the
                        // refresh token and finishes the host activity.
                        notifyLogin(context, requestId, returnCode, returnMessage, accountInfo);
                        return;
                    }
                    //SleepAccount Error
                    else if (returnCode == 11239) {
                        // Sleep-account code 11239. Account info is stored when the server sends
                        // it, even though login is not complete yet.
                        AccountInfo accountInfo = result.getAccount_info();
                        if (accountInfo != null) {
                            Stove.setAccountInfo(accountInfo);
                        }
                        // The second argument is true here, while both requestLogin overloads pass
                        // false. Once the account is awakened successfully, the same auto-login
                        // request runs again with the same requestId. If waking fails, nothing is
                        // reported to the caller.
                        StoveUtils.showSleepAccountAlert(getActivity(), true, returnMessage, new StoveUtils.OnSleepAccountListener() {
                            @Override
                            public void onAwake(boolean isSuccess) {
                                if (isSuccess) {
                                    requestUpdateCancel(context, requestId);
                                }
                            }

                        });
                    }
                    //BanAccount
                    else if (result.getReturn_code() == 10122) {
                        // Ban code 10122. The notice info from the response is serialized as the
                        // BAN action's payload. Unlike the success path, no session data is
                        // stored.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                                AnalysisWrapper.ResultCode.MemberIsBan);
                        NoticeInfo noticeInfo = result.getNotice_info();
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                    } else {
                        // Any other return code sends a ServerError event and shows the server's
                        // message in an alert whose only button dismisses it. The caller is not
                        // notified through StoveNotifier.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                                AnalysisWrapper.ResultCode.ServerError);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(result.getReturn_message());
                        builder.setCancelable(false);
                        // The button label comes from a string resource that S.getStringId
                        // resolves by name. The same lookup is reused for the single dismiss
                        // button on most alerts in this class.
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else {
                    // Only analytics are recorded for a null result. There is no alert and no
                    // notification.
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                            AnalysisWrapper.ResultCode.ServerError);
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load, unlike a failed server response, is reported to the caller:
                // notifyLogin with a null account sends the loader's code and message through
                // StoveNotifier and keeps the activity open.
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Login.code("06", "00"),
                        AnalysisWrapper.ResultCode.NetworkError);
                notifyLogin(context, requestId, resultCode, resultMessage, null);
            }
        }));
    }

    //==============================================================================================
    // requestJoin
    //==============================================================================================
    protected void requestJoin(final Context context, final String requestId, final int mediaCode, final String sndId, final String sndPassword, final UserInfo userInfo, final List<FbAccountInfo> fbAccountInfoList) {
        // Creates an account through JoinLoader, passing userInfo and the Facebook account list
        // along with the credentials. Analytics go to the Login funnel with step "10","03". A
        // successful join is treated as a login and ends in notifyLogin. The context passed to the
        // loader is getActivity(), not the context argument.
        LoadManager.startLoad(new JoinLoader(getActivity(), mediaCode, sndId, sndPassword, userInfo, fbAccountInfoList, new OnLoadListener<JoinResult>() {
            @Override
            public void onLoadSuccess(JoinResult result) {
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    //SUCCESS
                    if (returnCode == 0) {
                        // The Success event is sent before the notice and update checks, so a join
                        // is counted as successful even when the host then takes over with a
                        // notice or update.
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                AnalysisWrapper.ResultCode.Success);
                        AccountInfo accountInfo = result.getAccount_info();
                        NoticeInfo noticeInfo = result.getNotice_info();
                        UpdateInfo updateInfo = result.getUpdate_info();
                        // A notice takes priority over an update. An update is forwarded when
                        // update_code is 2, or when it is 1 and the user has not cancelled an
                        // update before. For example, code 1 with cancel state true falls through,
                        // and the session is stored as a normal login.
                        if (noticeInfo != null) {
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                            return;
                        } else if (updateInfo != null
                                && (updateInfo.getUpdate_code() == 2 ||
                                (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            // Returning here leaves the session unstored and login unreported, so
                            // the host's UPDATE handling decides what follows.
                            listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                            return;
                        }

                        // The session is stored only after the notice and update checks.
                        // requestLogin, by contrast, stores it before those checks.
                        Stove.setAccountInfo(accountInfo);
                        Stove.setAccessToken(context, result.getAccess_token());
                        Stove.setExpire_time(context,
                                System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
                        if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                            // Same heartbeat rule as the other flows: half of expires_in, skipped
                            // when the heartbeat test flag is set.
                            HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                        }
                        notifyLogin(context, requestId, returnCode, returnMessage, accountInfo);
                        return;
                    }
                    //Already existing ID
                    else if (returnCode == 10124) {
                        // Code 10124 means the ID already exists. The alert offers to log in with
                        // the same credentials instead of joining.
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                AnalysisWrapper.ResultCode.AlreadyExistMemberId);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECEFF9C73C6DAF0CD7C667CF193D146DFFA")));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECE6B17602AA096534C0D495C12C0877DB850A03EC60C88DD38D610A3D60CF668D8")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Calls the six-argument requestLogin, which shows a progress bar
                                // and has no userInfo. That overload handles 10102 with an alert
                                // instead of joining again, so join and login cannot call each
                                // other in a loop.
                                requestLogin(context, requestId, mediaCode, sndId, sndPassword, fbAccountInfoList);

                                dialog.dismiss();
                            }
                        }).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("6423DBB47E722F3AADB3E0C4BD418ECE6B17602AA096534C0D495C12C0877DB8D1505026A9AF131C496479FA1EA21D8B5D2C7E0B18AA8EA3003034CD21138655")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    //BanAccount
                    else if (result.getReturn_code() == 10122) {
                        // Ban during join. The notice is forwarded as the BAN action and nothing
                        // is stored.
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                AnalysisWrapper.ResultCode.MemberIsBan);
                        NoticeInfo noticeInfo = result.getNotice_info();
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                    } else {
                        // Any other code shows the server message with a single dismiss button and
                        // reports ServerError.
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                                AnalysisWrapper.ResultCode.ServerError);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(result.getReturn_message());
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                } else {
                    // A null join result shows a fixed "Network Error" alert, while analytics
                    // record it as ServerError.
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                            AnalysisWrapper.ResultCode.ServerError);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load shows the loader's message in a non-cancelable alert. No login
                // result reaches StoveNotifier from this flow.
                AnalysisWrapper.getInstance().send(
                        context,
                        AnalysisWrapper.FunnalCode.Login.code("10", "03"),
                        AnalysisWrapper.ResultCode.NetworkError);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestRegister
    //==============================================================================================
    protected void requestRegister(final Context context,
                                   final String requestId,
                                   final int reqAccountType,
                                   final int mediaCode,
                                   final String sndId,
                                   final String sndPassword,
                                   final String tabName) {
        // Registers an account through RegisterLoader with the requested account type and media
        // code, passing null as the sixth argument. Analytics use the Main funnel with the
        // caller's tabName and step "34". Unlike the login flows, registration is reported through
        // notifyRegister before any notice or update is considered.
        LoadManager.startLoad(new RegisterLoader(context, reqAccountType, mediaCode, sndId, sndPassword, null, new OnLoadListener<RegisterResult>() {
            @Override
            public void onLoadSuccess(RegisterResult result) {
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    //SUCCESS
                    if (returnCode == 0) {
                        // Success stores the session right away, then persists tokens and
                        // recent-login data itself instead of going through notifyLogin.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                                AnalysisWrapper.ResultCode.Success);
                        AccountInfo accountInfo = result.getAccount_info();
                        // Same storage as login: account info, access token, and an expiry of now
                        // plus expires_in milliseconds.
                        Stove.setAccountInfo(accountInfo);
                        Stove.setAccessToken(context, result.getAccess_token());
                        Stove.setExpire_time(context,
                                System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
                        if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                            HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                        }
                        // Saves the new refresh token for later logins and removes the stored
                        // guest refresh token. Recent-login info is then added whatever the
                        // account type, while notifyLogin adds it only for account type 1.
                        StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
                        StoveFile.removeGuestRefreshToken();
                        // LoginInfo copies type, member id and number, nickname, profile image URL
                        // and game access token from the account. It is the same mapping that
                        // notifyLogin uses.
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setAccountType(accountInfo.getAccount_type());
                        StoveFile.addRecentLoginInfo(accountInfo);
                        loginInfo.setMemberId(accountInfo.getMemberId());
                        loginInfo.setMemberNo(accountInfo.getMember_no());
                        loginInfo.setNickname(accountInfo.getAccount_nickname());
                        loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
                        loginInfo.setGame_access_token(accountInfo.getGame_access_token());
                        StoveToast.showDevToast(context, "Register", returnCode, returnMessage);
                        // The register result reaches StoveNotifier before the notice and update
                        // handling, so the caller has the new account even if the host then shows
                        // a notice or update.
                        StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, loginInfo));
                        StoveToast.showToast(getActivity(), "Success!");
                        NoticeInfo noticeInfo = result.getNotice_info();
                        UpdateInfo updateInfo = result.getUpdate_info();
                        //NoticeAlert
                        if (noticeInfo != null) {
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                        } else if (updateInfo != null) {
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            // Example: update_code 1 with a cancelled update, or any code other
                            // than 1 or 2, skips the UPDATE action and finishes the activity.
                            if (updateInfo.getUpdate_code() == 2 ||
                                    (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                return;
                            }
                            getActivity().finish();
                        } else {
                            getActivity().finish();
                        }
                        return;
                    }
                    //EXSIST ID
                    else if (returnCode == 10124) {
                        // Code 10124 shows an alert for an existing ID. Unlike requestJoin, no
                        // login is offered here, and the alert's only button dismisses it.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                                AnalysisWrapper.ResultCode.AlreadyExistMemberId);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F9499927FDB78AD0F1B453E462619C1FC5EE3268D035FC6C1F5CDF48909578ABCF")));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F9292A75500AF81545BE7F41991D448A7AB2B66FB8676C34F6E3C3BDC834304363")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    //BanAccount
                    else if (result.getReturn_code() == 10122) {
                        // Ban during registration is forwarded to the host as the BAN action.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                                AnalysisWrapper.ResultCode.MemberIsBan);
                        NoticeInfo noticeInfo = result.getNotice_info();
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                    } else {
                        // Other codes show the server message. The dismiss button uses the same
                        // label as the existing-ID alert.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                                AnalysisWrapper.ResultCode.ServerError);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(result.getReturn_message());
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F9292A75500AF81545BE7F41991D448A7AB2B66FB8676C34F6E3C3BDC834304363")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                } else {
                    // A null result shows a fixed session-error alert and records ServerError.
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                            AnalysisWrapper.ResultCode.ServerError);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Session Error. Check Platform Server.");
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load shows the loader's message in a non-cancelable alert. No register
                // result is sent to StoveNotifier on this path.
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Main.code(tabName, "34"),
                        AnalysisWrapper.ResultCode.NetworkError);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestLogin
    //==============================================================================================
    protected void requestLogin(final Context context, final String requestId, final int mediaCode, final String sndId, final String sndPassword, final List<FbAccountInfo> fbAccountInfoList) {
        // The progress bar is shown before the loader starts and is destroyed at the top of each
        // callback, so no branch below leaves it up. The Login funnel uses step "10","02". This
        // overload has no userInfo, so a missing member only produces an alert.
        StoveProgress.createProgressBar(context, false);
        LoadManager.startLoad(new LoginLoader(context, mediaCode, sndId, sndPassword, fbAccountInfoList, new OnLoadListener<LoginResult>() {
            @Override
            public void onLoadSuccess(LoginResult result) {
                // A null result clears the progress bar and records ServerError. No alert and no
                // notification follow.
                if (result == null) {
                    StoveProgress.destroyProgressBar();
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.ServerError);
                    return;
                }
                StoveProgress.destroyProgressBar();
                int returnCode = result.getReturn_code();
                String returnMessage = result.getReturn_message();

                //SUCCESS
                if (returnCode == 0) {
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.Success);
                    // Unlike requestJoin, account, token and expiry are stored before the notice
                    // and update checks. Stove therefore holds the session even when the host
                    // takes over with a notice or update.
                    AccountInfo accountInfo = result.getAccount_info();
                    Stove.setAccountInfo(accountInfo);
                    Stove.setAccessToken(context, result.getAccess_token());
                    Stove.setExpire_time(context,
                            System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
                    NoticeInfo noticeInfo = result.getNotice_info();
                    UpdateInfo updateInfo = result.getUpdate_info();
                    if (noticeInfo != null) {
                        StoveLogger.d(TAG, "NoticeMessage!!");
                        // notice_code 1 becomes the NOTICE action, and any other notice code
                        // becomes BAN with the same JSON payload.
                        if (noticeInfo.getNotice_code() == 1) {
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                        } else {
                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                        }
                        return;
                    } else if (updateInfo != null
                            && (updateInfo.getUpdate_code() == 2 ||
                            (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                        StoveLogger.d(TAG, "UpdateMessage!!");
                        listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                        return;
                    }
                    // The heartbeat interval is updated only on the path that reaches notifyLogin,
                    // not when a notice or update returns early.
                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                    }
                    notifyLogin(context, requestId, returnCode, returnMessage, accountInfo);
                    return;
                }
                //SleepAccount Error
                else if (returnCode == 11239) {
                    // Sleep account. Account info is stored if present, and after a successful
                    // awake the same login runs again with identical arguments, including the
                    // progress bar.
                    AccountInfo accountInfo = result.getAccount_info();
                    if (accountInfo != null) {
                        Stove.setAccountInfo(accountInfo);
                    }
                    StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                        @Override
                        public void onAwake(boolean isSuccess) {
                            if (isSuccess) {
                                requestLogin(context, requestId, mediaCode, sndId, sndPassword, fbAccountInfoList);
                            }
                        }
                    });
                } else if (result.getReturn_code() == 10102) {
                    // Code 10102, member ID does not exist: this overload only shows an alert. The
                    // seven-argument overload can fall back to a join instead.
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.MemberIddoesnotexist);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(S.getString(getActivity(), Presto.getSRes("3FCE4DB704C574EB6109C011FC2E8796683CD6177D500D477132A42DE9EB934748D570D141DDB5173170FB5AB2553117")));
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                //BanAccount
                else if (result.getReturn_code() == 10122) {
                    // Ban is forwarded as BAN with the response's notice info.
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.MemberIsBan);
                    NoticeInfo noticeInfo = result.getNotice_info();
                    listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                } else {
                    // Other codes show the server message and record ServerError.
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.ServerError);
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load records NetworkError, clears the progress bar, and shows the
                // loader's message. Nothing is sent to StoveNotifier.
                AnalysisWrapper.getInstance().send(
                        context,
                        AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                        AnalysisWrapper.ResultCode.NetworkError);
                StoveProgress.destroyProgressBar();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestLogin
    //==============================================================================================
    protected void requestLogin(final Context context, final String requestId, final int mediaCode, final String sndId, final String sndPassword, final UserInfo userInfo, final List<FbAccountInfo> fbAccountInfoList) {
        // Same login flow as the six-argument overload, but without a progress bar, with
        // getActivity() as the analytics context, and with userInfo kept for a join fallback. When
        // the member does not exist and mediaCode is 2 or 9, it creates the account through
        // requestJoin with the same data.
        LoadManager.startLoad(new LoginLoader(context, mediaCode, sndId, sndPassword, fbAccountInfoList, new OnLoadListener<LoginResult>() {
            @Override
            public void onLoadSuccess(LoginResult result) {
                if (result == null) {
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.ServerError);
                    return;
                }
                int returnCode = result.getReturn_code();
                String returnMessage = result.getReturn_message();

                //SUCCESS
                if (returnCode == 0) {
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.Success);
                    // The session is stored before the notice and update checks, as in the other
                    // requestLogin.
                    AccountInfo accountInfo = result.getAccount_info();
                    Stove.setAccountInfo(accountInfo);
                    Stove.setAccessToken(context, result.getAccess_token());
                    Stove.setExpire_time(context,
                            System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
                    NoticeInfo noticeInfo = result.getNotice_info();
                    UpdateInfo updateInfo = result.getUpdate_info();
                    // notice_code 1 becomes NOTICE and any other code becomes BAN. After a notice
                    // or a required update, the method returns before the heartbeat is set and
                    // before notifyLogin runs.
                    if (noticeInfo != null) {
                        StoveLogger.d(TAG, "NoticeMessage!!");
                        if (noticeInfo.getNotice_code() == 1) {
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                        } else {
                            listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                        }
                        return;
                    } else if (updateInfo != null
                            && (updateInfo.getUpdate_code() == 2 ||
                            (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                        StoveLogger.d(TAG, "UpdateMessage!!");
                        listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                        return;
                    }
                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in()) / 2;
                    }
                    notifyLogin(context, requestId, returnCode, returnMessage, accountInfo);
                    return;
                }
                //SleepAccount Error
                else if (returnCode == 11239) {
                    // Sleep account. After a successful awake this overload runs again with
                    // userInfo, so the join fallback is still available on the retry.
                    AccountInfo accountInfo = result.getAccount_info();
                    if (accountInfo != null) {
                        Stove.setAccountInfo(accountInfo);
                    }
                    StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                        @Override
                        public void onAwake(boolean isSuccess) {
                            if (isSuccess) {
                                requestLogin(context, requestId, mediaCode, sndId, sndPassword, userInfo, fbAccountInfoList);
                            }
                        }

                    });
                } else if (returnCode == 10102) {
                    // Code 10102 is recorded as MemberIddoesnotexist before the fallback is
                    // chosen, so a join that follows is counted separately under step "10","03".
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.MemberIddoesnotexist);
                    // For media codes 2 and 9 a missing member leads to requestJoin, which can
                    // itself return to the six-argument login on 10124. Every other media code
                    // only sees the missing-member alert.
                    if (mediaCode == 2 || mediaCode == 9) {
                        requestJoin(context, requestId, mediaCode, sndId, sndPassword, userInfo, fbAccountInfoList);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), Presto.getSRes("3FCE4DB704C574EB6109C011FC2E8796683CD6177D500D477132A42DE9EB934748D570D141DDB5173170FB5AB2553117")));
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
                //BanAccount
                else if (result.getReturn_code() == 10122) {
                    // Ban is forwarded as BAN with the response's notice info.
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.MemberIsBan);
                    NoticeInfo noticeInfo = result.getNotice_info();
                    listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                } else {
                    // Other codes show the server message and record ServerError.
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                            AnalysisWrapper.ResultCode.ServerError);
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load shows the loader's message. There is no progress bar to clear in
                // this overload.
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Login.code("10", "02"),
                        AnalysisWrapper.ResultCode.NetworkError);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestEasyLogin
    //==============================================================================================
    protected void requestEasyLogin(final Context context, final String requestId, String refreshToken, OnLoadListener<AutoLoginResult> listener) {
        // Shows the progress bar and starts AutoLoginLoader with an explicit refresh token. The
        // caller's OnLoadListener receives the result directly, so none of the result handling in
        // this class applies. That parameter shadows the listener field inside this method, and
        // requestId is not passed on.
        StoveProgress.createProgressBar(context, false);
        LoadManager.startLoad(new AutoLoginLoader(context, refreshToken, listener));
    }

    //==============================================================================================
    // requestLogout
    //==============================================================================================
    protected void requestLogout(final Context context, final String requestId, final String tabName) {
        // The progress bar is destroyed at the start of onLoadSuccess and within onLoadFail. The
        // Main funnel uses the caller's tabName with step "52".
        StoveProgress.createProgressBar(context, false);
        LoadManager.startLoad(new LogoutLoader(context, new OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                StoveProgress.destroyProgressBar();
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    //SUCCESS
                    if (result.getReturn_code() == 0) {
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "52"),
                                AnalysisWrapper.ResultCode.Success);

                        if (Stove.getAccountType() == 9) {
                            // The client is built with the Plus API and the "profile" scope.
                            // connect() is asynchronous, so clearing the default account and
                            // disconnecting happen in onConnected after this callback has returned
                            // and the activity has been asked to finish.
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Plus.API)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnectionSuspended(int cause) {
                                            StoveLogger.d(TAG, "onConnectionSuspended " + cause);
                                        }

                                        @Override
                                        public void onConnected(Bundle connectionHint) {
                                            StoveLogger.d(TAG, "onConnected");
                                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                            mGoogleApiClient.disconnect();
                                        }
                                    })
                                    .addScope(new Scope("profile"))
                                    .build();
                            mGoogleApiClient.connect();
                        }

                        // Local logout state is applied through Stove.afterLogout before
                        // StoveNotifier reports the logout, and the host activity then finishes.
                        Stove.afterLogout(context);
                        StoveToast.showDevToast(context, "Logout", returnCode, returnMessage);
                        StoveNotifier.notifyLogout(new LogoutModel(requestId, returnCode, returnMessage));
                        getActivity().finish();
                    }
                    //Server error
                    else {
                        // A non-zero code keeps the user logged in locally and shows the server
                        // message.
                        AnalysisWrapper.getInstance().send(
                                getActivity(),
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "52"),
                                AnalysisWrapper.ResultCode.ServerError);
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

                } else {
                    // A null logout result shows a fixed "Network Error" alert and records
                    // NetworkError.
                    AnalysisWrapper.getInstance().send(
                            getActivity(),
                            AnalysisWrapper.FunnalCode.Main.code(tabName, "52"),
                            AnalysisWrapper.ResultCode.NetworkError);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // The NetworkError event is sent before the progress bar is removed and the
                // loader's message is shown.
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Main.code(tabName, "52"),
                        AnalysisWrapper.ResultCode.NetworkError);
                StoveProgress.destroyProgressBar();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestUnregister
    //==============================================================================================
    protected void requestUnregister(final Context context, final String requestId, final String tabName) {
        StoveProgress.createProgressBar(context, false);
        // Unregisters through UnregisterLoader, passing 0 as the second argument. The Main funnel
        // uses the caller's tabName with step "53". The flow mirrors requestLogout, with the same
        // progress-bar handling and account-type-9 cleanup.
        LoadManager.startLoad(new UnregisterLoader(context, 0, new OnLoadListener<UnregisterResult>() {
            @Override
            public void onLoadSuccess(UnregisterResult result) {
                StoveProgress.destroyProgressBar();
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    //SUCCESS
                    if (result.getReturn_code() == 0) {
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "53"),
                                AnalysisWrapper.ResultCode.Success);

                        // Google
                        if (Stove.getAccountType() == 9) {
                            // Same client setup as in logout. In onConnected this path also calls
                            // revokeAccessAndDisconnect after clearing the default account, and
                            // then calls disconnect.
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Plus.API)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnectionSuspended(int cause) {
                                            StoveLogger.d(TAG, "onConnectionSuspended " + cause);
                                        }

                                        @Override
                                        public void onConnected(Bundle connectionHint) {
                                            StoveLogger.d(TAG, "onConnected");
                                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                                            mGoogleApiClient.disconnect();
                                        }
                                    })
                                    .addScope(new Scope("profile"))
                                    .build();
                            mGoogleApiClient.connect();
                        }

                        // Local state is cleared with the same Stove.afterLogout used for logout,
                        // then the result goes to notifyUnregister and the activity finishes.
                        Stove.afterLogout(context);
                        StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
                        getActivity().finish();
                    }
                    //Server error
                    else {
                        // A non-zero code shows the server message. No local state is cleared.
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.Main.code(tabName, "53"),
                                AnalysisWrapper.ResultCode.ServerError);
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

                } else {
                    // A null result shows a fixed "Network Error" alert and records NetworkError.
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.Main.code(tabName, "53"),
                            AnalysisWrapper.ResultCode.NetworkError);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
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

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A failed load records NetworkError, removes the progress bar, and shows the
                // loader's message.
                AnalysisWrapper.getInstance().send(
                        context,
                        AnalysisWrapper.FunnalCode.Main.code(tabName, "53"),
                        AnalysisWrapper.ResultCode.NetworkError);
                StoveProgress.destroyProgressBar();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));
    }

    //==============================================================================================
    // requestFindPassword
    //==============================================================================================
    protected void requestFindPassword(final Context context, final String webId, OnLoadListener<BaseResult> listener) {
        // Shows the progress bar on getActivity() rather than on the context argument, then starts
        // FindPasswordLoader for webId. The caller's listener, which shadows the field, receives
        // the BaseResult.
        StoveProgress.createProgressBar(getActivity(), false);
        LoadManager.startLoad(new FindPasswordLoader(context, webId, listener));
    }

    //==============================================================================================
    // requestSwitchProfile
    //==============================================================================================
    protected void requestSwitchProfile(final Context context, final int webAccNo, OnLoadListener<SwitchProfileResult> listener) {
        // Same pattern for a profile switch: a progress bar on getActivity(), then
        // SwitchProfileLoader with webAccNo. The result goes to the caller's listener.
        StoveProgress.createProgressBar(getActivity(), false);
        LoadManager.startLoad(new SwitchProfileLoader(context, webAccNo, listener));
    }

    //==============================================================================================
    // NotifyLogin
    //==============================================================================================
    protected void notifyLogin(final Context context, final String requestId, final int returnCode, final String returnMessage, AccountInfo accountInfo) {
        // Shared by the login flows. A null account reports only the code and message and leaves
        // the activity open, as on a failed auto-login load. A non-null account persists the
        // tokens, reports a LoginInfo, and finishes the activity.
        if (accountInfo == null) {
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
        } else {
            // The refresh token is saved for every account type before branching by type.
            StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accountInfo.getAccount_type());

            // Account type 1 is added to the recent-login list and type 0 has its refresh token
            // stored as the guest token. Any other type, such as 9, gets neither.
            if (accountInfo.getAccount_type() == 1) {
                StoveFile.addRecentLoginInfo(accountInfo);
            } else if (accountInfo.getAccount_type() == 0) {
                StoveFile.setGuestRefreshToken(accountInfo.getRefresh_token());
            }

            // LoginInfo is filled with the same fields that requestRegister copies.
            loginInfo.setMemberId(accountInfo.getMemberId());
            loginInfo.setMemberNo(accountInfo.getMember_no());
            loginInfo.setNickname(accountInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accountInfo.getGame_access_token());
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage, loginInfo));
            // The host activity finishes only on this path, after StoveNotifier has received the
            // result.
            getActivity().finish();
        }
    }

    //==============================================================================================
    // isNowLandscape
    //==============================================================================================
    protected boolean isNowLandscape() {
        // Compares the default display's current pixel dimensions. A square display counts as
        // portrait, because equal width and height do not satisfy the greater-than test.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels > outMetrics.heightPixels ? true : false;
    }

    //==============================================================================================
    // setHomeBaseLayout
    //==============================================================================================
    protected void setHomeBaseLayout(ViewGroup parent) {
        // Sizes parent as a square based on the shorter screen side. In landscape, a height of
        // 1080 gives (int)(1080 - 118.8) = 961, and in portrait a width of 720 gives (int)(720 -
        // 79.2) = 640. The int cast truncates.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = 0, height = 0;

        // Square sized to 89% of the shorter screen side
        if (isNowLandscape()) {
            height = (int) (outMetrics.heightPixels - (outMetrics.heightPixels * 0.11));
            width = height;
        } else {
            width = (int) (outMetrics.widthPixels - (outMetrics.widthPixels * 0.11));
            height = width;
        }
        StoveLogger.d(TAG, "ViewWidth = " + width + " ViewHeight = " + height);
        // LinearLayout.LayoutParams fit a parent whose own container is a LinearLayout.
        // setHomeLayoutSize uses centered FrameLayout parameters instead.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        parent.setLayoutParams(lp);
    }

    //==============================================================================================
    // setHomeLayoutSize
    //==============================================================================================
    protected void setHomeLayoutSize(RelativeLayout parent) {
        // Computes the same square as setHomeBaseLayout. isNowLandscape reads the metrics again,
        // so both calls see the same display.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = 0, height = 0;

        if (isNowLandscape()) {
            height = (int) (outMetrics.heightPixels - (outMetrics.heightPixels * 0.11));
            width = height;
        } else {
            width = (int) (outMetrics.widthPixels - (outMetrics.widthPixels * 0.11));
            height = width;
        }
        // Centers the square inside a FrameLayout container. Gravity.CENTER takes effect only when
        // the parent's own container is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        parent.setLayoutParams(lp);
    }

    //==============================================================================================
    // goToFirstMenu
    //==============================================================================================
    protected void goToFirstMenu() {
        // Does nothing when the back stack is empty. Otherwise one pop is queued per entry, and
        // the menu container, found by resource name through S.getIdsId, is replaced with the
        // first fragment in the activity's fragment list.
        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            // Each popBackStack call queues the removal of one entry. Together they clear every
            // entry counted above, and they run later on the main thread.
            for (int i = 0; i < backStackCount; i++) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            // The pops are only queued at this point, so this list reflects the fragments before
            // the pops execute. Index 0 is whatever the support FragmentManager lists first.
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            getActivity().getSupportFragmentManager().beginTransaction().replace(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), fragmentList.get(0)).commit();
        }
    }

    /**
     * Queues one pop per back-stack entry without adding any replacement. The fragment shown
     * afterwards is whatever the bottom of the stack restores.
     */
    protected void removeBeforeFragments() {
        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            for (int i = 0; i < backStackCount; i++) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getActivity() returns null once the fragment is detached, so the check makes a late call do
     * nothing instead of throwing.
     */
    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels pending loads through LoadManager and removes any progress bar before the
        // fragment is destroyed. The load callbacks above depend on getActivity() and the host
        // listener.
        LoadManager.cancel();
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
