/*
 * Stand-in for the Facebook SDK's FacebookSdk: initialising reads the application id from the
 * manifest meta-data "com.facebook.sdk.ApplicationId", as the SDK does.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

	static volatile String applicationId;

	/**
	 * Only the application id is read here.
	 */
	public static void sdkInitialize(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			applicationId = info.metaData != null ? info.metaData.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
	}
}
