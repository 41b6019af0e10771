/*
 * Wraps android.util.Log so every message goes out under the single tag "StovePlatform", with the
 * caller's tag in brackets. Messages are written only when StoveConfig.STOVE_FLAG_SHOW_LOG or
 * STOVE_FLAG_HELP_LOG is set.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

public class StoveLogger {
	private final static String LOG_NAME = "StovePlatform";
	
	/**
	 * A null tag or message drops the call silently; d("AnalysisWrapper", "x") logs
	 * "[AnalysisWrapper] x".
	 */
	public static void d(String tag, String message){
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null){
			Log.d(LOG_NAME, "[" + tag + "] " + message);
		}
	}
	
	public static void e(String tag, String message) {
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null) {
			Log.e(LOG_NAME, "[" + tag + "] " + message);
		}
	}
	
	/**
	 * Passes the throwable to Log so its stack trace follows the message; a null message still
	 * drops the whole call, throwable included.
	 */
	public static void e(String tag, String message, Throwable e) {
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null) {
			Log.e(LOG_NAME, "[" + tag + "] " + message, e);
		}
	}
	
	public static void v(String tag, String message){
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null){
			Log.v(LOG_NAME, "[" + tag + "] " + message);
		}
	}
	
	public static void i(String tag, String message){
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null){
			Log.i(LOG_NAME, "[" + tag + "] " + message);
		}
	}
	
	public static void w(String tag, String message){
		if((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && tag != null && message != null){
			Log.w(LOG_NAME, "[" + tag + "] " + message);
		}
	}
}
