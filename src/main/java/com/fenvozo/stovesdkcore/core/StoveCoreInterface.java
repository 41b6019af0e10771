/*
 * Declares the callback that receives an access-token refresh result.
 */
package com.fenvozo.stovesdkcore.core;

public interface StoveCoreInterface {

	public interface OnRefreshAccessTokenCallback {
		public void onComplete(final int code, final String message, final String accessToken);
	}
}
