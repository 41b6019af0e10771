/*
 * Posts a heartbeat to the server and returns the HeartbeatResult. The request carries the app
 * version and, when positive, the value in the static HeartbeatService.NEXT_PING. NEXT_PING is
 * shared state read at the moment the request is built. onTask turns any exception into
 * loadFail(39001, "Network Error.") and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.HeartbeatEntity;
import com.fenvozo.stovesdkcore.models.HeartbeatResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Heartbeat 를 날려주는 작업용 Loader
 */
public class HeartbeatLoader extends LoadTask<HeartbeatResult> {
    private static final String TAG = "HeartbeatLoader";

    private Context mContext;


    public HeartbeatLoader(Context context, OnLoadListener<HeartbeatResult> onLoadListener) {
        super(onLoadListener);
        this.mContext = context;
    }


    @Override
    public HeartbeatResult onTask() {
        // Null when heartbeat threw, after loadFail has reported the failure.
        HeartbeatResult result = null;

        try {
            result = heartbeat();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private HeartbeatResult heartbeat() {
        StoveLogger.d(TAG, "heartbeat()");


        HeartbeatEntity heartbeatEntity = new HeartbeatEntity();

        // ping
        if (HeartbeatService.NEXT_PING > 0) {
            heartbeatEntity.setPing(HeartbeatService.NEXT_PING);

            // Logged at error level so the value appears in logs. It does not affect the request.
            StoveLogger.e(TAG, "@@@@@ SEND PING : " + HeartbeatService.NEXT_PING);
        }


        // game_version
        String appVersion = StoveUtils.getAppVersion(mContext);
        heartbeatEntity.setGame_version(appVersion);


        StoveUrlRequest request = new StoveUrlRequest();
        // The version is read again on each heartbeat, so every request carries the current app
        // version.
        HeartbeatResult heartbeatResult = request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, heartbeatEntity, HeartbeatResult.class, true);
        return heartbeatResult;
    }
}
