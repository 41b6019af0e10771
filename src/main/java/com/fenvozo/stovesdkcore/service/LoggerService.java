/*
 * Records analytics step events as JSON and uploads them, either by queuing them in a
 * PersistentAnalyticsStore for batched sending or by posting one event directly. A private
 * preferences file remembers the last tranID, memberNo, mGameID and stepID, and these fill blank
 * fields in later events. The first putLog starts a one-thread scheduler that calls run() every
 * SCHEDULE_TIME seconds. Once a market game id and an api zone are saved, run() or send() calls
 * mStore.dispatch(). A batch passed to addToAnalytics(List) is removed from the store only after
 * the server returns return_code 0.
 */
package com.fenvozo.stovesdkcore.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.database.PersistentAnalyticsStore;
import com.fenvozo.messenger.database.PersistentAnalyticsStore.Hit;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoggerService extends Thread {
	/**
	 * Period of the scheduled run() calls, in seconds, used by startService.
	 */
	private static final long SCHEDULE_TIME = 300;		// 300 sec

	private static final String TAG = LoggerService.class.getSimpleName();
	private static final String PREF_NAME = "stove_anlytics";

	/**
	 * Lazily built instance; clear() resets it so the next getInstance builds a new service with a
	 * new tranID.
	 */
	private static LoggerService sService = null;

	private final Context mContext;
	private final PersistentAnalyticsStore mStore;
	/**
	 * Random UUID made once per instance; the store always files events under it, even when the
	 * event JSON carries another tranID.
	 */
	private final String mTranID;
	private SharedPreferences mPrefs;

	private String mCountry;
	private String mGameVersion = "0.0.0";
	
	/**
	 * Set by startService and cleared by stopService; putLog checks it to start the scheduler on
	 * the first logged event.
	 */
	private volatile boolean isStarted = false;
	/**
	 * Skips dispatch when run() or send() is already dispatching.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Allows one batch upload at a time; both Volley callbacks reset it.
	 */
	private volatile boolean isNetworking = false;
	/**
	 * A shut-down executor cannot take new tasks, so startService replaces it when needed.
	 */
	private ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

	public LoggerService(Context context) {
		this(context, new PersistentAnalyticsStore(context));
	}

	/**
	 * The store gets a reference to this service. Country comes from the mobile country code, or
	 * from the default locale when that is empty.
	 */
	public LoggerService(Context context, PersistentAnalyticsStore store) {
		mContext = context;
		mStore = store;
		mStore.setLoggerService(this);

		mCountry = PhoneUtils.getMobileCountryCode(mContext);
		if (TextUtils.isEmpty(mCountry)) {
			mCountry = Locale.getDefault().getCountry();
		}

		// Package versionName, or "0.0.0" if the lookup throws.
		mGameVersion = getVersion(context);

		mTranID = UUID.randomUUID().toString();
		mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		// No stepID is saved on first use or after clear(). A background thread then copies the
		// store's last hit into preferences so the fallbacks in putLog have values.
		if (TextUtils.isEmpty(mPrefs.getString("stepID", ""))) {
			Thread thr = new Thread(new Runnable() {
				@Override
				public void run() {
					Hit hit = mStore.getLastHit();
					if (hit != null) {
						try {
							saveLastHit(new JSONObject(hit.getTranJson()));
						}
						catch (Exception e) {}
					}
				}
			});
			thr.start();
		}
	}

	public static LoggerService getInstance(Context context) {
		if (sService == null) {
			sService = new LoggerService(context);
		}
		
		return sService;
	}

	/**
	 * Looks up versionName for this app's own package; any exception keeps the default.
	 */
	private String getVersion(Context context) {
		String result = "0.0.0";

		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (Exception e) {}

		return result;
	}

	/**
	 * Parses each hit's stored JSON into one array, filling a blank tranID or mGameID from
	 * preferences.
	 */
	private JSONArray getJsonRequest(List<Hit> list) {
		JSONArray result = null;

		try {
			result = new JSONArray();
			for (Hit hit : list) {
				JSONObject json = new JSONObject(hit.getTranJson());
				// A missing key reads as empty and is filled like a blank one. Any parsing
				// failure makes the whole batch null.
				if (TextUtils.isEmpty(json.optString("tranID"))) {
					json.put("tranID", mPrefs.getString("tranID", ""));
				}

				String marketGameID = json.optString("mGameID");
				if (TextUtils.isEmpty(marketGameID)) {
					json.put("mGameID", mPrefs.getString("mGameID", ""));
				}

				result.put(json);
			}
		}
		catch (Exception e) {
			Log.w(TAG, "");
			result = null;
		}

		return result;
	}

	/**
	 * Scheduled task; does nothing until both a market game id and an api zone are saved.
	 */
	@Override
	public void run() {
		String marketGameID = mPrefs.getString("mGameID", "");
		if (TextUtils.isEmpty(marketGameID)) {
			return;
		}

		String zone = mPrefs.getString("api_zone", "");
		if (TextUtils.isEmpty(zone)) {
			return;
		}

		if (isRunning) {
			return;
		}

		isRunning = true;
		mStore.dispatch();
		isRunning = false;
	}
	
	/**
	 * getString throws on a missing key, which skips that field and all later ones. The finally
	 * block still commits the fields read before it. On Android a numeric memberNo is saved as
	 * text, e.g. -1 becomes "-1".
	 */
	private void saveLastHit(JSONObject json) {
		SharedPreferences.Editor editor = mPrefs.edit();
		
		try {
			String tranID = json.getString("tranID");
			if (!TextUtils.isEmpty(tranID)) {
				editor.putString("tranID", tranID);
			}
			
			String memberNo = json.getString("memberNo");
			if (!TextUtils.isEmpty(memberNo)) {
				editor.putString("memberNo", memberNo);
			}
			
			String mGameID = json.getString("mGameID");
			if (!TextUtils.isEmpty(mGameID)) {
				editor.putString("mGameID", mGameID);
			}
			
			String stepID = json.getString("stepID");
			if (!TextUtils.isEmpty(stepID)) {
				editor.putString("stepID", stepID);
			}
		}
		catch (Exception e) {}
		finally {
			editor.commit();
		}
	}

	/**
	 * Posts one event directly and ignores the reply; returns true once the request is queued.
	 */
	private boolean addToAnalytics(Context context, JSONObject json) {
		JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
				StoveURL.SOCIAL_LOGGER_URL,
				json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
				});

		RequestManager.getInstance(context).addToRequestQueue(req);
		return true;
	}

	/**
	 * Returns false without sending if an upload is in flight, so the hits stay stored. The list
	 * must be non-empty, since the log line reads its first and last element.
	 */
	public boolean addToAnalytics(final List<Hit> list) {
		if (isNetworking) {
			return false;
		}

		Log.e(TAG, "addToAnalytics : " + list.get(0).getTranID() + " ~ " + list.get(list.size() - 1).getTranID());

		isNetworking = true;
		JSONArray param = getJsonRequest(list);

		JsonArrayRequest req = new JsonArrayRequest(JsonArrayRequest.Method.POST,
				StoveURL.SOCIAL_LOGGER_URL,
				param,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						isNetworking = false;

						try {
							// Success is return_code 0 in element 0; parseNetworkResponse wraps
							// the server's single object at that index.
							int nReturnCode = response.getJSONObject(0).getInt("return_code");
							if (nReturnCode == 0) {
								Hit lastHit = null;

								try {
									// Finds the hit with the largest tranTime: times 100, 300 and
									// 200 give 300. A non-numeric tranTime ends the scan early,
									// keeping the newest found so far.
									for (Hit hit : list) {
										long nHit = Long.parseLong(hit.getTranTime());
										
										if (lastHit == null) {
											lastHit = hit;
										}
										else if (Long.parseLong(lastHit.getTranTime()) < nHit) {
											lastHit = hit;
										}
									}
								}
								catch (Exception e) {}

								if (lastHit != null) {
									// Only the newest tranTime is passed; the store decides which
									// hits that removes.
									mStore.deleteHits(lastHit.getTranTime());
								}
							}
						}
						catch (Exception e) {
							Log.w(TAG, "", e);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reset first so a later dispatch can retry the same hits.
						isNetworking = false;

						try {
							if (error != null) {
								if (error.getMessage() != null) {
									// networkResponse can be null when no response arrived; the
									// exception is then caught and a generic line is logged.
									Log.e(TAG, String.format("status [%d] : %s", error.networkResponse.statusCode, error.getMessage()));
								}
							}
						}
						catch (Exception e) {
							StoveLogger.e(TAG, "Error LoggerService Response...");
						}
					}
				}) {
			@Override
			protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
				try {
					JSONArray resp = new JSONArray();
					resp.put(new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers))));
					return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
				}
				catch (Exception e) {
					return Response.error(new ParseError(e));
				}

			}
		};

		RequestManager.getInstance(mContext).addToRequestQueue(req);

		return true;
	}

	/**
	 * Left-justifies to length and turns every space into '0': "12" with 6 gives "120000", and
	 * null gives "null00". Longer strings are unchanged.
	 */
	private static String RPadZero(String str, int length) {
		return String.format("%1$-" + length + "s", str).replaceAll(" ", "0");
	}

	/**
	 * Builds a queued event with the instance tranID, fills blank arguments from preferences, and
	 * returns the store's result. A non-numeric memberNo makes parseLong throw, so it returns
	 * false.
	 */
	private boolean putLog(String memberNo, String marketGameID, String stepID, String stepResult, long currentTime, boolean isFirst) {
		JSONObject param = new JSONObject();
		
		if (!isStarted) {
			startService();
		}

		String tranID = mTranID;

		if (TextUtils.isEmpty(memberNo)) {
			memberNo = mPrefs.getString("memberNo", "");
		}

		if (TextUtils.isEmpty(marketGameID)) {
			marketGameID = mPrefs.getString("mGameID", "");
		}

		if (TextUtils.isEmpty(stepID)) {
			stepID = mPrefs.getString("stepID", "");
		}

		// Also pads an empty stepID, which becomes "000000".
		if (stepID == null || stepID.length() < 6) {
			stepID = RPadZero(stepID, 6);
		}

		try {
			param.put("tranID", tranID);
			if (!TextUtils.isEmpty(memberNo)) {
				param.put("memberNo", Long.parseLong(memberNo));
			}
			else {
				param.put("memberNo", -1);
			}
			param.put("mGameID", marketGameID);
			param.put("stepID", stepID);
			param.put("utc", currentTime);
			param.put("stepResult", stepResult);

			param.put("isFirst", isFirst ? 1 : 0);
			param.put("country", mCountry);
			param.put("game_version", mGameVersion);
			param.put("anal_version", StoveConfig.ANALYSIS_VER);
			param.put("os_version", Build.VERSION.SDK_INT);
			param.put("os_name", "android");
		}
		catch (Exception e) {
			return false;
		}

		// Saved before storing so later events with blank fields inherit these values.
		saveLastHit(param);
		
		boolean ret = mStore.putLog(mTranID, param.toString(), Long.valueOf(currentTime).toString());
		return ret;
	}

	public String getTranID() {
		return mTranID;
	}

	/**
	 * An initial delay of 0 runs dispatch at once. Calling again while started schedules a second
	 * periodic task.
	 */
	public void startService() {
		isStarted = true;
		if (mScheduler.isShutdown()) {
			mScheduler = Executors.newScheduledThreadPool(1);
		}
		mScheduler.scheduleAtFixedRate(this, 0, SCHEDULE_TIME, TimeUnit.SECONDS);
	}

	/**
	 * Stops future runs; a run already in progress finishes.
	 */
	public void stopService() {
		isStarted = false;
		mScheduler.shutdown();
	}

	/**
	 * Same fields as putLog, but uses the device clock and posts at once. Nothing is stored and
	 * preferences are not updated.
	 */
	public boolean addToAnalytics(String memberNo, String marketGameID, String stepID, String stepResult, boolean isFirst) {
		JSONObject param = new JSONObject();
		
		String tranID = mTranID;

		if (TextUtils.isEmpty(memberNo)) {
			memberNo = mPrefs.getString("memberNo", "");
		}

		if (TextUtils.isEmpty(marketGameID)) {
			marketGameID = mPrefs.getString("mGameID", "");
		}

		if (TextUtils.isEmpty(stepID)) {
			stepID = mPrefs.getString("stepID", "");
		}

		if (stepID == null || stepID.length() < 6) {
			stepID = RPadZero(stepID, 6);
		}

		try {
			param.put("tranID", tranID);
			if (!TextUtils.isEmpty(memberNo)) {
				param.put("memberNo", Long.parseLong(memberNo));
			}
			else {
				param.put("memberNo", -1);
			}
			param.put("mGameID", marketGameID);
			param.put("stepID", stepID);
			param.put("utc", System.currentTimeMillis());
			param.put("stepResult", stepResult);

			param.put("isFirst", isFirst ? 1 : 0);
			param.put("country", mCountry);
			param.put("game_version", mGameVersion);
			param.put("anal_version", StoveConfig.ANALYSIS_VER);
			param.put("os_version", Build.VERSION.SDK_INT);
			param.put("os_name", "android");
		}
		catch (Exception e) {
			return false;
		}

		return addToAnalytics(mContext, param);
	}


	/**
	 * Prefers server time and falls back to the device clock when it is zero or negative.
	 */
	public boolean putLog(String memberNo, String marketGameID, String stepID, String stepResult, boolean isFirst) {
		long currentTime = Stove.getServerTime();
		if (currentTime <= 0) {
			currentTime = System.currentTimeMillis();
		}
		return putLog(memberNo, marketGameID, stepID, stepResult, currentTime, isFirst);
	}

	/**
	 * Uses the caller's values as given: no preference fallback, no stepID padding and no
	 * saveLastHit.
	 */
	public boolean putLog(String tranID, String memberNo, String marketGameID, String stepID, String stepResult, long currentTime, boolean isFirst) {
		JSONObject param = new JSONObject();
		if (!isStarted) {
			startService();
		}

		try {
			param.put("tranID", tranID);
			if (!TextUtils.isEmpty(memberNo)) {
				param.put("memberNo", Long.parseLong(memberNo));
			}
			else {
				param.put("memberNo", -1);
			}
			param.put("mGameID", marketGameID);
			param.put("stepID", stepID);
			param.put("utc", currentTime);
			param.put("stepResult", stepResult);

			param.put("isFirst", isFirst ? 1 : 0);
			param.put("country", mCountry);
			param.put("game_version", mGameVersion);
			param.put("anal_version", StoveConfig.ANALYSIS_VER);
			param.put("os_version", Build.VERSION.SDK_INT);
			param.put("os_name", "android");
		}
		catch (Exception e) {
			return false;
		}

		boolean ret = mStore.putLog(mTranID, param.toString(), Long.valueOf(currentTime).toString());
		return ret;
	}
	
	/**
	 * Last market game id saved by saveLastHit, or empty.
	 */
	public String getMarketGameId() {
		return mPrefs.getString("mGameID", "");
	}

	/**
	 * Blanks memberNo and stepID but keeps tranID, mGameID and api_zone. The blank stepID makes
	 * the next constructor restore fields from the store's last hit.
	 */
	public void clear() {
		sService = null;

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("memberNo", "");
		editor.putString("stepID", "");
		editor.commit();
	}

	/**
	 * run() and send() stay idle until a non-empty zone is saved here.
	 */
	public void setApiZone(String zone) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("api_zone", zone);
		editor.commit();
	}

	/**
	 * Manual dispatch on the caller's thread, with the same guards as run().
	 */
	public void send() {
		String marketGameID = mPrefs.getString("mGameID", "");
		if (TextUtils.isEmpty(marketGameID)) {
			return;
		}

		String zone = mPrefs.getString("api_zone", "");
		if (TextUtils.isEmpty(zone)) {
			return;
		}

		if (isRunning) {
			return;
		}

		isRunning = true;
		mStore.dispatch();
		isRunning = false;
	}
}
