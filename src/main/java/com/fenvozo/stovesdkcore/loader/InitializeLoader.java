/*
 * Sends the initialization request to the initialize endpoint and returns InitializeResult. The
 * request holds the market game id, app version, device info and stored push registration ID.
 * onTask also logs the exception and prints its stack trace before calling loadFail(39001,
 * "Network Error."), and the result is then null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Initialize 작업 요청 Loader
 */
public class InitializeLoader extends LoadTask<InitializeResult> {
    private static final String TAG = "InitializeLoader";
    private Context mContext;


    /**
     * Initialize Loader 생성자
     * @param context
     * @param onLoadListener (InitializeResult)
     */
    public InitializeLoader(Context context, OnLoadListener<InitializeResult> onLoadListener) {
        super(onLoadListener);
        this.mContext = context;
    }


    @Override
    public InitializeResult onTask() {
        // Stays null when initialize throws.
        InitializeResult result = null;

        try {
            result = initialize();

        } catch (Exception e) {
            // Extra logging on failure before the error is reported through loadFail.
            StoveLogger.e(TAG, "InitializeLoader Exception");
            e.printStackTrace();
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private InitializeResult initialize() {

        StoveLogger.d(TAG, "initialize()");

        InitializeEntity initializeEntity = new InitializeEntity();

        // market_game_id
        String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        // Taken from the OnlineSetting singleton, which must hold the market game id before this
        // task runs.
        initializeEntity.setMarket_game_id(marketGameId);


        // game_version
        String appVersion = StoveUtils.getAppVersion(mContext);
        initializeEntity.setGame_version(appVersion);


        // device_info
        initializeEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));


        // push_id
        String m_GcmRegID = StoveShare.getGCMRegID(mContext);
        // Logs the raw value before the null check, so a missing ID appears here as null or empty.
        StoveLogger.i(TAG, "m_GcmRegID : " + m_GcmRegID);

        // A missing registration ID is sent as an empty string instead of being left unset.
        if (!StoveUtils.isNull(m_GcmRegID)) {
            initializeEntity.setPush_id(m_GcmRegID);

        } else {
            initializeEntity.setPush_id("");
        }

        StoveUrlRequest request = new StoveUrlRequest();
        InitializeResult initializeResult = request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE, initializeEntity, InitializeResult.class, false);

        return initializeResult;
    }

}
