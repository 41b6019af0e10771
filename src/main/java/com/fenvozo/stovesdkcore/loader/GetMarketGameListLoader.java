/*
 * Retrieves the market game list with a GET on the billing market-game-list endpoint and parses it
 * as GetMarketGameListResult. onTask catches any exception, reports it with loadFail(39001,
 * "Network Error.") and returns null in that case.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 마켓 게임 리스트 조회 작업을 요청하는 Loader
 */
public class GetMarketGameListLoader extends LoadTask<GetMarketGameListResult> {
    private static final String TAG = "GetMarketGameListLoader";
    private Context context;


    /**
     * 마켓 게임 리스트 조회 Loader 생성자
     *
     * @param context
     * @param onLoadListener (GetMarketGameListResult)
     */
    public GetMarketGameListLoader(Context context, OnLoadListener<GetMarketGameListResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }


    @Override
    public GetMarketGameListResult onTask() {
        // Null when getGameList threw, after loadFail has reported the failure.
        GetMarketGameListResult result = null;

        try {
            result = getGameList();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private GetMarketGameListResult getGameList() {
        StoveLogger.d(TAG, "getGameList()");


        StoveUrlRequest request = new StoveUrlRequest();
        // The endpoint constant is used unchanged, so the same request is sent on every run.
        GetMarketGameListResult getGameListResult = request.requestGet(context, StoveURL.STOVE_SERVER_API_BILLING_MARKET_GAME_LIST, GetMarketGameListResult.class, true);
        return getGameListResult;
    }
}
