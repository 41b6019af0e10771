/*
 * Saves a crash snapshot, then passes the exception on to the default handler that was in place
 * when this object was built. The snapshot holds the transaction id, member number, market game id
 * and the current time in milliseconds. It is serialized to JSON and stored through StoveShare.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AnalysisUnCaughtEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.LoggerService;

public class StoveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = "StoveUncaughtExceptionHandler";
    private Context context;
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    public StoveUncaughtExceptionHandler(Context context) {
        // The default handler is captured here, so the object must be created before it is
        // installed as the new default.
        uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StoveLogger.e(TAG, "uncaughtException()");
        AnalysisUnCaughtEntity unCaughtEntity = new AnalysisUnCaughtEntity();
        unCaughtEntity.setTransaction_id(LoggerService.getInstance(context).getTranID());
        unCaughtEntity.setMember_no(Stove.getMemberNo());
        unCaughtEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        unCaughtEntity.setRegistration_date(System.currentTimeMillis());
        StoveShare.setUncaughtInfo(context, StoveGson.gson.toJson(unCaughtEntity));

        // Runs only after the snapshot is stored, because the delegated handler may end the
        // process.
        uncaughtHandler.uncaughtException(thread,ex);
    }
}
