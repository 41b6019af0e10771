/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the signed-in local account
 * (LocalFacebookAccount), kept as the current token until logout.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Set;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	AccessToken(String token, String userId, Set<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = permissions;
		this.expires = expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Kept in memory only here; the Facebook SDK also persists the current token.
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	/** Extends the current token, on the main looper; without a current token nothing happens. */
	public static void refreshCurrentAccessTokenAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (AccessToken.class) {
					if (currentAccessToken != null) {
						currentAccessToken = LocalFacebookAccount.refresh(currentAccessToken);
					}
				}
			}
		});
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public String getToken() {
		return token;
	}

	String getUserId() {
		return userId;
	}

	Set<String> getPermissions() {
		return permissions;
	}
}
