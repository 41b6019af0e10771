/*
 * Routes numbered SDK API calls from the game to private handlers and reports each outcome
 * asynchronously through StoveNotifier, alongside AnalysisWrapper funnel events and developer
 * toasts. Most handlers follow one pattern: check Stove.isInitialize, then a login check, then
 * validate the JSON params, then refresh the access token if it is no longer valid, and finally
 * run a loader through LoadManager whose listener maps return codes to notifications. Session
 * state lives in the static Stove class and the StoveShare preferences rather than in this object.
 * initialize must succeed before login, and setCharacter sets the login flag that push, purchase,
 * subscription and launchUI calls require.
 */
package com.fenvozo.stovesdkcore.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bishopsoft.Presto.SDK.Presto;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.fenvozo.messenger.listener.MessengerListener;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.manager.GameListInfoManager;
import com.fenvozo.messenger.model.MessageAlert;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveAPI;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.gcm.GCMRegister;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.tstore.CommandBuilder;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.AutoLoginLoader;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AnalysisModel;
import com.fenvozo.stovesdkcore.models.AnalysisUnCaughtEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.service.LoggerService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a receiver, a sign-in client and a crash handler; everything else a handler needs is
 * read from Stove, StoveShare, StoveConfig and OnlineSetting, so two instances act on the same
 * session.
 */
public class StoveCore {
	public final static String TAG = "StoveCore";

	/**
	 * Static, so the registered state is shared by every StoveCore in the process;
	 * registerPalmpleReceiver and unregisterPalmpleReceiver both consult it before touching the
	 * receiver.
	 */
	private static boolean isRegisterReceiver = false;
	/**
	 * Static guard that keeps the need-permission dialog to one copy; checkPermission can ask for
	 * it up to four times in one pass, and only the dialog's negative button sets it back to
	 * false.
	 */
	private static boolean isShowNeedPermDlg = false;
	
	/**
	 * Rebuilt on each logout or unregister for account type 9; kept in a field so the anonymous
	 * onConnected callback can reach the same client it was built for.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set to a StoveUncaughtExceptionHandler only when the initialize loader returns code 0, and
	 * set back to null in destroy.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	
	/**
	 * Stays null when the no-argument constructor is used; registerPalmpleReceiver and
	 * unregisterPalmpleReceiver then do nothing, and the broadcasts sent by displayPalmpleUI are
	 * not received through this class.
	 */
	private BroadcastReceiver palmpleReceiver = null;
	
	public StoveCore() {}

	public StoveCore(BroadcastReceiver pReceiver) {
		palmpleReceiver = pReceiver;
	}
	
	/**
	 * Registration goes to StoveNotifier through a static call, so the observer is not tied to
	 * this StoveCore instance and receives the notify calls made from every handler here.
	 */
	public void addStoveObserver(StoveNotifier.StoveObserver observer) {
		StoveNotifier.addStoveObserver(observer);
	}
	
	public void addStoveMessengerObserver(StoveNotifier.StoveMessengerObserver observer) {
		StoveNotifier.addStoveMessengerObserver(observer);
	}

