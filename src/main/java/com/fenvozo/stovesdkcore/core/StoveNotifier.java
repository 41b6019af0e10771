/*
 * Relays SDK results to the host as JSON strings through two listeners held by one lazily created
 * instance, set by addStoveObserver and addStoveMessengerObserver. Most notify methods serialize
 * their model with the shared StoveGson instance, hand the string to the main listener, then log
 * the model through StoveLogger. A few pass a ready string or JSONObject straight through instead.
 * The main listener has to be registered before any notify call except notifyMessage, which alone
 * talks to the messenger listener and silently drops the message when none is set.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.AnalysisModel;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.service.LoggerService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveNotifier {

	private static StoveNotifier instance;
	/**
	 * Receives every result except unread-message counts, which go to messengerObserver.
	 */
	private StoveObserver observer;
	private StoveMessengerObserver messengerObserver;
	private static final String TAG = "StoveNotifier";
	
	/**
	 * One JSON string is delivered per call.
	 */
	public interface StoveObserver { 
		public void onReceive(final String data);
	}
	
	public interface StoveMessengerObserver { 
		public void onReceive(final String data);
	}

	private StoveNotifier() {}
	
	/**
	 * The first call creates the instance, and every later call returns that same one, so the
	 * listeners set through it are shared by all the static methods.
	 */
	private static StoveNotifier getInstance() {
		StoveLogger.i(TAG, "getInstance()");
		
		if (instance == null) {
			synchronized (StoveNotifier.class) {
				instance = new StoveNotifier();
			}
		}
		return instance;
	}

	/**
	 * Each call replaces the previous listener rather than adding to a list, so only the most
	 * recently registered observer gets results.
	 */
	public static void addStoveObserver(final StoveObserver observer) {
		getInstance().observer = observer;
	}
	
	public static void addStoveMessengerObserver(final StoveMessengerObserver messengerObserver) {
		getInstance().messengerObserver = messengerObserver;
	}

	public static void notifyInitialize(final InitializeModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyLogin(final LoginModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyLogout(final LogoutModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyUnregister(final UnregisterModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyConfigInfo(final ConfigInfoModel result) {
		// Every backslash is removed from the Gson output before delivery, so any escape sequence
		// inside a string value reaches the listener without its backslash.
		getInstance().observer.onReceive(StoveGson.gson.toJson(result).replace("\\", ""));
		getInstance().showNotfiyLog(result);
	}
	
	/**
	 * The string is delivered unchanged first and only then parsed, just for the log line; optInt
	 * yields 0 for a missing api_id or return_code, and a parse failure is printed without
	 * affecting delivery.
	 */
	public static void notifyConfigInfo(final String data) {
		getInstance().observer.onReceive(data);
		
		if (data != null) {
			try {
				JSONObject jso = new JSONObject(data);
				StoveLogger.i(TAG, "api_id:" + jso.optInt("api_id") + "/returnCode:" + jso.optInt("return_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void notifyGetSubscribe(final GetSubscribeModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	public static void notifyCancelSubscribe(final CancelSubscribeModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyPurchase(final PurchaseModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifySetCharacter(final ValidCharacterModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyLaunchUI(final LaunchUIModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}

	public static void notifyRegister(final RegisterModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	public static void notifyMarketGameList(final GetMarketGameListResult result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	public static void notifyGameAccessToken(final GameAccessTokenModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	public static void notifySetPush(final SetPushModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	public static void notifyGetPush(final GetPushModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	/**
	 * Delivered as given, with no log line.
	 */
	public static void notifyWebGameNotice(final String data) {
		getInstance().observer.onReceive(data);
	}
	
	/**
	 * The listener gets JSONObject's compact string form.
	 */
	public static void notifyHelpMessage(final JSONObject jso) {
		getInstance().observer.onReceive(jso.toString());
	}
	
	public static void notifyAnalysis(final AnalysisModel result) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(result));
		getInstance().showNotfiyLog(result);
	}
	
	/**
	 * Builds a two-key object, e.g. count 3 gives {"count":3,"profile":"<url>"}; JSONObject.put
	 * with a null url removes the key, leaving only the count. Any exception is swallowed, so
	 * nothing is sent in that case.
	 */
	public static void notifyMessage(final int count, final String profileUrl) {
		JSONObject jso = new JSONObject();
		
		try {
			jso.put("count", count);
			jso.put("profile", profileUrl);
			
			if (getInstance().messengerObserver != null) {
				getInstance().messengerObserver.onReceive(jso.toString());
			}
			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Logs through the model's toString and skips null results.
	 */
	private void showNotfiyLog(BaseResult result) {
		if (result != null) {
			StoveLogger.i(TAG, result.toString());
		}
	}
	
	/**
	 * Builds a fixed success reply with return_code 0, "Success", the caller's request id, api_id
	 * -14 and LoggerService's current transaction id. If a put throws, the partly filled object is
	 * still sent to the main listener.
	 */
	public static void notifySendAnalysisLog(final Context context, final String requestID) {
		JSONObject jsO = new JSONObject();
		try {
			jsO.put("return_code", 0);
			jsO.put("return_message", "Success");
			jsO.put("request_id", requestID);
			jsO.put("api_id", -14);
			jsO.put("tranID", LoggerService.getInstance(context).getTranID());

		} catch (JSONException e) {
		}
		
		getInstance().observer.onReceive(jsO.toString());
	}
}
