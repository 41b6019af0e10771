/*
 * Fetches policy information with a GET to the policy endpoint on a background thread and passes
 * the PolicyUsableResult to the listener; no body or parameters are sent. An exception becomes
 * loadFail(39001, "Network Error."), which LoadTask turns into onLoadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.PolicyUsableResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class PolicyUsableLoader extends LoadTask<PolicyUsableResult> {
	private static final String TAG = "PolicyUsableLoader";

	private Context context = null;

	public PolicyUsableLoader(Context context,LoadTask.OnLoadListener<PolicyUsableResult> listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public PolicyUsableResult onTask() {
		PolicyUsableResult result = null;
		try {
			result = policyUsable();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		// Null after a caught exception; the failure reaches the listener through the message set
		// by loadFail.
		return result;
	}

	/** 정책 정보 조회 */
	private PolicyUsableResult policyUsable() {
		StoveLogger.d(TAG, "PolicyUsableLoader()");
		return new StoveUrlRequest().requestGet(context,
				StoveURL.STOVE_SERVER_URL_SDKWEB_POLICY_USABLE,
				PolicyUsableResult.class, true);
	}

}
