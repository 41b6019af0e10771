/*
 * Receives the install-referrer broadcast, URL-decodes its "referrer" extra as UTF-8, and stores
 * it via StoveShare.setReferrerInfo.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

public class StoveCoreReceiver extends BroadcastReceiver {


	private static final String TAG = "StoveCoreReceiver";

	public StoveCoreReceiver()
	{
		StoveLogger.i(null, "StoveCoreReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StoveLogger.i(TAG, "onReceive()");

		if ( null == intent )
		{
			return;
		}

		try
		{
			// A null action throws here; the exception is caught below and only logged.
			String action = intent.getAction();
			if(action.equals("com.android.vending.INSTALL_REFERRER"))
			{
				String rawReferrer = intent.getStringExtra("referrer");

				StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);

				// A missing extra stores nothing.
				if ( null != rawReferrer )
				{
					// For example, "a%3Db+c" decodes to "a=b c".
					String referrer = URLDecoder.decode(rawReferrer, "UTF-8");

					StoveLogger.i(TAG, "referrer = " + referrer);

					StoveShare.setReferrerInfo(context, referrer);
				}
			}
		}
		catch(Exception e)
		{
			StoveLogger.i(TAG, e.toString());
		}
	}
}
