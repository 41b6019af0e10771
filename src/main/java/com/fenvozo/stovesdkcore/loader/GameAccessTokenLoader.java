/*
 * Fetches a game access token with a body-less GET on the access-token endpoint and returns it
 * parsed as GameAccessTokenResult. onTask maps any exception to loadFail(39001, "Network Error.")
 * and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 게임 액세스 토큰 조회 작업 요청 Loader
 */
public class GameAccessTokenLoader extends LoadTask<GameAccessTokenResult> {
    private static final String TAG = "GameAccessTokenLoader";

    private Context context;


    public GameAccessTokenLoader(Context context, OnLoadListener<GameAccessTokenResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }


    @Override
    public GameAccessTokenResult onTask() {
        // Null unless getGameAccessToken completes without throwing.
        GameAccessTokenResult result = null;

        try {
            result = getGameAccessToken();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private GameAccessTokenResult getGameAccessToken() {
        StoveLogger.d(TAG, "getGameAccessToken()");


        StoveUrlRequest request = new StoveUrlRequest();
        // The URL is the constant as is. No member number or other parameter is added here.
        GameAccessTokenResult getGameAccessTokenResult = request.requestGet(context, StoveURL.STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN, GameAccessTokenResult.class, true);
        return getGameAccessTokenResult;
    }

}