	/**
	 * Checks whether the launching intent came from a push notification and, if so, logs funnel
	 * Main 11/00 as success; it does not initialize or log in.
	 */
	public void onCreate(Activity activity) {
		// get notification data
		if (activity.getIntent() != null) {
			String result = activity.getIntent().getStringExtra("push_id");

			if (result != null) {

				// The "push_id" extra is a decimal string; for example "42" parses to 42 and is
				// logged, while "-1" parses to -1 and is ignored by the check below.
				long result_long = Long.valueOf(result).longValue();

				if (result_long > -1) {
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("11", "00"), AnalysisWrapper.ResultCode.Success);
				}
			}
		}
	}
	
	/**
	 * Answers from local storage only: true whenever a refresh token is stored, with no server
	 * call, so a token the server has since revoked still yields true until a failed auto login
	 * removes it.
	 */
	public boolean getAutoLoginStatus(Context context) {
		if (StoveUtils.isNull(StoveShare.getLoginRefreshToken(context))) {
			// 무조건 로그인창 화면인 경우
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Shows a non-cancelable alert whose message comes from a string resource located through
	 * S.getStringId, formatted with the app label; failures while building or showing the dialog
	 * are swallowed.
	 */
	private void showNeedPermissionDialog(Context context) {
		if (isShowNeedPermDlg == false) {
			isShowNeedPermDlg = true;
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(S.getStringId(context, Presto.getSRes("E903FBDFCC8082478C7F404F4340875C88C848CB61D582D19B53D8C166049B10")),
						StoveUtils.getAppLabel(context)));
				builder.setNegativeButton(Presto.getNSRes("1FCEB86A49260B013F87EF46F2FBB3D1"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing the flag here is what lets a later checkPermission call show
						// the dialog again.
						isShowNeedPermDlg = false;
					}
				});
				// Not cancelable, so the back key cannot dismiss it without resetting
				// isShowNeedPermDlg.
				builder.setCancelable(false);
				builder.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Checks storage, contacts, microphone and phone-state permissions and requests, in one system
	 * prompt, those that are missing and for which Android reports a rationale; it returns false
	 * only when such a request was made. For example, if contacts is missing with a rationale and
	 * storage is missing without one, the dialog appears, only READ_CONTACTS is requested, and the
	 * result is false.
	 */
	public boolean checkPermission(Activity activity, int requestId) {

		boolean retValue = true;

		ArrayList<String> listNotPerms = new ArrayList<String>();

		// External Storage 접근 권한 확인
		int hasPermExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasPermExternalStorage != PackageManager.PERMISSION_GRANTED) {
			// Android returns false from shouldShowRequestPermissionRationale both before the
			// first request and after the user chose not to be asked again, so in either case this
			// permission is not requested and only the dialog is shown.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
				StoveLogger.i(TAG, "ExternalStorage RequestPermissionRationale false.");
				showNeedPermissionDialog(activity);
			} else {
				listNotPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}

		// Contacts 접근 권한 확인
		int hasPermContacts = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
		if (hasPermContacts != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) == false) {
				StoveLogger.i(TAG, "Contacts RequestPermissionRationale false.");
				showNeedPermissionDialog(activity);
			} else {
				listNotPerms.add(Manifest.permission.READ_CONTACTS);
			}
		}

		// Microphone 접근 권한 확인
		int hasPermRecordAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
		if (hasPermRecordAudio != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) == false) {
				StoveLogger.i(TAG, "RecordAudio RequestPermissionRationale false.");
				showNeedPermissionDialog(activity);
			} else {
				listNotPerms.add(Manifest.permission.RECORD_AUDIO);
			}
		}

		// Phone State 정보 접근 권한 확인
		int hasPermPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
		if (hasPermPhoneState != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE) == false) {
				StoveLogger.i(TAG, "PhoneState RequestPermissionRationale false.");
				showNeedPermissionDialog(activity);
			} else {
				listNotPerms.add(Manifest.permission.READ_PHONE_STATE);
			}
		}

		// 미부여된 권한 요청
		if (listNotPerms.size() > 0) {
			// The grant result is delivered to the activity's onRequestPermissionsResult with
			// requestId as the request code; this method does not wait for it.
			ActivityCompat.requestPermissions(activity, listNotPerms.toArray(new String[listNotPerms.size()]), requestId);
			retValue = false;
		}

		return retValue;
	}
	
	
	/**
	 * Uses the caller's request id instead of generating one, so the notification for this call
	 * echoes that id. An apiNumber with no matching case does nothing and sends no notification;
	 * the case list must be kept identical to the other invoke overload.
	 */
	public void invoke(Context context, int apiNumber, JSONObject params, String requestId) {
		String id = requestId;
		StoveLogger.i(TAG, "invoke_"+ apiNumber +"/requestId_"+ id);
		switch (apiNumber) {
		case StoveAPI.STOVE_API_INITIALIZE:
			initialize(context, id, params);
			break;
		case StoveAPI.STOVE_API_LOGIN:
			autoLogin(context, id);
			break;
		case StoveAPI.STOVE_API_LOGOUT:
			palmpleLogout(context, id);
			break;
		case StoveAPI.STOVE_API_UNREGISTER:
			palmpleUnregister(context, id);
			break;
		case StoveAPI.STOVE_API_LAUNCHUI:
			launchUI(context, id, params);
			break;
		case StoveAPI.STOVE_API_PURCHASE:
			purchase(context, id, params);
			break;
		case StoveAPI.STOVE_API_CONFIGINFO:
			configInfo(context, id);
			break;
		case StoveAPI.STOVE_API_SET_CHARACTER:
			setCharacter(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_PUSHINFO:
			getPushInfo(context, id);
			break;
		case StoveAPI.STOVE_API_SET_PUSHINFO:
			setPushInfo(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_GAMEACCESSTOKEN:
			getGameAccessToken(context, id);
			break;
		case StoveAPI.STOVE_API_CANCEL_SUBSCRIBE:
			cancelSubscribe(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_SUBSCRIBE:
			historySubscribe(context, id, params);
			break;
			
		case StoveAPI.STOVE_API_SHOW_QUICKMENU:
			showQuickMenu(context, id);
			break;
		case StoveAPI.STOVE_API_HIDE_QUICKMENU:
			hideQuickMenu(context, id);
			break;
			
		case StoveAPI.STOVE_API_MESSENGER:
			// With the messenger flag off, the 39002 error is reported through notifyWebGameNotice
			// as serialized BaseResult JSON rather than through a messenger-specific notifier.
			if (StoveConfig.STOVE_FLAG_MESSENGER_USE)
				MessengerBridge.getInstance().sendJsonToMessage(context, id, params);
			else {
				BaseResult result = new BaseResult(apiNumber, id, 39002, "Invalid Param");
				StoveToast.showDevToast(context, "Disable messenger", 39002, "Disable messenger.");
				StoveNotifier.notifyWebGameNotice(StoveGson.gson.toJson(result));
			}
			break;
		case StoveAPI.STOVE_API_ANALYSIS:
			sendAnalysis(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_ITEMLIST:
			getMarketItemList(context, id);
			break;
		case StoveAPI.STOVE_API_GUEST_LOGIN:
			geustLogin(context, id);
			break;
		case StoveAPI.STOVE_API_STOP:
			stop(context, id);
            break;
		case StoveAPI.STOVE_API_START:
			start(context, id);
	        break;
		case StoveAPI.STOVE_API_RESUME:
			resume(context, id);
			break;	
	    case StoveAPI.STOVE_API_PAUSE:
			pause(context, id);
			break;
		case StoveAPI.STOVE_API_DESTROY:
			destroy(context, id);
			break;
			
		case StoveAPI.STOVE_API_SEND_ANALYSIS_LOG:
			// Flushes queued analysis logs first and then notifies, so the notification follows
			// the send request rather than its completion.
			LoggerService.getInstance(context).send();
			StoveNotifier.notifySendAnalysisLog(context, id);
			break;
		}
	}

	/**
	 * Passes null params; initialize skips quick-menu setup when params are null and the lifecycle
	 * cases do not read params at all.
	 */
	public String invoke(Context context, int apiNumber) {
		return invoke(context, apiNumber, null);
	}

	/**
	 * Generates a fresh id with Packet.nextID and returns it right away, so the caller can match
	 * it against the request_id carried by the asynchronous StoveNotifier callback.
	 */
	public String invoke(Context context, int apiNumber, JSONObject params) {
		String id = Packet.nextID();
		StoveLogger.i(TAG, "invoke_"+ apiNumber +"/requestId_"+ id);
		switch (apiNumber) {
		case StoveAPI.STOVE_API_INITIALIZE:
			initialize(context, id, params);
			break;
		case StoveAPI.STOVE_API_LOGIN:
			autoLogin(context, id);
			break;
		case StoveAPI.STOVE_API_LOGOUT:
			palmpleLogout(context, id);
			break;
		case StoveAPI.STOVE_API_UNREGISTER:
			palmpleUnregister(context, id);
			break;
		case StoveAPI.STOVE_API_LAUNCHUI:
			launchUI(context, id, params);
			break;
		case StoveAPI.STOVE_API_PURCHASE:
			purchase(context, id, params);
			break;
		case StoveAPI.STOVE_API_CONFIGINFO:
			configInfo(context, id);
			break;
		case StoveAPI.STOVE_API_SET_CHARACTER:
			setCharacter(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_PUSHINFO:
			getPushInfo(context, id);
			break;
		case StoveAPI.STOVE_API_SET_PUSHINFO:
			setPushInfo(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_GAMEACCESSTOKEN:
			getGameAccessToken(context, id);
			break;
		case StoveAPI.STOVE_API_CANCEL_SUBSCRIBE:
			cancelSubscribe(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_SUBSCRIBE:
			historySubscribe(context, id, params);
			break;
			
		case StoveAPI.STOVE_API_SHOW_QUICKMENU:
			showQuickMenu(context, id);
			break;
		case StoveAPI.STOVE_API_HIDE_QUICKMENU:
			hideQuickMenu(context, id);
			break;
			
		case StoveAPI.STOVE_API_MESSENGER:
			if (StoveConfig.STOVE_FLAG_MESSENGER_USE)
				MessengerBridge.getInstance().sendJsonToMessage(context, id, params);
			else {
				BaseResult result = new BaseResult(apiNumber, id, 39002, "Invalid Param");
				StoveToast.showDevToast(context, "Disable messenger", 39002, "Disable messenger.");
				StoveNotifier.notifyWebGameNotice(StoveGson.gson.toJson(result));
			}
			break;
		case StoveAPI.STOVE_API_ANALYSIS:
			sendAnalysis(context, id, params);
			break;
		case StoveAPI.STOVE_API_GET_ITEMLIST:
			getMarketItemList(context, id);
			break;
		case StoveAPI.STOVE_API_GUEST_LOGIN:
			geustLogin(context, id);
			break;
		case StoveAPI.STOVE_API_STOP:
			stop(context, id);
            break;
		case StoveAPI.STOVE_API_START:
			start(context, id);
	        break;
		case StoveAPI.STOVE_API_RESUME:
			resume(context, id);
			break;	
	    case StoveAPI.STOVE_API_PAUSE:
			pause(context, id);
			break;
		case StoveAPI.STOVE_API_DESTROY:
			destroy(context, id);
			break;
		case StoveAPI.STOVE_API_SEND_ANALYSIS_LOG:
			LoggerService.getInstance(context).send();
			StoveNotifier.notifySendAnalysisLog(context, id);
			break;			
		}
		
		return id;
	}
	
	/**
	 * Only failures produce a StoveNotifier.notifyAnalysis call; a successful send reports nothing
	 * back. When return_code is absent, "000" is sent as the result code, and exceptions from the
	 * send are only logged.
	 */
	private void sendAnalysis(Context context, String id, JSONObject jsonObj) {
		if (!Stove.isInitialize()) {
			StoveNotifier.notifyAnalysis(new AnalysisModel(id, -1, "No Initialized."));
		} else if (jsonObj != null) {
			if (jsonObj.has("funnel_code")) {
				if (jsonObj.has("return_code")) {
					try {
						AnalysisWrapper.getInstance().send(context,
								jsonObj.optString("funnel_code"),
								jsonObj.optString("return_code"));
					} catch (Exception e) {
						StoveLogger.e(TAG, e.toString());
					}
				} else {
					try {
						AnalysisWrapper.getInstance().send(context,
								jsonObj.optString("funnel_code"), "000");
					} catch (Exception e) {
						StoveLogger.e(TAG, e.toString());
					}
				}

			} else {
				StoveNotifier.notifyAnalysis(new AnalysisModel(id, -1, "please input funnel_code."));
			}
		} else {
			StoveNotifier.notifyAnalysis(new AnalysisModel(id, -1, "please input funnel_code"));
		}

	}

	/**
	 * Funnel steps for this API are Main 04/00 on entry, 04/01 for the init check, 04/02 for the
	 * login check and 04/03 in the loader. Login is judged by Stove.isLogin, which setCharacter
	 * sets, so a session with a member number but no character set yields 39006.
	 */
	private void getPushInfo(Context context, String id) {
		AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "00"),
				AnalysisWrapper.ResultCode.Success);

		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
			StoveNotifier.notifyGetPush(new GetPushModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "01"),
					AnalysisWrapper.ResultCode.Success);

			if (!Stove.isLogin()) {
				StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
				StoveNotifier.notifyGetPush(new GetPushModel(id, 39006, "No Logged in"));
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
			} else {

				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "02"),
						AnalysisWrapper.ResultCode.Success);

				// An expired token is refreshed first and the load runs only if the refresh
				// returns code 0 with a non-empty token; any other refresh outcome becomes error
				// 40000.
				if (Stove.isValidAccessToken(context)) {
					getPushInternalLoad(context, id);
				} else {
					// refresh
					refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, final String access_token) {
							if ((code == 0) && !StoveUtils.isNull(access_token)) {
								getPushInternalLoad(context, id);
							} else {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("04", "02"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(context, "getPushInfo",
										40000, "Session Error. Check Platform Server.");
								StoveNotifier.notifyGetPush(new GetPushModel(id, 
										40000, "Session Error. Check Platform Server."));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Codes 11236 and 90001 from the server start a token refresh and, on success, call this
	 * method again with the same id; each further 11236 or 90001 starts another round, with no
	 * counter in this code. Code 0 reports is_active from the result, any other code is passed
	 * through as-is, and a null result becomes 40000.
	 */
	private void getPushInternalLoad(Context context, String id) {
		LoadManager.startLoad(new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
			@Override
			public void onLoadSuccess(GetPushResult result) {
				if (result != null) {
					int code = result.getReturn_code();
					String message = result.getReturn_message();
					if (code == 0) {
						AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "03"),
								AnalysisWrapper.ResultCode.Success);
						StoveToast.showDevToast(context, "GetPushState", code, message);
						StoveNotifier.notifyGetPush(new GetPushModel(id, code, message, result.isIs_active()));
					} else if (code == 11236
							|| code == 90001) {
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									getPushInternalLoad(context, id);
								} else {
									AnalysisWrapper.getInstance().send(context,
											AnalysisWrapper.FunnalCode.Main.code("04", "03"),
											AnalysisWrapper.ResultCode.RefreshTokenServerError);
									StoveToast.showDevToast(context, "getPushInfo",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyGetPush(new GetPushModel(id, 
											40000, "Session Error. Check Platform Server."));
								}
							}
						});
					} else {
						AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "03"),
								AnalysisWrapper.ResultCode.ServerError);
						StoveToast.showDevToast(context, "GetPushState", code, message);
						StoveNotifier.notifyGetPush(new GetPushModel(id, code, message));
					}
				} else {
					AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "03"),
							AnalysisWrapper.ResultCode.ServerError);
					StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
					StoveNotifier.notifyGetPush(new GetPushModel(id, 40000, "Session Error. Check Platform Server."));
				}
			}

			@Override
			public void onLoadFail(int code, String message) {
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("04", "03"),
						AnalysisWrapper.ResultCode.NetworkError);
				StoveToast.showDevToast(context, "GetPushState", code, message);
				StoveNotifier.notifyGetPush(new GetPushModel(id, code, message));
			}
		}));
	}

	/**
	 * Requires a non-empty params object that contains "is_active"; an empty object yields 39002
	 * "Invalid Param" and a missing key yields 39002 "is_active not exist.". Funnel steps use Main
	 * 03 in the same order as getPushInfo.
	 */
	private void setPushInfo(Context context, String id, JSONObject jsonObj) {

		AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "00"),
				AnalysisWrapper.ResultCode.Success);

		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
			StoveNotifier.notifySetPush(new SetPushModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "01"),
					AnalysisWrapper.ResultCode.Success);

			if (!Stove.isLogin()) {
				StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
				StoveNotifier.notifySetPush(new SetPushModel(id, 39006, "No Logged in"));
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
			} else {
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "02"),
						AnalysisWrapper.ResultCode.Success);

				if (jsonObj.length() > 0) {
					if (jsonObj.has("is_active")) {

						if (Stove.isValidAccessToken(context)) {
							setPushInternalLoad(context, id, jsonObj);
						} else {
							refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
								@Override
								public void onComplete(int code, String message, final String access_token) {
									if ((code == 0)
											&& !StoveUtils.isNull(access_token)) {
										setPushInternalLoad(context, id, jsonObj);
									} else {
										AnalysisWrapper.getInstance().send(context,
												AnalysisWrapper.FunnalCode.Main.code("03", "02"),
												AnalysisWrapper.ResultCode.RefreshTokenServerError);
										StoveToast.showDevToast(context, "setPushInfo",
												40000,
												"Session Error. Check Platform Server.");
										StoveNotifier.notifySetPush(new SetPushModel(id, 
												40000,
												"Session Error. Check Platform Server."));
									}
								}
							});
						}
					} else {
						AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "03"),
								AnalysisWrapper.ResultCode.InvalidParams);
						StoveToast.showDevToast(context, "SetPushState", 39002,
								"Invalid Param");
						StoveNotifier.notifySetPush(new SetPushModel(id, 39002,
								"is_active not exist."));
					}
				} else {
					AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "03"),
							AnalysisWrapper.ResultCode.InvalidParams);
					StoveToast.showDevToast(context, "SetPushState", 39002,
							"Invalid Param");
					StoveNotifier.notifySetPush(new SetPushModel(id, 39002,
							"Invalid Param"));
				}
			}
		}
	}

	private void setPushInternalLoad(Context context, String id, JSONObject jsonObj) {
		// org.json optBoolean accepts a boolean or the strings "true"/"false"; any other value
		// under is_active is sent as false.
		LoadManager.startLoad(new SetPushLoader(context, jsonObj.optBoolean("is_active"),
				new LoadTask.OnLoadListener<SetPushResult>() {
					@Override
					public void onLoadSuccess(SetPushResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("03", "03"),
										AnalysisWrapper.ResultCode.Success);
								StoveToast.showDevToast(context, "SetPushState", code, message);
								StoveNotifier.notifySetPush(new SetPushModel(id, code, message));
							} else if (code == 11236
									|| code == 90001) {
								refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
									@Override
									public void onComplete(int code, String message, final String access_token) {
										if ((code == 0)
												&& !StoveUtils.isNull(access_token)) {
											setPushInternalLoad(context, id, jsonObj);
										} else {
											AnalysisWrapper.getInstance().send(context,
													AnalysisWrapper.FunnalCode.Main.code("03", "03"),
													AnalysisWrapper.ResultCode.RefreshTokenServerError);
											StoveToast.showDevToast(context, "setPushInfo",
													40000,
													"Session Error. Check Platform Server.");
											StoveNotifier.notifySetPush(new SetPushModel(id,
													40000,
													"Session Error. Check Platform Server."));
										}
									}
								});
							} else {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("03", "03"),
										AnalysisWrapper.ResultCode.ServerError);
								StoveToast.showDevToast(context, "SetPushState", code, message);
								StoveNotifier.notifySetPush(new SetPushModel(id, code, message));
							}
						} else {
							AnalysisWrapper.getInstance().send(context,
									AnalysisWrapper.FunnalCode.Main.code("03", "03"),
									AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(context, "SetPushState", 40000,
									"Session Error. Check Platform Server.");
							StoveNotifier.notifySetPush(new SetPushModel(id, 40000,
									"Session Error. Check Platform Server."));
						}
					}

					@Override
					public void onLoadFail(int code, String message) {
						AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("03", "03"),
								AnalysisWrapper.ResultCode.NetworkError);
						StoveToast.showDevToast(context, "SetPushState", code, message);
						StoveNotifier.notifySetPush(new SetPushModel(id, code, message));
					}
				}));
	}

	/**
	 * Unlike the push APIs, login here is judged by Stove.getMemberNo() >= 0, so the list can be
	 * fetched after login even before setCharacter. No funnel events are sent, and every
	 * notification carries ob_type 15.
	 */
	private void getMarketItemList(Context context, String id) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "getMarketItemList", 39005,
					"No Initialized");
			StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, id,
					39005, "No Initialized"));
		} else if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "getMarketItemList", 39006,
					"No Logged in");
			StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, id,
					39006, "No Logged in"));
		} else {
			if (Stove.isValidAccessToken(context)) {
				getMarketItemListInternal(context, id);
			} else {
				refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

					@Override
					public void onComplete(int code, String message, String access_token) {
						if (code == 0 && !StoveUtils.isNull(access_token)) {
							getMarketItemListInternal(context, id);
						} else {
							StoveToast.showDevToast(context, "getMarketItemList", 40000,
									"Session Error. Check Platform Server.");
							StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(
									15, id, 40000,
									"Session Error. Check Platform Server."));
						}
					}
				});
			}
		}
	}

	/**
	 * On code 0 the server result object itself is stamped with this request id and ob_type 15
	 * before being forwarded, so the caller can match it. Every nonzero code, not just 11236 or
	 * 90001, triggers a refresh and retry, and a null result is reported as 39001 "Network Error".
	 */
	private void getMarketItemListInternal(Context context, String id) {
		LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
			@Override
			public void onLoadSuccess(GetMarketGameListResult result) {
				if (result != null) {
					int code = result.getReturn_code();
					if (code == 0) {
						result.setRequest_id(id);
						result.setOb_type(15);
						StoveNotifier.notifyMarketGameList(result);
					} else if (code == 11236
							|| code == 90001) {
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									getMarketItemListInternal(context, id);
								} else {
									StoveToast.showDevToast(context, "getMarketItemList",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(
											15, id, 40000,
											"Session Error. Check Platform Server."));
								}
							}
						});
					} else {
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									getMarketItemListInternal(context, id);
								} else {
									StoveToast.showDevToast(context, "getMarketItemList",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(
											15, id, 40000,
											"Session Error. Check Platform Server."));
								}
							}
						});
					}
				} else {
					StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
					StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
							id, 39001, "Network Error"));
				}
			}

			@Override
			public void onLoadFail(int code, String message) {
				StoveToast.showDevToast(context, "getMarketItemList", code, message);
				StoveNotifier.notifyMarketGameList(
						new GetMarketGameListResult(15, id, code, message));
			}
		}));
	}

	/**
	 * Funnel steps use Main 00: 00 on entry, 01 for init, 02 for login and 03 for the loader and
	 * refresh outcome. Login is judged by getMemberNo() < 0, not isLogin.
	 */
	private void getGameAccessToken(Context context, String id) {
		AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("00", "00"),
				AnalysisWrapper.ResultCode.Success);

		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "GameAccessToken", 39005,
					"No Initialized");
			StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id,
					39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("00", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("00", "01"),
					AnalysisWrapper.ResultCode.Success);

			if (Stove.getMemberNo() < 0) {
				StoveToast.showDevToast(context, "GameAccessToken", 39006,
						"No Logged in");
				StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id,
						39006, "No Logged in"));
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("00", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
			} else {
				AnalysisWrapper.getInstance().send(context, AnalysisWrapper.FunnalCode.Main.code("00", "02"),
						AnalysisWrapper.ResultCode.Success);

				if (Stove.isValidAccessToken(context)) {
					getGameAccessTokenInternal(context, id);
				} else {
					// refresh
					refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, final String access_token) {
							if ((code == 0) && !StoveUtils.isNull(access_token)) {
								getGameAccessTokenInternal(context, id);
							} else {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("00", "03"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(context, "GetGameAccessToken",
										40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id, 
										40000, "Session Error. Check Platform Server."));
							}
						}
					});
				}

			}
		}
	}

	/**
	 * Code 0 forwards game_access_token from the result in the GameAccessTokenModel; 11236 or
	 * 90001 refresh and re-enter this method; other codes are passed through, a null result
	 * becomes 40000, and a load failure keeps the loader's code and message.
	 */
	private void getGameAccessTokenInternal(Context context, String id) {
		LoadManager.startLoad(
				new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
					@Override
					public void onLoadSuccess(GameAccessTokenResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("00", "03"),
										AnalysisWrapper.ResultCode.Success);
								StoveToast.showDevToast(context, "GameAccessToken", code, message);
								StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id, code, message,
										result.getGame_access_token()));
							} else if (code == 11236
									|| code == 90001) {
								refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

									@Override
									public void onComplete(int code, String message, final String access_token) {
										if ((code == 0)
												&& !StoveUtils.isNull(access_token)) {
											getGameAccessTokenInternal(context, id);
										} else {
											AnalysisWrapper.getInstance().send(context,
													AnalysisWrapper.FunnalCode.Main.code("00", "03"),
													AnalysisWrapper.ResultCode.RefreshTokenServerError);
											StoveToast.showDevToast(context, "GetGameAccessToken",
													40000,
													"Session Error. Check Platform Server.");
											StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id,
													40000,
													"Session Error. Check Platform Server."));
										}
									}
								});

							} else {
								AnalysisWrapper.getInstance().send(context,
										AnalysisWrapper.FunnalCode.Main.code("00", "03"),
										AnalysisWrapper.ResultCode.ServerError);
								StoveToast.showDevToast(context, "GameAccessToken", code, message);
								StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id, code, message));
							}
						} else {
							AnalysisWrapper.getInstance().send(context,
									AnalysisWrapper.FunnalCode.Main.code("00", "03"),
									AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(context, "GameAccessToken",
									40000, "Session Error. Check Platform Server.");
							StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id,
									40000, "Session Error. Check Platform Server."));
						}
					}

					@Override
					public void onLoadFail(int code, String message) {
						AnalysisWrapper.getInstance().send(context,
								AnalysisWrapper.FunnalCode.Main.code("00", "03"),
								AnalysisWrapper.ResultCode.NetworkError);
						StoveToast.showDevToast(context, "GameAccessToken", code, message);
						StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(id, code, message));
					}
				}));
	}

	
	/**
	 * Only shows a short toast; no notification is sent, so a caller waiting on this request id
	 * receives nothing.
	 */
	private void showQuickMenu(Context activity, String id) {		
		Toast.makeText(activity, "This API is deprecated.", Toast.LENGTH_SHORT).show();
	}

	private void hideQuickMenu(Context activity, String id) {	
		Toast.makeText(activity, "This API is deprecated.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when the app manifest carries a non-empty "com.facebook.sdk.ApplicationId"
	 * meta-data entry; a missing package name or missing meta-data both give false.
	 */
	private boolean checkFacebookAppId(Context activity) {
		boolean bFacebookAppid = false;
		try {

			ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// metaData is null when the manifest declares no meta-data at all
			String appId = bundle != null ? bundle.getString("com.facebook.sdk.ApplicationId") : null;
			if (StoveUtils.isNull(appId))
				bFacebookAppid = false;
			else
				bFacebookAppid = true;
		} catch (PackageManager.NameNotFoundException e) {
			bFacebookAppid = false;
		}
		return bFacebookAppid;
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure: Facebook app id (39010),
	 * GCM registration if no id is stored, already initialized (39007), network (39001), online
	 * settings, then the server InitializeLoader. Each step records an Initialize funnel code from
	 * 00 to 05.
	 */
	private void initialize(final Context activity, final String requestId, final JSONObject jsonObj) {
		// Log전송 Start

		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("00", "00"),
				AnalysisWrapper.ResultCode.Success);

		// Facebook ID 체크
		if (!checkFacebookAppId(activity)) {
			StoveToast.showDevToast(activity, "Initialize", 39010,
					"Check the facebook appid in meta-data of AndroidManifest.xml");
			StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39010,
					"Check the facebook appid in meta-data of AndroidManifest.xml"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("01", "00"),
					AnalysisWrapper.ResultCode.FacebookAppIdNotExist);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("01", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		// GCM Id 생성
		if (StoveUtils.isNull(StoveShare.getGCMRegID(activity))) {
			// This runs before the already-initialized check, so a repeated initialize call still
			// attempts registration while no GCM id is stored.
			GCMRegister.register(activity);
		}

		// A second initialize after a successful one reports 39007 and returns without touching
		// the stored settings.
		if (Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Initialize", 39007,
					"Already Initialize.");
			StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39007, "Already Initialize."));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("02", "00"),
					AnalysisWrapper.ResultCode.AlreadyInitialized);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("02", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		if (!StoveUtils.isAvailableNetwork(activity)) {
			StoveToast.showDevToast(activity, "Initialize", 39001,
					"Check network connection.");
			StoveNotifier.notifyInitialize(
					new InitializeModel(requestId, 39001, "Please check network connection."));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("03", "00"),
					AnalysisWrapper.ResultCode.NetworkError);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Initialize.code("03", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		// Everything after this point runs in the online-setting callback; a nonzero code there is
		// reported as-is with funnel 04/00 OnlineSettingError and the loader never starts.
		OnlineSetting.getInstance().loadSetting(activity, new OnlineSettingInterface.OnOnlineSettingCallback() {
			@Override
			public void onComplete(int code, String message) {
				StoveLogger.d(TAG, "OnlineSeeting loadSetting - onComplete : " + code + "/ " + message);
				if (code == 0) {
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Initialize.code("04", "00"),
							AnalysisWrapper.ResultCode.Success);
					// URLs and the logging flag are taken from the freshly loaded online settings
					// before the InitializeLoader is created.
					StoveURL.initUrls(activity);
					StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();

					// PopupNoticeList 초기화
					StoveShare.initPopupNoticeListInfo(activity);

					// Loader 처리
					LoadManager.startLoad(
							new InitializeLoader(activity, new LoadTask.OnLoadListener<InitializeResult>() {
								@Override
								public void onLoadSuccess(InitializeResult initializeResult) {
									if (initializeResult != null) {

										// Uncaught Crash Log전송
										if (StoveShare.getUncaughtInfo(activity) != null) {
											// A crash stored by the previous run's handler is sent
											// and removed on any non-null loader result, even when
											// the server return code is nonzero.
											AnalysisUnCaughtEntity crashEntity = StoveGson.gson.fromJson(
													StoveShare.getUncaughtInfo(activity), AnalysisUnCaughtEntity.class);
											AnalysisWrapper.getInstance().sendCrashReport(activity, crashEntity);
											StoveShare.removeUncaughtInfo(activity);
										}

										int code = initializeResult.getReturn_code();
										String message = initializeResult.getReturn_message();
										if (code == 0) {
											// Uncaught Log전송 시작
											Stove.setInitialize(true);
											// The initialized flag and the process-wide default
											// crash handler are set only on code 0; every other
											// handler checks Stove.isInitialize before doing any
											// work.
											mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(activity);
											Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

											String strInAppBillingKey = initializeResult.getIn_app_billing_key();
											Stove.setMarketType(initializeResult.getMarket_type());

											// The SMS advertising policy from the server is kept
											// only when the device language is "ko"; every other
											// locale stores "N".
											if (Locale.getDefault().getLanguage().equals("ko")) {
												Stove.setCompanyInfo(initializeResult.getCompany_image(),
														initializeResult.getCompany_name(),
														initializeResult.getCompany_id(),
														initializeResult.getSms_ad_policy_yn());
											} else {
												Stove.setCompanyInfo(initializeResult.getCompany_image(),
														initializeResult.getCompany_name(),
														initializeResult.getCompany_id(), "N");
											}

											Stove.setServerTime(initializeResult.getServer_timestamp());

											// Registering here as well covers the case where
											// resume ran before initialization and therefore
											// skipped registration.
											registerPalmpleReceiver(activity);

											// The billing key is trimmed and stored only when
											// non-empty; restoreGoogleStore and restoreNStore
											// later read it and log InvalidInappbillingkey when it
											// is absent.
											if (!StoveUtils.isNull(strInAppBillingKey))
												StoveShare.setInAppBillingKey(activity, strInAppBillingKey.trim());

											if (jsonObj != null) {
												setQuickMenuDefaultPosition(activity, jsonObj);
											}
											AnalysisWrapper.getInstance().send(activity,
													AnalysisWrapper.FunnalCode.Initialize.code("05", "00"),
													AnalysisWrapper.ResultCode.Success);
										} else {
											AnalysisWrapper.getInstance().send(activity,
													AnalysisWrapper.FunnalCode.Initialize.code("05", "00"),
													AnalysisWrapper.ResultCode.ServerError);
										}
										// The notification is sent for code 0 and for server error
										// codes alike, and in both cases it carries the current
										// online config map as JSON.
										StoveToast.showDevToast(activity, "Initialize", code, message);
										StoveNotifier.notifyInitialize(new InitializeModel(requestId,
												code, message, StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo())));
									} else {
										AnalysisWrapper.getInstance().send(activity,
												AnalysisWrapper.FunnalCode.Initialize.code("05", "00"),
												AnalysisWrapper.ResultCode.ServerError);
										// A null loader result is reported with code 40000; the
										// toast text and the notification text differ.
										StoveToast.showDevToast(activity, "Initialize", 40000, "Network Error.");
										StoveNotifier.notifyInitialize(
												new InitializeModel(requestId, 40000, "Server Error."));
									}
								}

								@Override
								public void onLoadFail(int code, String message) {
									StoveLogger.d(TAG,
											"OnlineSeeting loadSetting - onLoadFail : " + code + "/ " + message);
									AnalysisWrapper.getInstance().send(activity,
											AnalysisWrapper.FunnalCode.Initialize.code("05", "00"),
											AnalysisWrapper.ResultCode.NetworkError);
									StoveToast.showDevToast(activity, "Initialize", code, message);
									StoveNotifier.notifyInitialize(new InitializeModel(requestId, code, message));
								}
							}));
				} else {
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Initialize.code("04", "00"),
							AnalysisWrapper.ResultCode.OnlineSettingError);
					StoveToast.showDevToast(activity, "Initialize", code, message);
					StoveNotifier.notifyInitialize(new InitializeModel(requestId, code, message));
				}
			}
		});
	}

	/**
	 * Writes the quick-menu start positions only on the first initialize ever, clearing the
	 * first-init flag before writing. Missing keys default to 0 through optInt; for example
	 * {"portrait_x":10} stores portrait {10,0} and landscape {0,0}. The portrait JSON is saved
	 * with false and the landscape JSON with true.
	 */
	private void setQuickMenuDefaultPosition(Context activity, JSONObject jsonObj) {
		// QuickMenu 초기 위치 설정 Start
		boolean isFirst = StoveShare.getQuickMenuFirstInit(activity);

		if (isFirst) {
			StoveShare.setQuickMenuFirstInit(activity, false);

			int port_x = jsonObj.optInt("portrait_x");
			int port_y = jsonObj.optInt("portrait_y");

			int land_x = jsonObj.optInt("landscape_x");
			int land_y = jsonObj.optInt("landscape_y");

			JSONObject port_json = new JSONObject();
			JSONObject land_json = new JSONObject();

			try {
				port_json.put("position_x", port_x);
				port_json.put("position_y", port_y);

				land_json.put("position_x", land_x);
				land_json.put("position_y", land_y);

				StoveShare.setQuickMenuPosition(activity, port_json.toString(), false);
				StoveShare.setQuickMenuPosition(activity, land_json.toString(), true);
			} catch (JSONException e) {
				StoveLogger.e(TAG, e.toString());
			}
		}
		// QuickMenu 초기 위치 설정 End
	}

	/**
	 * Only a member number greater than 0 counts as already logged in here, so a member number of
	 * 0 proceeds to a new login. The outcome reaches the game either through notifyLogin or, for
	 * notice, ban, update, terms, sleep and SMS consent, through a broadcast from
	 * displayPalmpleUI.
	 */
	private void autoLogin(final Context activity, final String id) {
		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("00", "00"),
				AnalysisWrapper.ResultCode.Success);

		// Initialize 체크
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Login", 39005,
					"No Initialized");
			StoveNotifier.notifyLogin(new LoginModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("01", "00"),
					AnalysisWrapper.ResultCode.NotInitialized);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("01", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		// 이미 로그인 여부 체크
		if (Stove.getMemberNo() > 0) {
			StoveToast.showDevToast(activity, "Login", 39008,
					"Already Logged in");
			StoveNotifier.notifyLogin(new LoginModel(id, 39008, "Already Logged in"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("02", "00"),
					AnalysisWrapper.ResultCode.AlreadyLogged);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("02", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		// The SMS consent screen replaces the auto-login request only when a refresh token exists,
		// the SMS auto-login flag is still false and the policy is "Y"; setCharacter sets that
		// flag, so after the first full login this branch is skipped.
		if (StoveUtils.isNull(StoveShare.getLoginRefreshToken(activity)) || StoveShare.getSmsAutoLoginFlag(activity)
				|| !(Stove.getSmsPolicyYn().equals("Y"))) {
			// 기존 처리

		} else {
			displayPalmpleUI(activity, id, "com.palmple.action.SMS_AGREE", null);
			return;
		}
		
		// The auto-login flag is stored before the request starts, so it stays true even when the
		// request then fails.
		StoveShare.setAutoLogin(activity, true);
		LoadManager.startLoad(
				new AutoLoginLoader(activity, new LoadTask.OnLoadListener<AutoLoginResult>() {
					@Override
					public void onLoadSuccess(AutoLoginResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.Success);
								// Precedence is notice, then update, then account; any notice
								// stops the flow, with notice_code 1 showing the notice screen and
								// every other notice_code the ban screen.
								NoticeInfo noticeInfo = result.getNotice_info();
								UpdateInfo updateInfo = result.getUpdate_info();
								// 체크 순서 - 공지 > 업데이트 > 유저
								if (!(noticeInfo == null)) {// 공지
									StoveLogger.d(TAG, "NoticeMessage!!");
									if (noticeInfo.getNotice_code() == 1) {
										displayPalmpleUI(activity, id, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo)); // 공지사항 설정
									} else {
										displayPalmpleUI(activity, id, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo)); // 이용제한
									}
								} else {
									if (!(updateInfo == null)) {// 업데이트
										StoveLogger.d(TAG, "UpdateMessage!!");
										// With && binding tighter than ||, update code 2 always
										// shows the update screen, while code 1 does so only if
										// the user has not cancelled it; for example code 1 with
										// the cancel state set falls through to the account step.
										if (updateInfo.getUpdate_code() == 2
												|| updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()) {
											displayPalmpleUI(activity, id, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo)); // 업데이트 설정
											return;
										}
									}
									// Without account info the terms screen is broadcast and no
									// login notification is sent from here.
									AccountInfo accInfo = result.getAccount_info();
									if (accInfo == null) {
										displayPalmpleUI(activity, id, "com.palmple.action.TERMS", null);
									} else {
										Stove.setAccountInfo(accInfo);
										Stove.setAccessToken(activity, result.getAccess_token());
										// expires_in is added unchanged to the current millisecond
										// clock, and outside heartbeat-test mode half of it
										// becomes the heartbeat interval; for example "3600" gives
										// an expiry 3600 later and HEART_BEAT_TIME 1800.
										Stove.setExpire_time(activity, System.currentTimeMillis()
												+ Long.valueOf(result.getExpires_in()));
										if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
											HeartbeatService.HEART_BEAT_TIME = Integer
													.valueOf(result.getExpires_in()) / 2;
										}
										notifyLogin(activity, id, code, message, accInfo);
									}
								}
							} else if (code == 11239) {
								// Code 11239 still stores any returned account info before
								// broadcasting the SLEEP screen, so that screen can work with the
								// account.
								AccountInfo accInfo = result.getAccount_info();
								if (accInfo != null) {
									Stove.setAccountInfo(accInfo);
								}
								displayPalmpleUI(activity, id, "com.palmple.action.SLEEP", ""); // 휴면계정 처리
							} else if (code == 10122) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.MemberIsBan);
								displayPalmpleUI(activity, id, "com.palmple.action.BAN", StoveGson.gson.toJson(result.getNotice_info())); // 이용제한
							} else {
								// Any other server code deletes the stored refresh token, so
								// getAutoLoginStatus returns false afterwards and the next auto
								// login has no token to use.
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.ServerError);
								// 실패 - Auto_login 초기화
								StoveShare.removeLoginRefreshToken(activity);
								notifyLogin(activity, id, code, message, null);
							}
						} else {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Login.code("03", "00"),
									AnalysisWrapper.ResultCode.ServerError);
							notifyLogin(activity, id, 40000,
									"Session Error. Check Platform Server.", null);
						}
					}

					@Override
					public void onLoadFail(int returnCode, String message) {
						AnalysisWrapper.getInstance().send(activity,
								AnalysisWrapper.FunnalCode.Login.code("03", "00"),
								AnalysisWrapper.ResultCode.NetworkError);
						notifyLogin(activity, id, returnCode, message, null);
					}

				}));
	}

	/**
	 * Mirrors autoLogin but broadcasts the guest variants of the terms and SMS consent screens. It
	 * has no 11239 branch, so that code falls into the generic failure path and removes the
	 * refresh token.
	 */
	private void geustLogin(final Context activity, final String id) {
		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("00", "00"),
				AnalysisWrapper.ResultCode.Success);

		// Initialize 체크
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Login", 39005,
					"No Initialized");
			StoveNotifier.notifyLogin(new LoginModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("01", "00"),
					AnalysisWrapper.ResultCode.NotInitialized);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("01", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		// 이미 로그인 여부 체크
		if (Stove.getMemberNo() > 0) {
			StoveToast.showDevToast(activity, "Login", 39008,
					"Already Logged in");
			StoveNotifier.notifyLogin(new LoginModel(id, 39008, "Already Logged in"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("02", "00"),
					AnalysisWrapper.ResultCode.AlreadyLogged);
			return;
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Login.code("02", "00"),
					AnalysisWrapper.ResultCode.Success);
		}

		if (StoveUtils.isNull(StoveShare.getLoginRefreshToken(activity)) || StoveShare.getSmsAutoLoginFlag(activity)
				|| !(Stove.getSmsPolicyYn().equals("Y"))) {
			// 기존 처리
		} else {
			displayPalmpleUI(activity, id, "com.palmple.action.SMS_AGREE_GUEST", null);
			return;
		}
		
		StoveShare.setAutoLogin(activity, true);
		LoadManager.startLoad(
				new AutoLoginLoader(activity, new LoadTask.OnLoadListener<AutoLoginResult>() {

					@Override
					public void onLoadSuccess(AutoLoginResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.Success);
								NoticeInfo noticeInfo = result.getNotice_info();
								UpdateInfo updateInfo = result.getUpdate_info();
								// 체크 순서 - 공지 > 업데이트 > 유저
								if (!(noticeInfo == null)) {// 공지
									StoveLogger.d(TAG, "NoticeMessage!!");
									if (noticeInfo.getNotice_code() == 1) {
										displayPalmpleUI(activity, id, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo)); // 공지사항 설정
									} else {
										displayPalmpleUI(activity, id, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo)); // 이용제한
									}
								} else {
									if (!(updateInfo == null)) {// 업데이트
										StoveLogger.d(TAG, "UpdateMessage!!");
										if (updateInfo.getUpdate_code() == 2
												|| updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()) {
											displayPalmpleUI(activity, id, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo)); // 업데이트 설정
											return;
										}
									}
									AccountInfo accInfo = result.getAccount_info();
									if (accInfo == null) {
										displayPalmpleUI(activity, id, "com.palmple.action.TERMS_GUEST", null);
									} else {
										Stove.setAccountInfo(accInfo);
										Stove.setAccessToken(activity, result.getAccess_token());
										Stove.setExpire_time(activity, System.currentTimeMillis()
												+ Long.valueOf(result.getExpires_in()));
										if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
											HeartbeatService.HEART_BEAT_TIME = Integer
													.valueOf(result.getExpires_in()) / 2;
										}
										notifyLogin(activity, id, code, message, accInfo);
									}
								}
							} else if (code == 10122) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.MemberIsBan);
								displayPalmpleUI(activity, id, "com.palmple.action.BAN", StoveGson.gson.toJson(result.getNotice_info())); // 이용제한
							} else {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Login.code("03", "00"),
										AnalysisWrapper.ResultCode.ServerError);
								// 실패 - Auto_login 초기화
								StoveShare.removeLoginRefreshToken(activity);
								notifyLogin(activity, id, code, message, null);
							}
						} else {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Login.code("03", "00"),
									AnalysisWrapper.ResultCode.ServerError);
							notifyLogin(activity, id, 40000,
									"Session Error. Check Platform Server.", null);
						}
					}

					@Override
					public void onLoadFail(int returnCode, String message) {
						AnalysisWrapper.getInstance().send(activity,
								AnalysisWrapper.FunnalCode.Login.code("03", "00"),
								AnalysisWrapper.ResultCode.NetworkError);
						notifyLogin(activity, id, returnCode, message, null);
					}

				}));
	}

	/**
	 * Gates on initialization and getMemberNo() >= 0, refreshes an expired token, then delegates
	 * the server call to logout; funnel codes are Main 01/00 to 01/03.
	 */
	private void palmpleLogout(Context activity, String id) {
		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "00"),
				AnalysisWrapper.ResultCode.Success);

		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Logout", 39005, "No Initialized");
			StoveNotifier
					.notifyLogout(new LogoutModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "01"),
					AnalysisWrapper.ResultCode.Success);
			if (Stove.getMemberNo() < 0) {
				StoveToast.showDevToast(activity, "Logout", 39006, "No Logged in");
				StoveNotifier
						.notifyLogout(new LogoutModel(id, 39006, "No Logged in"));
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
			} else {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "02"),
						AnalysisWrapper.ResultCode.Success);
				if (Stove.isValidAccessToken(activity)) {
					logout(activity, id);
				} else {
					refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, final String access_token) {
							if ((code == 0) && !StoveUtils.isNull(access_token)) {
								logout(activity, id);
							} else {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Main.code("01", "02"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(activity, "Logout", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyLogout(new LogoutModel(id, 40000,
										"Session Error. Check Platform Server."));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Same gating as palmpleLogout with funnel Main 02, delegating the server call to unregister.
	 */
	private void palmpleUnregister(Context activity, String id) {
		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("02", "00"),
				AnalysisWrapper.ResultCode.Success);

		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Unreigster", 39005,
					"No Initialized");
			StoveNotifier.notifyUnregister(
					new UnregisterModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("02", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("02", "01"),
					AnalysisWrapper.ResultCode.Success);
			// 로그인 된 상태인지 체크
			if (Stove.getMemberNo() < 0) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("02", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
				StoveToast.showDevToast(activity, "Unreigster", 39006,
						"No Login.");
				StoveNotifier.notifyUnregister(
						new UnregisterModel(id, 39006, "No Login."));
			} else {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("02", "02"),
						AnalysisWrapper.ResultCode.Success);
				if (Stove.isValidAccessToken(activity)) {
					unregister(activity, id);
				} else {
					refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, final String access_token) {
							if ((code == 0) && !StoveUtils.isNull(access_token)) {
								unregister(activity, id);
							} else {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Main.code("02", "03"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(activity, "Unreigster", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyUnregister(new UnregisterModel(id, 
										40000, "Session Error. Check Platform Server."));
							}
						}
					});
				}
			}
		}

	}

	private void logout(final Context activity, final String id) {
		LoadManager.startLoad(new LogoutLoader(activity, new LoadTask.OnLoadListener<LogoutResult>() {
			@Override
			public void onLoadSuccess(LogoutResult result) {
				if (result != null) {
					// The result is acted on only while account info is present; with no account
					// info, no funnel event or notification is sent for this request.
					if (Stove.getAccountInfo() != null) {
						int code = result.getReturn_code();
						String message = result.getReturn_message();
						if (code == 0) {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Main.code("01", "03"),
									AnalysisWrapper.ResultCode.Success);
							// Account type 9 also clears the default Google account: the client
							// connects asynchronously and clears then disconnects in onConnected,
							// while the local logout below proceeds without waiting for that.
							if (Stove.getAccountType() == 9) {
								mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Plus.API)
										.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

											@Override
											public void onConnectionSuspended(int result) {
												StoveLogger.d(TAG, "onConnectionSuspended " + result);
											}

											@Override
											public void onConnected(Bundle bundle) {
												StoveLogger.d(TAG, "onConnected");
												Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
												mGoogleApiClient.disconnect();
											}
										}).addScope(new Scope("profile")).build();
								mGoogleApiClient.connect();
							}
							// Local session data and queued analysis logs are cleared before the
							// caller is notified, so observers see a logged-out state.
							Stove.afterLogout(activity);
							LoggerService.getInstance(activity).clear();
							StoveNotifier.notifyLogout(new LogoutModel(id, code, message));
						} else if (code == 11236
								|| code == 90001) {
							// An expired-token answer is logged as AccessTokenInvalid, then
							// refreshed, and logout is retried with the same id.
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Main.code("01", "03"),
									AnalysisWrapper.ResultCode.AccessTokenInvalid);
							refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

								@Override
								public void onComplete(int code, String message, final String access_token) {
									if ((code == 0)
											&& !StoveUtils.isNull(access_token)) {
										logout(activity, id);
									} else {
										AnalysisWrapper.getInstance().send(activity,
												AnalysisWrapper.FunnalCode.Main.code("01", "03"),
												AnalysisWrapper.ResultCode.RefreshTokenServerError);
										StoveToast.showDevToast(activity, "Logout",
												40000,
												"Session Error. Check Platform Server.");
										StoveNotifier.notifyLogout(new LogoutModel(id,
												40000,
												"Session Error. Check Platform Server."));
									}
								}
							});
						} else {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Main.code("01", "03"),
									AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(activity, "Logout", code, message);
							StoveNotifier.notifyLogout(new LogoutModel(id, code, message));
						}
					}
				} else {
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("01", "03"),
							AnalysisWrapper.ResultCode.ServerError);
					StoveToast.showDevToast(activity, "Logout", 40000,
							"Session Error. Check Platform Server.");
					StoveNotifier.notifyLogout(new LogoutModel(id, 40000,
							"Session Error. Check Platform Server."));
				}
			}

			@Override
			public void onLoadFail(int code, String message) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("01", "03"),
						AnalysisWrapper.ResultCode.NetworkError);
				StoveToast.showDevToast(activity, "Logout", code, message);
				StoveNotifier.notifyLogout(new LogoutModel(id, code, message));
			}
		}));
	}

	private void unregister(final Context activity, final String id) {
		// Same result mapping as logout, with funnel Main 02/03 and no check for existing account
		// info.
		LoadManager.startLoad(
				new UnregisterLoader(activity, 0, new LoadTask.OnLoadListener<UnregisterResult>() {
					@Override
					public void onLoadSuccess(UnregisterResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Main.code("02", "03"),
										AnalysisWrapper.ResultCode.Success);
								if (Stove.getAccountType() == 9) {
									mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Plus.API)
											.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

												@Override
												public void onConnectionSuspended(int result) {
													StoveLogger.d(TAG, "onConnectionSuspended " + result);
												}

												@Override
												public void onConnected(Bundle bundle) {
													StoveLogger.d(TAG, "onConnected");
													Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
													// Unlike logout, unregister also revokes the Google
													// grant before disconnecting.
													Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
													mGoogleApiClient.disconnect();
												}
											}).addScope(new Scope("profile")).build();

									mGoogleApiClient.connect();
								}
								Stove.afterLogout(activity);
								LoggerService.getInstance(activity).clear();
								StoveNotifier.notifyUnregister(new UnregisterModel(id, code, message));
							} else if (code == 11236
									|| code == 90001) {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Main.code("02", "03"),
										AnalysisWrapper.ResultCode.AccessTokenInvalid);
								refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

									@Override
									public void onComplete(int code, String message, final String access_token) {
										if ((code == 0)
												&& !StoveUtils.isNull(access_token)) {
											unregister(activity, id);
										} else {
											AnalysisWrapper.getInstance().send(activity,
													AnalysisWrapper.FunnalCode.Main.code("02", "03"),
													AnalysisWrapper.ResultCode.RefreshTokenServerError);
											StoveToast.showDevToast(activity, "Unregister",
													40000,
													"Session Error. Check Platform Server.");
											StoveNotifier.notifyUnregister(new UnregisterModel(id,
													40000,
													"Session Error. Check Platform Server."));
										}
									}
								});

							} else {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.Main.code("02", "03"),
										AnalysisWrapper.ResultCode.ServerError);
								StoveToast.showDevToast(activity, "Unregister", code, message);
								StoveNotifier.notifyUnregister(new UnregisterModel(id, code, message));
							}
						} else {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.Main.code("02", "03"),
									AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(activity, "Unregister", 40000,
									"Session Error. Check Platform Server.");
							StoveNotifier.notifyUnregister(new UnregisterModel(id, 
									40000, "Session Error. Check Platform Server."));
						}
					}

					@Override
					public void onLoadFail(int code, String message) {
						AnalysisWrapper.getInstance().send(activity,
								AnalysisWrapper.FunnalCode.Main.code("02", "03"),
								AnalysisWrapper.ResultCode.NetworkError);
						StoveToast.showDevToast(activity, "Unregister", code, message);
						StoveNotifier.notifyUnregister(new UnregisterModel(id, code, message));
					}
				}));
	}

	/**
	 * A null accInfo means failure and only forwards code and message. On success the refresh
	 * token is saved for the next auto login; account type 1 is added to the recent-login file,
	 * type 0 stores the guest refresh token, and other types store neither.
	 */
	private void notifyLogin(Context activity, String id, int code, String message, AccountInfo accInfo) {
		if (accInfo == null) { // Fail Case
			StoveToast.showDevToast(activity, "Login", code, message);
			StoveNotifier.notifyLogin(new LoginModel(id, code, message));
		} else { // Success Case
			StoveShare.setLoginRefreshToken(activity, accInfo.getRefresh_token());
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(accInfo.getAccount_type());
			if (accInfo.getAccount_type() == 1) {
				StoveFile.addRecentLoginInfo(accInfo);
			} else if(accInfo.getAccount_type() == 0) {
				StoveFile.setGuestRefreshToken(accInfo.getRefresh_token());
			}
			loginInfo.setMemberId(accInfo.getMemberId());
			loginInfo.setMemberNo(accInfo.getMember_no());
			loginInfo.setNickname(accInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
			loginInfo.setGame_access_token(accInfo.getGame_access_token());
			StoveToast.showDevToast(activity, "Login", code, message);
			StoveNotifier.notifyLogin(new LoginModel(id, code, message, loginInfo));
		}
	}

	private void stop(Context activity, String id) {
		StoveLogger.d(TAG, "Stove Stop()");
        // Stop and start only log Background or Foreground lifecycle events, and only when
        // initialized with analysis enabled.
        if (Stove.isInitialize()) { 
            if (StoveConfig.STOVE_FLAG_ANALYSIS_USE) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.LifeCycle.code("00", "00"),
						AnalysisWrapper.ResultCode.Background);
			}
        }
    }
 
    private void start(Context activity, String id) {
    	StoveLogger.d(TAG, "Stove Start()");
        if (Stove.isInitialize()) { 
            if (StoveConfig.STOVE_FLAG_ANALYSIS_USE) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.LifeCycle.code("00", "00"),
						AnalysisWrapper.ResultCode.Foreground);
			}
        }
    }
    
	/**
	 * Registers the receiver and, if logged in, asks HeartbeatService to run by starting it with
	 * the running extra set to true; MessengerBridge.resume is called even when the SDK is not
	 * initialized.
	 */
	private void resume(Context activity, String id) {
		StoveLogger.d(TAG, "Stove Resume()");
		if (Stove.isInitialize()) {
			registerPalmpleReceiver(activity);
			StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
			if (Stove.isLogin()) {
				StoveShare.setMainContext(activity);
				// Heartbeat 서비스 시작
				Intent intent = new Intent(activity, HeartbeatService.class);
				// The same service intent is used to start and stop the heartbeat; pause sends
				// this extra as false.
				intent.putExtra("EXTRA:service_running", true);
				activity.startService(intent);
			}
			if (StoveConfig.STOVE_FLAG_MESSENGER_USE) MessengerBridge.getInstance().resumeMessengerService(activity);
		}
		
		MessengerBridge.getInstance().resume(activity);
	}

	/**
	 * Undoes resume: unregisters the receiver and, if logged in, sends the heartbeat service the
	 * running extra as false; MessengerBridge.pause runs whether or not the SDK is initialized.
	 */
	private void pause(Context activity, String id) {
		StoveLogger.d(TAG, "Stove Pause()");
		if (Stove.isInitialize()) {
			unregisterPalmpleReceiver(activity);
			StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
			if (Stove.isLogin()) {
				Intent intent = new Intent(activity, HeartbeatService.class);
				intent.putExtra("EXTRA:service_running", false);
				activity.startService(intent);
			}
			if (StoveConfig.STOVE_FLAG_MESSENGER_USE) MessengerBridge.getInstance().pauseMessengerService(activity);
		}
		MessengerBridge.getInstance().pause(activity);
	}
	
	/**
	 * When initialized, releases the receiver, crash handler reference, messenger and analysis
	 * state before Stove.destroy. When not initialized, it ends the whole process, so code after
	 * the invoke call never runs.
	 */
	private void destroy(Context activity, String id) {
		StoveLogger.d(TAG, "Stove Destroy()");
		if (Stove.isInitialize()) {
			unregisterPalmpleReceiver(activity);
			Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
			mUncaughtExceptionHandler = null;
			if (StoveConfig.STOVE_FLAG_MESSENGER_USE) MessengerBridge.getInstance().gameDestroy(activity);
            if (StoveConfig.STOVE_FLAG_ANALYSIS_USE) {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.LifeCycle.code("00", "00"), AnalysisWrapper.ResultCode.QuitGame);
				AnalysisWrapper.getInstance().clearWrapper();
				LoggerService.getInstance(activity).clear();
			}
			Stove.destroy(activity);
		} else {
			AnalysisWrapper.getInstance().clearWrapper();
			Stove.destroy(activity);
			// Process.killProcess on its own pid terminates the app; System.exit after it only
			// runs if the kill has not yet taken effect.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	private void registerPalmpleReceiver(Context context) {
		// The static flag makes repeated calls from initialize and every resume register the
		// receiver only once.
		if ((palmpleReceiver != null) && (isRegisterReceiver == false)) {
			IntentFilter pFilter = new IntentFilter();
			pFilter.addAction("com.palmple.action.TERMS");
			pFilter.addAction("com.palmple.action.TERMS_GUEST");
			pFilter.addAction("com.palmple.action.BAN");
			pFilter.addAction("com.palmple.action.NOTICE");
			pFilter.addAction("com.palmple.action.UPDATE");
			pFilter.addAction("com.palmple.action.PURCHASE");
			pFilter.addAction("com.palmple.action.MYRING");
			pFilter.addAction("com.palmple.action.LAUNCHUI");
			pFilter.addAction("com.palmple.action.SETTING");
			// The system configuration-change broadcast is delivered to the same receiver as the
			// SDK's own actions.
			pFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			pFilter.addAction("com.palmple.action.MYRING_FRIEND");
			pFilter.addAction("com.palmple.action.SMS_AGREE");
			pFilter.addAction("com.palmple.action.SMS_AGREE_GUEST");
			pFilter.addAction("com.palmple.action.SLEEP");
			
			context.registerReceiver(palmpleReceiver, pFilter);
			StoveLogger.d(TAG, "register PalmpleReceiver()");
			isRegisterReceiver = true;
		}
	}

	/**
	 * The flag is cleared in finally even when unregistering throws, for example when the receiver
	 * was registered on a different context, so the next resume registers again.
	 */
	private void unregisterPalmpleReceiver(Context context) {
		if ((palmpleReceiver != null) && (isRegisterReceiver == true))
			try {
				StoveLogger.d(TAG, "unregister PalmpleReceiver()");
				context.unregisterReceiver(palmpleReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				isRegisterReceiver = false;
			}
	}

	/**
	 * Sends an implicit broadcast limited to this app's package with setPackage; requestId and msg
	 * are attached only when non-null, so receivers must allow for missing extras.
	 */
	public static void displayPalmpleUI(Context context, String requestId, String action, String msg) {
		StoveLogger.d(TAG, "displayPalmpleUI()");
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		if (requestId != null) {
			intent.putExtra("palmple_requestid", requestId);
		}
		if (msg != null) {
			intent.putExtra("palmple_message", msg);
		}
		
        context.sendBroadcast(intent);
	}
	
	
	/**
	 * On code 0 it stores the new expiry and access token and replaces the account info, copying
	 * the previous nicknameNo into the new object so the character chosen in setCharacter survives
	 * the refresh. This reads the current account info, so it expects one to be present. Nonzero
	 * codes and load failures reach the callback; a null result only shows a toast and does not
	 * call the callback.
	 */
	public static void refreshAccessToken(Context context, StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
		LoadManager.startLoad(new RefreshAccessTokenLoader(context,
				new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {
					@Override
					public void onLoadSuccess(RefreshAccessTokenResult result) {
						if (result != null) {
							int code = result.getReturn_code();
							String message = result.getReturn_message();
							if (code == 0) {
								Stove.setExpire_time(context,
										System.currentTimeMillis() + Long.valueOf(result.getExpires_in()));
								
								long temp_nickNameNo = Stove.getAccountInfo().getNicknameNo();
								Stove.setAccessToken(context, result.getAccess_token());
								Stove.setAccountInfo(result.getAccount_info());
								Stove.getAccountInfo().setNicknameNo(temp_nickNameNo);
								
								// With the messenger enabled, the new token is pushed to the
								// messenger service before the callback fires, so a retried
								// request and the messenger use the same token.
								if (StoveConfig.STOVE_FLAG_MESSENGER_USE) 
									MessengerBridge.getInstance().renewAccessToken(context, result.getAccess_token());
								
								callback.onComplete(code, message, result.getAccess_token());
							} else {
								callback.onComplete(code, message, result.getAccess_token());
							}
						} else {
							StoveToast.showToast(context,
									S.getStringId(context, Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160CD1EB1E95C8ECF9CEA8003DF27761EE8A")));
						}
					}
					
					@Override
					public void onLoadFail(int code, String message) {
						callback.onComplete(code, message, null);
					}
					
				}));
	}
	
	private static void restoreGoogleStore(final Context activity, ArrayList<OrderRestoreInfoEntity> restoreInfo) {
		// Uses the billing key saved at initialize; RestoreIabSetupListener receives the helper
		// and the pending restore entries and continues from setup completion.
		String mInAppBillingKey = StoveShare.getInAppBillingKey(activity);

		if (!StoveUtils.isNull(mInAppBillingKey)) {
			StoveLogger.d(TAG, "mInAppBillingKey != null");
			IabHelper mHelper = new IabHelper(activity, mInAppBillingKey);
			mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

			mHelper.startSetup(new RestoreIabSetupListener(mHelper, activity, restoreInfo));
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"), AnalysisWrapper.ResultCode.InvalidInappbillingkey);
		}
	}
	
	private static void restoreNStore(final Context activity, ArrayList<OrderRestoreInfoEntity> restoreInfo) {
		final String BASE64_PUBLIC_KEY = StoveShare.getInAppBillingKey(activity);
		
		if (!StoveUtils.isNull(BASE64_PUBLIC_KEY)) {
			// The stored billing key is passed to NIAPHelper as its public key, and
			// RestoreNiapInitListener continues once the helper has initialized.
			NIAPHelper niapHelper = new NIAPHelper(activity, BASE64_PUBLIC_KEY);
			niapHelper.initialize(new RestoreNiapInitListener(niapHelper, activity, restoreInfo, BASE64_PUBLIC_KEY));
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"), AnalysisWrapper.ResultCode.InvalidInappbillingkey);
		}
	}
	
	private static void restoreTStore(final Context activity, ArrayList<OrderRestoreInfoEntity> restoreInfo) {
		// Issues one purchase-history command per saved entry; the plugin mode is "release" when
		// the launching zone is "live" and "development" for any other zone.
		for (final OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfo) {
			final IapPlugin mPlugin = IapPlugin.getPlugin(activity,
					OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release"
							: "development");

			CommandBuilder cBuilder = new CommandBuilder();
			String command = cBuilder.requestPurchaseHistory(OnlineSetting.getInstance().getMarketGameId(),
					orderRestoreInfoEntity.getMarketItemId());
		
			// An entry whose command builds empty is skipped; a null bundle or empty req.id from
			// the plugin stops the loop, leaving later entries without a request.
			if (StoveUtils.isNull(command)) continue;
			
			final Bundle req = mPlugin.sendCommandRequest(command, new RestoreTStoreRequestCallback(orderRestoreInfoEntity, activity));
			
			if (req == null) { //bundle 받기 실패
				break;
			} else {
				String reqID = req.getString("req.id");
				if (reqID == null || reqID.length() == 0) { //request id 받기 실패
					break;
				}
			}

		}
	}
		
	/**
	 * Does nothing when no restore entries are saved. Market type "NHN_N_STORE" restores through
	 * NIAPHelper, "SKT_T_STORE" deletes all saved entries, and any other type restores through
	 * Google billing.
	 */
	public static void restorePurchase(Context context) {
		StoveLogger.d(TAG, "Stove Restore Billing Start");
		ArrayList<OrderRestoreInfoEntity> restoreInfo = StoveShare.getPurchaseRestoreInfoList(context);

		if (restoreInfo == null || restoreInfo.size() == 0) {
			StoveLogger.d(TAG, "Restore Billing Info Null");
			return;
		}
		
		if (Stove.getMarketType().equals("NHN_N_STORE")) {
			restoreNStore(context, restoreInfo);

		} else if (Stove.getMarketType().equals("SKT_T_STORE")) {
			StoveShare.removePurchaseRestoreInfo(context, "all");
		} else {
			restoreGoogleStore(context, restoreInfo);
		}
	}
	
	/**
	 * Checks initialization only, not login; this call is what completes login by setting
	 * Stove.setLogin(true). Params must contain a non-negative "character_no": a missing or
	 * non-numeric value becomes 39002 "Invalid Params." through the JSONException path, and a
	 * negative one becomes 39002.
	 */
	private void setCharacter(Context activity, String id, JSONObject jsonObj) {
		StoveLogger.d(TAG, "setCharacter()");
		AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.SetCharacter.code("00", "00"),
				AnalysisWrapper.ResultCode.Success);
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "SetCharacter", 39005,
					"No Initialized");
			StoveNotifier.notifySetCharacter(
					new ValidCharacterModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.SetCharacter.code("01", "00"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.SetCharacter.code("01", "00"),
					AnalysisWrapper.ResultCode.Success);
			if (jsonObj.length() > 0) {
				if (Stove.isValidAccessToken(activity)) {
					try {
						// getLong throws JSONException when the key is missing or not numeric,
						// which the catch below reports as 39002.
						final long nickNameNo = jsonObj.getLong("character_no");
						if (nickNameNo < 0) {
							AnalysisWrapper.getInstance().send(activity,
									AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
									AnalysisWrapper.ResultCode.InvalidParams);
							StoveToast.showDevToast(activity, "SetCharacter", 39002, "39002nicknameNo is mismatch");
							StoveNotifier.notifySetCharacter(
									new ValidCharacterModel(id, 39002, "39002nicknameNo is mismatch"));
						} else {
							LoadManager.startLoad(new ValidCharacterLoader(activity, nickNameNo,
									new LoadTask.OnLoadListener<ValidCharacterResult>() {
										@Override
										public void onLoadSuccess(ValidCharacterResult result) {
											if (result != null) {
												// The main context is stored for any non-null
												// result, including failure codes.
												StoveShare.setMainContext(activity);
												if (result.getReturn_code() == 0) {
													AnalysisWrapper.getInstance().send(activity,
															AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
															AnalysisWrapper.ResultCode.Success);
													// Setting the login flag here is what lets
													// getPushInfo, setPushInfo, purchase, subscriptions
													// and launchUI pass their isLogin checks.
													Stove.setLogin(true);
													Stove.getAccountInfo().setNicknameNo(nickNameNo);

													// Setting the SMS auto-login flag makes later
													// autoLogin and geustLogin calls skip the SMS
													// consent screen.
													StoveShare.setSmsAutoLoginFlag(activity, true);
													// Starts HeartbeatService without the running extra,
													// unlike resume and pause, which set it explicitly.
													Intent intent = new Intent(activity, HeartbeatService.class);
													activity.startService(intent);
													
													if (StoveConfig.STOVE_FLAG_MESSENGER_USE) 
														MessengerBridge.getInstance().setGameCharacterName(activity, 
																result.getCharacter_name(), String.valueOf(result.getCharacter_no()));
													
													// set character 호출후 구매복원 시작
													restorePurchase(activity);
													
													// Purchase restore is started before the success
													// notification, so restore work is already underway
													// when the game sees the character as set.
													StoveToast.showDevToast(activity, "SetCharacter", result.getReturn_code(), result.getReturn_message());
													StoveNotifier.notifySetCharacter(new ValidCharacterModel(id, result.getReturn_code(),
															result.getReturn_message(), result.getCharacter_no(), result.getCharacter_name()));
													
													if (StoveConfig.STOVE_FLAG_MESSENGER_USE)
														MessengerBridge.getInstance().startMessengerService(activity, String.valueOf(Stove.getMemberNo()),
															Stove.getAccessToken(activity), StoveGson.gson.toJson(OnlineSetting.getInstance().getSettingInfo()));
													
													// With the messenger enabled a listener forwards
													// chat alerts; otherwise the game list is loaded
													// with a listener that ignores its result.
													if (StoveConfig.STOVE_FLAG_MESSENGER_USE)
														MessengerBridge.getInstance().setOnMessengerListener(activity, new NoticeMessengerListener(activity));
													else 
														GameListInfoManager.getInstance().initGameList(activity, new WorkResultListener<Boolean>() {
															@Override
															public void onResult(Boolean bResult) {}
				
															@Override
															public void onFail(int errorCode, String errorMsg) {}
														});
													
													
													// T Store 구독 상품 중 구독 처리가 걸려있는 항목은 Cancel 호출
													if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
														// For "SKT_T_STORE", each subscription item ("Y" in
														// subscribe_yn) is checked against its purchase
														// history and cancelled when the history status code
														// is anything other than "PH00"; every result here
														// is ignored and nothing is notified.
														LoadManager.startLoad(new GetMarketGameListLoader(activity, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
															@Override
															public void onLoadSuccess(GetMarketGameListResult result) {
																if (result != null) {
																	int code = result.getReturn_code();
																	if (code == 0) {
																		for (ItemInfoModel info : result.getContext().getItem_info()) {
																			if ("Y".equals(info.getSubscribe_yn())) {
																				final String itemID = info.getItem_id();
																				OneStoreUtils.historyRequest(null, activity, info.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
																					@Override
																					public void onResponse(boolean success, Response.Product product) {
																						if (success) {
																							if (!"PH00".equals(product.status.code)) {
																								// 구독 처리가 걸려있는 경우는 Cancel 호출
																								new Handler(Looper.getMainLooper()).post(new Runnable() {
																									// The cancel request is posted to the main looper
																									// instead of being started inside the history
																									// callback.
																									@Override
																									public void run() {
																										OneStoreUtils.cancelRequest(null, activity, itemID, new OneStoreUtils.OnCancelListener() {
																											@Override
																											public void onResponse(boolean isSuccess) {
																											}
																										});
																									}
																								});
																							}
																						}
																					}
																				});
																			}
																		}
																	}
																}
															}
		
															@Override
															public void onLoadFail(int code, String message) {
															}
														}));
													}
												} else if (result.getReturn_code() == 11236
														|| result.getReturn_code() == 90001) {
													AnalysisWrapper.getInstance().send(activity,
															AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
															AnalysisWrapper.ResultCode.AccessTokenInvalid);
													refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

														@Override
														public void onComplete(int code, String message, final String access_token) {
															if ((code == 0)
																	&& !StoveUtils.isNull(access_token)) {
																// A retry re-enters setCharacter from the top, so
																// the 00/00 and 01/00 funnel events are sent a
																// second time for the same request.
																setCharacter(activity, id, jsonObj);
															} else {
																AnalysisWrapper.getInstance().send(activity,
																		AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
																		AnalysisWrapper.ResultCode.RefreshTokenServerError);
																StoveToast.showDevToast(activity, "SetCharacter",
																		40000, "Session Error. Check Platform Server.");
																StoveNotifier.notifySetCharacter(new ValidCharacterModel(id, 
																		40000, "Session Error. Check Platform Server."));
															}
														}
													});
												} else {
													AnalysisWrapper.getInstance().send(activity,
															AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
															AnalysisWrapper.ResultCode.ServerError);
													StoveToast.showDevToast(activity, "SetCharacter", result.getReturn_code(),
															result.getReturn_message());
													StoveNotifier.notifySetCharacter(new ValidCharacterModel(id, result.getReturn_code(),
															result.getReturn_message()));
												}
											} else {
												AnalysisWrapper.getInstance().send(activity,
														AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
														AnalysisWrapper.ResultCode.ServerError);
												StoveToast.showDevToast(activity, "SetCharacter",
														40000,
														"Session Error. Check Platform Server.");
												StoveNotifier.notifySetCharacter(new ValidCharacterModel(id,
														40000, "Session Error. Check Platform Server."));
											}
										}

										@Override
										public void onLoadFail(int code, String message) {
											AnalysisWrapper.getInstance().send(activity,
													AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
													AnalysisWrapper.ResultCode.NetworkError);
											StoveToast.showDevToast(activity, "SetCharacter", code, message);
											StoveNotifier.notifySetCharacter(new ValidCharacterModel(id, code, message));
										}
									}));
						}
					} catch (JSONException e) {
						StoveLogger.e(TAG, e.toString());
						AnalysisWrapper.getInstance().send(activity,
								AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
								AnalysisWrapper.ResultCode.InvalidParams);
						StoveToast.showDevToast(activity, "SetCharacter", 39002, "Invalid Params.");
						StoveNotifier.notifySetCharacter(
								new ValidCharacterModel(id, 39002, "Invalid Params."));
					}
				} else {
					// An expired token triggers a refresh and then a full retry of setCharacter
					// with the same params and id.
					refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int code, String message, final String access_token) {
							if ((code == 0) && !StoveUtils.isNull(access_token)) {
								setCharacter(activity, id, jsonObj);
							} else {
								AnalysisWrapper.getInstance().send(activity,
										AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(activity, "SetCharacter", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifySetCharacter(new ValidCharacterModel(id, 
										40000, "Session Error. Check Platform Server."));
							}
						}
					});
				}
			} else {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.SetCharacter.code("02", "00"),
						AnalysisWrapper.ResultCode.InvalidParams);
				StoveToast.showDevToast(activity, "SetCharacter", 39002, "Invalid Params.");
				StoveNotifier
						.notifySetCharacter(new ValidCharacterModel(id, 39002, "Invalid Params."));
			}
		}
	}

	/**
	 * Looks up the market item id for "item_id" through ItemInfoLoader, then queries purchase
	 * history for it; the result is 0 "Success" only when history succeeds with status code
	 * "PH00", otherwise -1 "Fail". A nonzero ItemInfoLoader code or a null result sends no
	 * notification at all.
	 */
	private void historySubscribe(Context activity, String id, JSONObject jsonObj) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Get Subscribe", 39005,
					"No Initialized");
			StoveNotifier.notifyGetSubscribe(
					new GetSubscribeModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "01"),
					AnalysisWrapper.ResultCode.Success);
			if (!Stove.isLogin()) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
				StoveToast.showDevToast(activity, "Get Subscribe", 39006,
						"No Login State.");
				StoveNotifier.notifyGetSubscribe(
						new GetSubscribeModel(id, 39006, "No Login State."));
			} else {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "02"),
						AnalysisWrapper.ResultCode.Success);
				if (jsonObj.length() > 0) {
					if (Stove.isValidAccessToken(activity)) {
						// optString returns an empty string when "item_id" is absent, so a params
						// object without it still passes the length check and reaches the loader.
						String item_id = jsonObj.optString("item_id");

						LoadManager.startLoad(
								new ItemInfoLoader(activity, item_id, new LoadTask.OnLoadListener<ItemInfoResult>() {
									@Override
									public void onLoadSuccess(ItemInfoResult itemInfoResult) {
										if (itemInfoResult != null) {
											int code = itemInfoResult.getReturn_code();

											if (code == 0) {
												String strItemId = itemInfoResult.getContext().getMarketItemID();
												OneStoreUtils.historyRequest(null, activity, strItemId, new OneStoreUtils.OnHistoryListener() {
													@Override
													public void onResponse(boolean success, Response.Product product) {
														int resultCode = -1;
														String resultString = "Fail";
														if (success && "PH00".equals(product.status.code)) {
															resultCode = 0;
														}
														if (success && "PH00".equals(product.status.code)) {
															resultString = "Success";
														}
														StoveToast.showDevToast(activity, "Cancel Subscription", resultCode, resultString);
														StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(id, resultCode, resultString));
													}
												});
											}										
										}
									}

									@Override
									public void onLoadFail(int fCode, String Msg) {
										// Any load failure is reported as -1 "Fail"; the loader's
										// own code and message are dropped.
										int code = -1;
										String message = "Fail";
										StoveToast.showDevToast(activity, "Cancel Subscription", code, message);
										StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(id, code, message));
									}

								}));
					} else {
						refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									historySubscribe(activity, id, jsonObj);
								} else {
									AnalysisWrapper.getInstance().send(activity,
											AnalysisWrapper.FunnalCode.Main.code("07", "03"),
											AnalysisWrapper.ResultCode.RefreshTokenServerError);
									StoveToast.showDevToast(activity, "cancelSubscribe",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(id, 
											40000, "check platform server."));
								}
							}
						});
					}
				} else {
					AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "03"),
							AnalysisWrapper.ResultCode.InvalidParams);
					StoveToast.showDevToast(activity, "Get Subscribe", 39002,
							"Invalid Params.");
					StoveNotifier.notifyGetSubscribe(
							new GetSubscribeModel(id, 39002, "Invalid Params."));
				}
			}
		}
	}
	
	/**
	 * Cancels with the "item_id" value as given, without resolving it to a market item id as
	 * historySubscribe does; success maps to 0 "Success" and failure to -1 "Fail".
	 */
	private void cancelSubscribe(Context activity, String id, JSONObject jsonObj) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Cancel Subscribe", 39005, "No Initialized");
			StoveNotifier.notifyCancelSubscribe(
					new CancelSubscribeModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "01"),
					AnalysisWrapper.ResultCode.Success);
			
			if (!Stove.isLogin()) {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "02"),
						AnalysisWrapper.ResultCode.NotLogIn);
				StoveToast.showDevToast(activity, "Cancel Subscribe", 39006,
						"No Login State.");
				
				StoveNotifier.notifyCancelSubscribe(
						new CancelSubscribeModel(id, 39006, "No Login State."));
			} else {
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "02"),
						AnalysisWrapper.ResultCode.Success);
				
				if (jsonObj.length() > 0) {
					if (Stove.isValidAccessToken(activity)) {
						String item_id = jsonObj.optString("item_id");
						
						OneStoreUtils.cancelRequest(null, activity, item_id, new OneStoreUtils.OnCancelListener() {
							@Override
							public void onResponse(boolean success) {
								int resultCode = -1;
								String resultString = "Fail";
								
								if (success) {
									resultCode = 0;
								}
								if (success) {
									resultString = "Success";
								}
								StoveToast.showDevToast(activity, "Cancel Subscription", resultCode, resultString);
								StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(id, resultCode, resultString));
							}
						});
					} else {
						refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									cancelSubscribe(activity, id, jsonObj);
								} else {
									AnalysisWrapper.getInstance().send(activity,
											AnalysisWrapper.FunnalCode.Main.code("07", "03"),
											AnalysisWrapper.ResultCode.RefreshTokenServerError);
									StoveToast.showDevToast(activity, "cancelSubscribe",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(id,
											40000, "check platform server."));
								}
							}
						});
					}
				} else {
					AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "03"),
							AnalysisWrapper.ResultCode.InvalidParams);
					StoveToast.showDevToast(activity, "Cancel Subscribe", 39002,
							"Invalid Params.");
					StoveNotifier.notifyCancelSubscribe(
							new CancelSubscribeModel(id, 39002, "Invalid Params."));
				}
			}
		}
	}
	
	/**
	 * On the success path this method only broadcasts the PURCHASE action carrying the full params
	 * JSON and request id; no purchase notification is sent from here. Funnel steps use Main 07,
	 * the same codes as the subscription calls.
	 */
	private void purchase(Context activity, String id, JSONObject jsonObj) {
		StoveLogger.d(TAG, "purchase()");
		AnalysisWrapper.getInstance().send(activity,
				AnalysisWrapper.FunnalCode.Main.code("07", "00"), AnalysisWrapper.ResultCode.Success);
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "Purchase", 39005,
					"No Initialized");
			StoveNotifier.notifyPurchase(
					new PurchaseModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("07", "01"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity,
					AnalysisWrapper.FunnalCode.Main.code("07", "01"), AnalysisWrapper.ResultCode.Success);
			if (!Stove.isLogin()) {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.Main.code("07", "02"), AnalysisWrapper.ResultCode.NotLogIn);
				StoveToast.showDevToast(activity, "Purchase", 39006,
						"No Login State.");
				StoveNotifier.notifyPurchase(
						new PurchaseModel(id, 39006, "No Login State."));
			} else {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.Main.code("07", "02"), AnalysisWrapper.ResultCode.Success);
				if (jsonObj.length() > 0) {
					if (Stove.isValidAccessToken(activity)) {
						displayPalmpleUI(activity, id, "com.palmple.action.PURCHASE", jsonObj.toString());
					} else {
						refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									// After a successful refresh the whole purchase call is
									// repeated, including its funnel events and checks.
									purchase(activity, id, jsonObj);
								} else {
									AnalysisWrapper.getInstance().send(activity,
											AnalysisWrapper.FunnalCode.Main.code("07", "03"),
											AnalysisWrapper.ResultCode.RefreshTokenServerError);
									StoveToast.showDevToast(activity, "purchase",
											40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyPurchase(new PurchaseModel(id, 
											40000, "check platform server."));
								}
							}
						});
					}
				} else {
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("07", "03"),
							AnalysisWrapper.ResultCode.InvalidParams);
					StoveToast.showDevToast(activity, "Purchase", 39002,
							"Invalid Params.");
					StoveNotifier.notifyPurchase(
							new PurchaseModel(id, 39002, "Invalid Params."));
				}
			}
		}
	}

	/**
	 * Requires "ui_num" in params. ui_num 10, 14 and 15 need the messenger and are rejected with a
	 * 39002 BaseResult through notifyWebGameNotice when it is disabled; other values go on to
	 * loadPopupNotice after a token check.
	 */
	private void launchUI(final Context activity, String id, JSONObject jsonObj) {
		StoveLogger.d(TAG, "launchUI()_" + jsonObj.optInt("ui_num"));
		AnalysisWrapper.getInstance().send(activity,
				AnalysisWrapper.FunnalCode.Main.code("10", "00"), AnalysisWrapper.ResultCode.Success);
		if (!Stove.isInitialize()) {
			// When not initialized or not logged in, a missing ui_num turns the error into 32002
			// "Json Parsing Error." instead of the state error.
			try {
				StoveToast.showDevToast(activity, "LaunchUI", 39005,
						"No Initialized");
				StoveNotifier.notifyLaunchUI(
						new LaunchUIModel(id, 39005, "No Initialized", jsonObj.getInt("ui_num")));
				AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("10", "01"),
						AnalysisWrapper.ResultCode.NotInitialized);
			} catch (JSONException e1) {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.Main.code("10", "01"),
						AnalysisWrapper.ResultCode.JSONParsingError);
				StoveToast.showDevToast(activity, "LaunchUI", 32002,
						"Json Parsing Error.");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(id, 32002,
						"Json Parsing Error."));
			}
		} else {
			AnalysisWrapper.getInstance().send(activity,
					AnalysisWrapper.FunnalCode.Main.code("10", "01"), AnalysisWrapper.ResultCode.Success);
			if (!Stove.isLogin()) {
				try {
					StoveToast.showDevToast(activity, "LaunchUI", 39006,
							"No Login State.");
					StoveNotifier.notifyLaunchUI(
							new LaunchUIModel(id, 39006, "No Login State.", jsonObj.getInt("ui_num")));
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("10", "02"),
							AnalysisWrapper.ResultCode.NotLogIn);
				} catch (JSONException e1) {
					StoveToast.showDevToast(activity, "LaunchUI", 32002,
							"Json Parsing Error.");
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(id, 32002,
							"Json Parsing Error."));
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("10", "02"),
							AnalysisWrapper.ResultCode.JSONParsingError);
				}
			} else {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.Main.code("10", "02"), AnalysisWrapper.ResultCode.Success);
				if (jsonObj != null && jsonObj.length() > 0) {
					try {
						int uiNum = jsonObj.getInt("ui_num");
						// Only the messenger-dependent numbers are filtered here; any other ui_num
						// falls through to loadPopupNotice.
						switch (uiNum) {
						case 10: 
						case 14: 
						case 15:
							if (!StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								// The rejection uses api number 4 in the BaseResult so the game
								// can match it to launchUI.
								BaseResult result = new BaseResult(4, id, 39002, "Invalid Param");
								StoveToast.showDevToast(activity, "Disable messenger", 39002, "Disable messenger.");
								StoveNotifier.notifyWebGameNotice(StoveGson.gson.toJson(result));
								return;
							}
							break;
						}
					} catch (Exception e) {
						// A parsing failure here is only logged; loadPopupNotice reads ui_num
						// again and catches its own JSONException.
						StoveLogger.e(TAG, "", e);
					}
					
					AnalysisWrapper.getInstance().send(activity,
							AnalysisWrapper.FunnalCode.Main.code("10", "03"), AnalysisWrapper.ResultCode.Success);

					if (Stove.isValidAccessToken(activity)) {
						loadPopupNotice(activity, id, jsonObj);
					} else {
						refreshAccessToken(activity, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

							@Override
							public void onComplete(int code, String message, final String access_token) {
								if ((code == 0) && !StoveUtils.isNull(access_token)) {
									loadPopupNotice(activity, id, jsonObj);
								} else {
									AnalysisWrapper.getInstance().send(activity,
											AnalysisWrapper.FunnalCode.Main.code("10", "03"),
											AnalysisWrapper.ResultCode.RefreshTokenServerError);
									StoveToast.showDevToast(activity, "LaunchUI", 40000,
											"Session Error. Check Platform Server.");
									StoveNotifier.notifyLaunchUI(new LaunchUIModel(id, 
											40000, "Session Error. Check Platform Server."));
								}
							}
						});
					}

				} else {
					AnalysisWrapper.getInstance().send(activity, AnalysisWrapper.FunnalCode.Main.code("10", "03"),
							AnalysisWrapper.ResultCode.InvalidParams);
					StoveToast.showDevToast(activity, "LaunchUI", 39002,
							"Invalid Params.");
					StoveNotifier.notifyLaunchUI(
							new LaunchUIModel(id, 39002, "Invalid Params."));
				}
			}
		}
	}

	/**
	 * 팝업공지 로더
	 */
	private class PopupNoticeLoader extends AsyncTask<String, Void, PopupNoticeListInfo>{
		/**
		 * Fetches the automatic popup notice list in the background, drops notices that StoveShare
		 * rejects, then either broadcasts LAUNCHUI with the list sorted by notice order or reports
		 * success with ui_num 8 when there is nothing to show.
		 */
		private String requestId;
		private Context context;
		
		public PopupNoticeLoader(Context context, String requestId) {
			this.requestId = requestId;
			this.context = context;
		}
		
		@Override
		protected PopupNoticeListInfo doInBackground(String... url) {
			PopupNoticeListInfo popupListInfo = new PopupNoticeListInfo();
			
			StoveUrlRequest request = new StoveUrlRequest();
			StoveHttpResponse resultJson;
			
			try {
				try {
					// The GET sends the device language; any exception leaves popupListInfo as the
					// freshly created empty object or the parsed one, and that object is returned.
					resultJson = request.sendGet(context, url[0], true, Locale.getDefault().getLanguage());
					popupListInfo = StoveGson.gson.fromJson(resultJson.getReturnMessage(), PopupNoticeListInfo.class);
					if (popupListInfo != null) {
						if (popupListInfo.getNotice_list().size() > 0) {
							for(int i = 0; i < popupListInfo.getNotice_list().size(); i++) {
								// Entries rejected by checkPopupNoticeList are removed in place
								// and the index steps back so the shifted entry is not skipped;
								// for example seqs [3,5,7] with 5 rejected leave [3,7].
								if (!StoveShare.checkPopupNoticeList(context, popupListInfo.getNotice_list().get(i).getNotice_seq())) {
									popupListInfo.getNotice_list().remove(i);
									i--;
								}
							}
						} else {
							return popupListInfo;
						}
	
					} else {
						return popupListInfo;
					}
				} catch (IllegalStateException e) {
					StoveLogger.e(TAG, e.toString());
				} catch (IOException e) {
					StoveLogger.e(TAG, e.toString());
				}
			} catch (Throwable e) {
			}
			
			return popupListInfo;
		}
		
		@Override
		protected void onPostExecute(PopupNoticeListInfo result) {
			// Return code 0 with notices broadcasts them; code -1 is also treated as success with
			// ui_num 8; anything else, including a null result, becomes 39001 "Network Error.".
			if (result != null && result.getReturn_code() == 0) {
				if (result.getNotice_list() != null && result.getNotice_list().size() > 0) {
					// Sorts the notice_ord values and then picks, for each, the first notice with
					// that order; orders [2,1] give the notices in order 1,2, and duplicate orders
					// such as [1,1] pick the same first notice twice.
					int[] noticeOrder = new int[result.getNotice_list().size()];
					for (int i = 0; i < result.getNotice_list().size(); i++) {
						noticeOrder[i] = result.getNotice_list().get(i).getNotice_ord();
					}
					
					Arrays.sort(noticeOrder);
					ArrayList<NoticeListInfo> listInfo = new ArrayList<NoticeListInfo>();
					for (int a = 0; a < noticeOrder.length; a++) {
						for (int b = 0; b < result.getNotice_list().size(); b++) {
							if (noticeOrder[a] == result.getNotice_list().get(b).getNotice_ord()) {
								listInfo.add(a, result.getNotice_list().get(b));
								break;
							}
						}
					}
					
					Intent intent = new Intent("com.palmple.action.LAUNCHUI");
					intent.setPackage(context.getPackageName());
					intent.putExtra("palmple_requestid", requestId);
					intent.putParcelableArrayListExtra("notice_list", listInfo);
					// isManual is passed as the string "false", not a boolean, and the manual
					// loader sends "true".
					intent.putExtra("isManual", "false");
					context.sendBroadcast(intent);
				} else {
					StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0,
							"Success", 8));
				}
			} else if (result != null && result.getReturn_code() == -1) {
				// With no notices left after filtering, the request still completes as 0 "Success"
				// for ui_num 8 with no broadcast.
				StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0,
						"Success", 8));
			} else {
				StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001,
						"Network Error.", 8));
			}
		}
	}

	/**
	 * 팝업공지 로더 - 수동
	 */
	private class PopupNoticeManualLoader extends AsyncTask<String, Void, PopupNoticeListManualInfo>{
		/**
		 * Fetches the manual popup notice for a parameter-built URL and, on return code 0,
		 * broadcasts LAUNCHUI with the notice URL instead of a list.
		 */
		private Context context;
		private String requestId;
		
		public PopupNoticeManualLoader(Context context, String requestId) {
			this.context = context;
			this.requestId = requestId;
		}
		
		@Override
		protected PopupNoticeListManualInfo doInBackground(String... url) {
			StoveUrlRequest request = new StoveUrlRequest();
			PopupNoticeListManualInfo manualInfo = new PopupNoticeListManualInfo();
			StoveHttpResponse resultJson;
			
			try {
				try {
					resultJson = request.sendGet(context, url[0], true, Locale.getDefault().getLanguage());
					manualInfo = StoveGson.gson.fromJson(resultJson.getReturnMessage(), PopupNoticeListManualInfo.class);
				} catch (IllegalStateException e) {
					StoveLogger.e(TAG, e.toString());
				} catch (IOException e) {
					StoveLogger.e(TAG, e.toString());
				} 
			} catch (Throwable e) {
			}
			
			// On any exception the initial empty PopupNoticeListManualInfo is returned and handled
			// by onPostExecute like any other result.
			return manualInfo;
		}
		
		@Override
		protected void onPostExecute(PopupNoticeListManualInfo result) {
			// Code 0 broadcasts the URL, code -1 reports 0 "Success" for ui_num 9, and anything
			// else reports 39001.
			if (result != null && result.getReturn_code() == 0) {
				Intent intent = new Intent("com.palmple.action.LAUNCHUI");
				intent.setPackage(context.getPackageName());
				intent.putExtra("palmple_requestid", requestId);
				intent.putExtra("noticeUrl", result.getReturn_url());
				intent.putExtra("isManual", "true");
				context.sendBroadcast(intent);
			} else if (result != null && result.getReturn_code() == -1) {
				StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0,
						"Success", 9));
			} else {
				StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001,
						"Network Error.", 9));
			}
		}
	}
	
	/**
	 * ui_num 8 and 9 load popup notices, 14 opens the messenger friend tab, 15 opens the last chat
	 * room, and any other value is broadcast as a generic LAUNCHUI with the params JSON. The 14
	 * and 15 paths send no notification.
	 */
	private void loadPopupNotice(Context activity, String id, JSONObject jsonObj) {
		try {
			int uiNum = jsonObj.getInt("ui_num");
			if (uiNum == 8) {
				PopupNoticeLoader popupNoticeLoader = new PopupNoticeLoader(activity, id);
				popupNoticeLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO);
			} else if (uiNum == 9) {
				// The "popupnotice_param" value is appended directly to the manual notice URL; an
				// empty or missing value is answered with 39002 instead.
				String value = jsonObj.optString("popupnotice_param");
				if (StoveUtils.isNull(value)) {
					StoveToast.showDevToast(activity, "LaunchUI", 39002,
							"Invalid Params.");
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(id, 39002,
							"Invalid Params.", jsonObj.getInt("ui_num")));
				} else {
					PopupNoticeManualLoader popupNoticeManualLoader = new PopupNoticeManualLoader(activity, id);
					popupNoticeManualLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + value);
				}
			} else if (uiNum == 14) {
				
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) 
					MessengerBridge.getInstance().openMessengerMainWindow(activity, false, TabState.Friend, new ViewCloseListener() {
						@Override
						public void onClose(View view) {
						}
						
						@Override
						public void onBack(View view) {
						}
					});
			} else if (uiNum == 15) {
				
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
					
					// Reads the alert saved by NoticeMessengerListener; nothing opens unless its
					// unread count is at least 1.
					MessageAlert lastAlert = StoveShare.getLastMessageAlert(activity);
					int totalCount = lastAlert.getCurrentUnreadAllCount();
					
					if (totalCount >= 1) {
						// The stored message count is reset to 0 before the room window opens.
						StoveShare.setLastMessageCount(activity, 0);
						MessengerBridge.getInstance().openQuickMessengerRoomWindow(activity, lastAlert, new ViewCloseListener() {
							@Override
							public void onClose(View view) {
							}
							
							@Override
							public void onBack(View view) {
							}
						});
					}
				}
			} else {
				// The whole params JSON is passed as the broadcast message, so the receiver sees
				// ui_num and any extra fields unchanged.
				displayPalmpleUI(activity, id, "com.palmple.action.LAUNCHUI", jsonObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class NoticeMessengerListener implements MessengerListener {
		
		/**
		 * Installed by setCharacter when the messenger is enabled; it saves each chat alert for
		 * ui_num 15 and forwards the unread count and sender image to the game.
		 */
		private Context context;
		
		public NoticeMessengerListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void updateUnreadCount(int count) {
			StoveLogger.e(TAG, "updateUnreadCount : "+ count);
		}
		
		@Override
		public void onAlert(MessageAlert alert) {
			// Only message and helpMessage alerts are handled; every other type is ignored.
			switch (alert.getAlertType()) {
			case message:
			case helpMessage:
				try {
					int unreadAllCount = alert.getCurrentUnreadAllCount();
					String imageUrl = alert.getFromRosterModel().getProfileUrl();
					// An empty profile URL is sent as null so the game receives one value for "no
					// image"; any exception while reading the alert is swallowed.
					if (TextUtils.isEmpty(imageUrl)) imageUrl = null;

					StoveShare.setLastMessageAlert(context, alert);
					StoveNotifier.notifyMessage(unreadAllCount, imageUrl);
				} catch (Exception e) {}
				
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Answers synchronously from the already loaded online settings with no server call; the
	 * response JSON is built here with api_id 6 instead of through a result model.
	 */
	private void configInfo(final Context activity, String id) {
		StoveLogger.d(TAG, "configInfo()");
		AnalysisWrapper.getInstance().send(activity,
				AnalysisWrapper.FunnalCode.ConfigInfo.code("00", "00"), AnalysisWrapper.ResultCode.Success);
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(activity, "ConfigInfo", 39005,
					"No Initialized");
			StoveNotifier.notifyConfigInfo(
					new ConfigInfoModel(id, 39005, "No Initialized"));
			AnalysisWrapper.getInstance().send(activity,
					AnalysisWrapper.FunnalCode.ConfigInfo.code("01", "00"),
					AnalysisWrapper.ResultCode.NotInitialized);
		} else {
			AnalysisWrapper.getInstance().send(activity,
					AnalysisWrapper.FunnalCode.ConfigInfo.code("01", "00"), AnalysisWrapper.ResultCode.Success);
			JSONObject jsO = new JSONObject();
			try {
				jsO.put("return_code", 0);
				jsO.put("return_message", "Success");
				jsO.put("request_id", id);
				jsO.put("api_id", 6);
				jsO.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));
			} catch (JSONException e) {
				AnalysisWrapper.getInstance().send(activity,
						AnalysisWrapper.FunnalCode.ConfigInfo.code("02", "00"),
						AnalysisWrapper.ResultCode.JSONParsingError);
				// A JSON build failure is reported as 39999 "parsing error." and the success
				// funnel event is not sent.
				StoveNotifier.notifyConfigInfo(new ConfigInfoModel(id, 39999, "parsing error."));
				return;
			}
			StoveNotifier.notifyConfigInfo(jsO.toString());
			AnalysisWrapper.getInstance().send(activity,
					AnalysisWrapper.FunnalCode.ConfigInfo.code("02", "00"), AnalysisWrapper.ResultCode.Success);
			StoveToast.showDevToast(activity, "ConfigInfo", 0, "Success");
		}
	}
}
