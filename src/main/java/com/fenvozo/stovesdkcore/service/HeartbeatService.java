/*
 * Keeps a session alive with a repeating heartbeat. onCreate posts a Runnable to a Handler on the
 * thread that created the service. While isRunning is true, that Runnable calls runHeartbeat, and
 * it reposts itself every HEART_BEAT_TIME milliseconds until onDestroy removes it. The first
 * runHeartbeat call, whether from the timer or from a start intent, only clears isFirst. Each
 * later call either refreshes a missing or invalid token and retries, or restores purchases and
 * sends a HeartbeatLoader request. The response updates the server time, the round-trip time and
 * the stored token, and may open a notice, ban or update screen or refresh an expired token.
 */
package com.fenvozo.stovesdkcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.HeartbeatLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.HeartbeatResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * {@link 하트비트 서비스. }
 * 
 */

public class HeartbeatService extends Service {

    private static final String TAG = "HeartbeatService";
    /**
     * 60 * 5 * 1000 = 300000 ms; the value is read at each repost, so a change takes effect from
     * the next scheduling.
     */
    public static int HEART_BEAT_TIME = 60 * 5 * 1000; // 5분
    public static long BEFORE_PING = -1;
    /**
     * Last round trip in ms that came in under 10000; stays -1 until one is measured.
     */
    public static long NEXT_PING = -1;
    /**
     * Set by each start intent's EXTRA:service_running, which defaults to true; when false, timer
     * runs only log but keep rescheduling.
     */
    private boolean isRunning = true;
    private boolean isFirst = true;

    @Override
    public IBinder onBind(Intent intent) {
        StoveLogger.i(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StoveLogger.i(TAG, "onCreate()");

        // One post is enough because the Runnable reposts itself.
        mHeartBeatHandler.post(mHeartBeatRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        StoveLogger.i(TAG, "onStartCommand()");
        if (intent != null) {
            isRunning = intent.getBooleanExtra("EXTRA:service_running", true);
            boolean isHeartBeat = intent.getBooleanExtra("EXTRA:service_heart_beat", false);
            if (isHeartBeat) {
                // Sends a heartbeat at once, apart from the timer; if it comes first, it is the
                // call that gets skipped.
                runHeartbeat();
            }
            boolean isOderConfirm = intent.getBooleanExtra("EXTRA:service_order_confirm", false);
            StoveLogger.d(TAG, "isRunning = " + isRunning);
        }

        // If the system kills the service, it is not restarted, so the loop lives only as long as
        // this instance.
        return Service.START_NOT_STICKY;
    }

    private final Handler mHeartBeatHandler = new Handler();
    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                runHeartbeat();
            } else {
                StoveLogger.d(TAG, "Heartbeat is Not Running.");
            }
            // Removing before reposting keeps at most one pending callback.
            mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
            while (mHeartBeatHandler.postDelayed(mHeartBeatRunnable, HEART_BEAT_TIME) == false) {
            }
        }
    };

    private void runHeartbeat() {
        StoveLogger.d(TAG, "runHeartbeat()");
        if (isFirst) {
            isFirst = false;
            // 첫 호출은 건너뜀.
            StoveLogger.d(TAG, "First runHeartbeat() is not running.");
        } else {
            heartbeat();
        }
    }

    private void heartbeat() {
        String token = Stove.getAccessToken(getApplicationContext());
        // Refreshes a missing or invalid token first; on success heartbeat calls itself again with
        // the new token, and on failure it shows a toast and sends no request this cycle.
        if (StoveUtils.isNull(token) || !Stove.isValidAccessToken(getApplicationContext())) {
            StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        heartbeat();
                    } else {
                        StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
                    }
                }
            });
        } else {

            // Purchases are restored before every request that has a valid token.
            reOrderConfirm();
            BEFORE_PING  = System.currentTimeMillis();
            StoveLogger.e(TAG, "@@@@@ BEFORE PING : " + BEFORE_PING);
            LoadManager.startLoad(new HeartbeatLoader(getApplicationContext(), new LoadTask.OnLoadListener<HeartbeatResult>() {

                @Override
                public void onLoadSuccess(HeartbeatResult result) {
                    // Example: sent at 1000 and answered at 1450 gives 450, which is stored; a
                    // round trip of 12000 leaves NEXT_PING unchanged.
                    long send_ping  = System.currentTimeMillis() - BEFORE_PING;
                    if(send_ping < 10000)
                        NEXT_PING = send_ping;
                    Stove.setServerTime(result.getServer_timestamp());
                    StoveLogger.e(TAG, "@@@@@ NEXT PING : " + NEXT_PING);
                    if (result != null) {
                        int return_code = result.getReturn_code();
                        if (return_code == 0) {
                            String access_token = result.getAccess_token();
                            // The server's token replaces the stored one, and when the messenger
                            // flag is on it is also passed to MessengerBridge.
                            Stove.setAccessToken(getApplicationContext(), access_token);
                            if(StoveConfig.STOVE_FLAG_MESSENGER_USE)
                                MessengerBridge.getInstance().renewAccessToken(getApplicationContext(), access_token);

                            NoticeInfo noticeInfo = result.getNotice_info();
                            UpdateInfo updateInfo = result.getUpdate_info();
                            // A notice takes precedence over update info; notice_code 1 opens the
                            // notice action and any other code opens the ban action, both marked
                            // as coming from the heartbeat.
                            if (noticeInfo != null) {
                                StoveLogger.d(TAG, "NoticeMessage!!");
                                if (noticeInfo.getNotice_code() == 1) {
                                    noticeInfo.setHeartbeat(true);
                                    StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    noticeInfo.setHeartbeat(true);
                                    StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                }
                            } else if (updateInfo != null) {
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                // Update code 1 shows nothing; any other code opens the update
                                // screen.
                                if (updateInfo.getUpdate_code() != 1) {
                                    StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                }
                            }
                        } else if (return_code == 10122) {
                            // BAN
                            NoticeInfo noticeInfo = result.getNotice_info();
                            // A ban code is shown with the notice info from the same response.
                            noticeInfo.setHeartbeat(true);
                            StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                        } else if (return_code == 11236 || return_code == 90001) {
                            // 11236: 토큰의 유효기간이 만료가 되었습니다. 유효기간이 만료된 토큰, 90001: expired token입니다.
                            StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                                // Same refresh-and-retry as for a missing token, here triggered by
                                // the server reporting an expired token.
                                @Override
                                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                        heartbeat();
                                    } else {
                                        StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
                                    }
                                }
                            });
                        }
                    }
                }

                // Failures are ignored, and the timer keeps scheduling later runs.
                @Override
                public void onLoadFail(int statusCode, String statusMessage) {

                }
            }));
        }
    }

    /**
     * 재결제 요청하기.
     */
    private void reOrderConfirm() {
        StoveLogger.i(TAG, "reOrderConfirm()");
        String token = Stove.getAccessToken(getApplicationContext());
        // Does nothing without a valid token; this method never refreshes the token itself.
        if (StoveUtils.isNull(token) || !Stove.isValidAccessToken(getApplicationContext())) {
        } else {
            try {
                // Exceptions from the restore are printed and go no further, so the heartbeat
                // request is still sent.
                StoveCore.restorePurchase(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        StoveLogger.i(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        StoveLogger.i(TAG, "onDestroy()");
        // Drops the pending run so that the loop ends with the service.
        mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
        super.onDestroy();
    }
}
