/*
 * Receives push broadcasts and hands each one to MyIntentService while holding a wake lock, which
 * the service releases with completeWakefulIntent.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class MyBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = "MyBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		StoveLogger.i(TAG, "onReceive");
		ComponentName comp = new ComponentName(context.getPackageName(),
				MyIntentService.class.getName());
		// Pointing the same intent at MyIntentService keeps all GCM extras for the service to
		// read.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

}
