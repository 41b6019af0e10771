/*
 * Stand-in for the Facebook SDK's LoginManager: a login signs in the device's local account
 * (LocalFacebookAccount), makes its token the current one and ends through the registered
 * FacebookCallback on the main looper (onCancel when the device has no account).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalFacebookAccount;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** The callback registered last gets the outcome of the next login. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callback manager is ignored here; the SDK routes results through it.
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = LocalFacebookAccount.logIn(permissions);
				if (token != null) {
					AccessToken.setCurrentAccessToken(token);
				}
				if (callback == null) {
					return;
				}
				if (token == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
