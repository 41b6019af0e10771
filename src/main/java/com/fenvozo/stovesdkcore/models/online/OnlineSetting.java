/*
 * Loads online settings through a process-wide singleton: loadSetting keeps the Context and starts
 * an AsyncTask that fetches a JSON config with an HTTP GET, parses it with Gson into SettingInfo,
 * validates it and reports the outcome to an OnOnlineSettingCallback as a return code and message.
 * The parsed SettingInfo sits in a shared field that all getters read, each returning a fixed
 * default while it is null. Getters therefore give configured values only after loadSetting has
 * run and its load has finished, and the callback is invoked on the AsyncTask's background thread.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.content.Context;
import android.os.AsyncTask;

import com.bishopsoft.Presto.SDK.Presto;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

public class OnlineSetting implements OnlineSettingInterface {
    private final String TAG = "OnlineSetting";

    private static OnlineSetting instance;

    private SettingInfo settingInfo;
    /**
     * Formatted with the app's package name and then the version from StoveUtils.getAppVersion,
     * giving a per-version config file.
     */
    private String STOVE_CDN_URL = "https://static.cdn-host.example/sdkconfig/%s/%s/sdkconfig.json";
    /**
     * Only the package name is filled in, with 0.0.0 fixed in the version slot; tried when the
     * per-version file answers 403 or 404.
     */
    private String STOVE_CDN_URL_RETRY = "https://static.cdn-host.example/sdkconfig/%s/0.0.0/sdkconfig.json";

    private Context ctx;

    public static synchronized OnlineSetting getInstance() {
        if (instance == null) {
            synchronized (OnlineSetting.class) {
                if (instance == null) {
                    instance = new OnlineSetting();
                }
            }
        }
        return instance;
    }


    public void loadSetting(Context context, OnOnlineSettingCallback onlineSettingCallback) {
        StoveLogger.i(TAG, "OnlineSetting Init");

        //init member
        ctx = context;

        // ctx is stored first because the loader reads it from this instance in the background;
        // each call starts a new loader.
        OnlineSettingLoader loader = new OnlineSettingLoader(onlineSettingCallback);
        loader.execute();
    }

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

    /**
     * Checks run in a fixed order and the first failure returns, so the callback hears once: 39999
     * with a message naming the bad field, or 0 with "Success" when all pass. A null info throws
     * on the first line and reaches the loader's catch, which reports 39999.
     */
    private void checkOnlineSettingValue(SettingInfo info, OnOnlineSettingCallback callback) {
        if (info.getGAME_INFO() == null) {

            callback.onComplete(  39999,"GAMEINFO is missing. check online setting." );
            return;
        }

        if (info.getSTOVE_INFO() == null) {
            callback.onComplete(  39999,"STOVE_INFO is missing. check online setting." );
            return;

        }

        ///
        ///--- [S][GAME_INFO]

        if (StoveUtils.isNull(info.getGAME_INFO().getSTOVE_GAME_ID())) {
            callback.onComplete(  39999,"STOVE_GAME_ID is empty. check online setting." );
            return;

        }

        if (StoveUtils.isNull(info.getGAME_INFO().getSTOVE_LAUNCHING_ZONE())) {
            callback.onComplete(  39999,"STOVE_LAUNCHING_ZONE is empty. check online setting." );
            return;

        }

		// The empty or missing case was rejected just above, so equalsIgnoreCase never runs on
		// null; for example "QA" and "Live" pass while "prod" fails.
		String launchingZone = info.getGAME_INFO().getSTOVE_LAUNCHING_ZONE();
		if (!launchingZone.equalsIgnoreCase("dev") &&
				!launchingZone.equalsIgnoreCase("qa") &&
				!launchingZone.equalsIgnoreCase(Presto.getSRes("BCFBD6C6590659EA4DB7CD3C47BDCCEA")) &&
				!launchingZone.equalsIgnoreCase("live")) {
            callback.onComplete(  39999,"STOVE_LAUNCHING_ZONE must set dev, qa, sandbox, live. check online setting." );
            return;
        }

        if (StoveUtils.isNull(info.getGAME_INFO().getSTOVE_MARKET_GAME_ID())) {
            callback.onComplete(  39999,"STOVE_MARKET_GAME_ID is empty. check online setting." );
            return;
        }

        // Accepts 0 to 2 inclusive: 2 passes, while 3 or -1 fails with 39999.
        if ((info.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() < 0)||(info.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION()>2)) {
            callback.onComplete(  39999,"STOVE_SCREEN_ORIENTATION must set 0(port), 1(land), 2(auto). check online setting." );
            return;
        }

        callback.onComplete(0, "Success");

        ///--- [E][GAME_INFO]
    }


    @Override
    public String getMarketGameId()  {

        // Trims surrounding whitespace, so " 12345 " comes back as "12345"; null while nothing is
        // loaded.
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID().trim() : null;

    }

    @Override
    public String getLaunchingZone() {

        // "QA" comes back as "qa"; with nothing loaded the result is "live".
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE().toLowerCase() : "live";
    }

    @Override
    public int getScreenOrientation() {
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() : 2;
    }


    @Override
    public HashMap<String, String> getConfigInfo() {

        // Returns the parsed map itself, or null when nothing is loaded or the JSON had no
        // CONFIG_INFO.
        return settingInfo != null ? settingInfo.getCONFIG_INFO() : null;
    }


    @Override
    public boolean isLogging() {
        // The only getter that reads STOVE_INFO; every boolean getter returns false while nothing
        // is loaded.
        return settingInfo != null ? settingInfo.getSTOVE_INFO().isSTOVE_IS_LOGGING() : false;
    }

    @Override
    public boolean isGamePush() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isSTOVE_POLICY_GAME_PUSH() : false;
    }

    @Override
    public boolean isNightPush() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isSTOVE_POLICY_NIGHT_PUSH() : false;
    }

    @Override
    public boolean isShowLogout() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isLOGOUT_BUTTON_DISPLAY_STATE() : false;
    }

    @Override
    public boolean isShowUnregister() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isUNREGISTER_BUTTON_DISPLAY_STATE() : false;
    }

    @Override
    public String getGameId() {
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_GAME_ID() : null;
    }


    //-------------------------------------------------------------------------
    //기본
    //-------------------------------------------------------------------------
    private class OnlineSettingLoader extends AsyncTask<Void, Void, Void> {
        private OnOnlineSettingCallback onlineSettingCallback;

        OnlineSettingLoader(OnOnlineSettingCallback onOnlineSettingCallback) {
            this.onlineSettingCallback = onOnlineSettingCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            StoveUrlRequest urlRequest = new StoveUrlRequest();
            try {

                {
					StoveHttpResponse returnObject = urlRequest.sendGet(ctx, String.format(STOVE_CDN_URL, ctx.getPackageName(), StoveUtils.getAppVersion(ctx)), false);
                    StoveLogger.d(TAG, "Initialize-OnlineSetting ReturnCode : " + returnObject.getReturnCode());

                    // A 200 is parsed and validated, 403 or 404 triggers the 0.0.0 fallback, and
                    // any other status goes to the callback as its own return code, such as 500
                    // rather than 39999. settingInfo is assigned before validation, so getters use
                    // it even when the check reports 39999.
                    if (returnObject.getReturnCode() == 200) {
                        settingInfo = StoveGson.gson.fromJson(returnObject.getReturnMessage(), SettingInfo.class);
                        checkOnlineSettingValue(settingInfo, onlineSettingCallback);

                    } else if (returnObject.getReturnCode() == 403 || returnObject.getReturnCode() == 404) {

                        // fall back to the version-independent setting
                        returnObject = urlRequest.sendGet(ctx, String.format(STOVE_CDN_URL_RETRY, ctx.getPackageName()), false);
					// A fallback status other than 200 is reported as 39999, with the status
					// joined to the message, so 500 and "error" give "500error".
					if (returnObject.getReturnCode() == 200) {

							StoveToast.showDevToast(ctx, "Initialize-OnlineSetting", returnObject.getReturnCode(), " loaded 0.0.0");

                        settingInfo = StoveGson.gson.fromJson(returnObject.getReturnMessage(), SettingInfo.class);
                        checkOnlineSettingValue(settingInfo, onlineSettingCallback);

                    } else {
                        //Failure
							onlineSettingCallback.onComplete(39999, returnObject.getReturnCode() + returnObject.getReturnMessage());
						}

					} else {
						//Failure
						onlineSettingCallback.onComplete(returnObject.getReturnCode(),  returnObject.getReturnMessage());

                    }
                }

            } catch (JsonSyntaxException e) {
                // Syntax errors and all other exceptions are handled the same way: settingInfo is
                // cleared so getters fall back to defaults, and the callback gets 39999 with the
                // exception's text.
                e.printStackTrace();
                //Failure
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString()); //failed loading resource or json

            } catch (Exception e) {
                e.printStackTrace();
                //Failure
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString()); //failed loading resource or json

            }

            return null;
        }

    }

}
