/*
 * Receives the install-referrer broadcast sent when the app is installed through a link, and
 * stores its URL-decoded referrer string through StoveShare.setReferrerInfo. A broadcast whose
 * boolean extra stove_secret is true stores no referrer; it only sets
 * StoveConfig.STOVE_FLAG_HELP_LOG from its stove_log extra.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

/**
 * {@link BroadcastReceiver를 받는 receiver. 링크를 통한 앱 설치시 install referrer 데이터를 받기 위함. }
 * 
 */

public class ReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "ReferrerReceiver";

    public ReferrerReceiver() {
        StoveLogger.i(null, "ReferrerReceiver.ReferrerReceiver()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StoveLogger.i(TAG, "onReceive()");
        try {
            if (intent != null) {
                // Any exception thrown in this block, including a failed decode, is swallowed by
                // the catch below, so nothing is stored.
                if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                    boolean is_secret = intent.getBooleanExtra("stove_secret", false);
                    if (is_secret) {
                        StoveConfig.STOVE_FLAG_HELP_LOG = intent.getBooleanExtra("stove_log", false);
                    } else {
                        // Pull out the referrer details
                        String rawReferrer = intent.getStringExtra("referrer");
                        StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);

                        if (rawReferrer != null) {
                            // Decode the URL-encoded referrer
                            String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                            StoveLogger.i(TAG, "referrer = " + referrer);

                            StoveShare.setReferrerInfo(context, referrer);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
