/*
 * Registers the device with Google Cloud Messaging and stores the returned registration id through
 * StoveShare. register may be called from the main thread, since the blocking gcm.register call
 * runs in doInBackground. Every call shares the static gcm instance.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;

public class GCMRegister {
    private static final String TAG = "GCMRegister";
    private static GoogleCloudMessaging gcm = null;

    public static void register(final Context context) {
        StoveLogger.i(TAG, "register()");
        gcm = GoogleCloudMessaging.getInstance(context);

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Fetches the instance again if the shared field is null when the background work
                // starts.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                try {
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    String regid = gcm.register(SENDER_ID);
                    StoveShare.setGCMRegID(context, regid);
                    StoveLogger.d(TAG, "RegistrationId : " + regid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        };
        asyncTask.execute();
    }

}
