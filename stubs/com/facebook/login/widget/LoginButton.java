/*
 * Stand-in for the Facebook SDK's LoginButton: a Button whose click starts a login with its read
 * permissions through the LoginManager stand-in.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();

	/** The callers' own build of the SDK takes a flag here; the stand-in has no use for it. */
	public LoginButton(Context context, boolean flag) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Never offers logout, unlike the SDK button.
				LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
