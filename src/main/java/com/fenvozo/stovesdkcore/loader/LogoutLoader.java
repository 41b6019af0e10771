/*
 * Posts an empty LogoutEntity to the logout endpoint on a background thread and hands the parsed
 * LogoutResult to the listener. Any exception becomes loadFail(39001, "Network Error.") and so an
 * onLoadFail callback.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.LogoutEntity;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class LogoutLoader extends LoadTask<LogoutResult>{
	private static final String TAG = "LogoutLoader";

	private Context context;

	public LogoutLoader(Context context,LoadTask.OnLoadListener<LogoutResult> listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public LogoutResult onTask() {
		LogoutResult result = null;
		try {
			result = logout();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}

	private LogoutResult logout() {
		StoveLogger.d(TAG, "logout()");
		LogoutEntity entity = new LogoutEntity();

		// No field of the entity is set here, so the request is identified by the endpoint alone.
		return new StoveUrlRequest().requestPost(context,
				StoveURL.STOVE_SERVER_API_AUTH_LOGOUT, entity,
				LogoutResult.class, true);
	}
	
}
