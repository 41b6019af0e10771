/*
 * Stand-in for Play services' ConnectionResult. SIGN_IN_REQUIRED is resolved by the account
 * picker: it picks the device's account (LocalGoogleAccount) and hands the activity the result
 * RESULT_OK, or RESULT_CANCELED when the device has no account, through its onActivityResult.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.LocalGoogleAccount;

import java.lang.reflect.Method;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean hasResolution() {
		return statusCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			throw new IntentSender.SendIntentException("No resolution for status " + statusCode);
		}
		final Intent data = new Intent();
		final int resultCode;
		if (LocalGoogleAccount.exists()) {
			data.putExtra(AccountManager.KEY_ACCOUNT_NAME, LocalGoogleAccount.choose());
			resultCode = Activity.RESULT_OK;
		} else {
			resultCode = Activity.RESULT_CANCELED;
		}
		// Calls onActivityResult directly on the main looper, unlike Play services, which starts
		// the resolution's PendingIntent for a result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + statusCode + ", hasResolution=" + hasResolution() + "}";
	}
}
