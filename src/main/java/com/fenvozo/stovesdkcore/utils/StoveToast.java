/*
 * Shows short toasts only while StoveConfig.STOVE_FLAG_SHOW_LOG is set, and ignores a null
 * context.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

public class StoveToast {

	public static void showToast(Context context, String msg){
		if(StoveConfig.STOVE_FLAG_SHOW_LOG && context != null){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, int resId){
		if(StoveConfig.STOVE_FLAG_SHOW_LOG && context != null){
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts to the main looper with no delay, so it can be called from any thread; the flag is
	 * read when the toast runs, not when it is posted. The text reads "[method] Code : n Msg :
	 * message".
	 */
	public static void showDevToast(final Context context, final String methodName, final int returnCode, final String returnMessage){
		if(context != null){
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(StoveConfig.STOVE_FLAG_SHOW_LOG){
						Toast.makeText(context, "[" + methodName + "] " + "Code : " + returnCode + " Msg : " +returnMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}, 0);
		}
	}
}
