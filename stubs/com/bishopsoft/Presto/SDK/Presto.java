/*
 * Stand-in for the Presto resource-name obfuscator. It decodes nothing: a hidden name "HEX" is the
 * resource named "presto_" + hex in lower case, and getNSRes gives the id of the running
 * application's resource of that name, whatever its type.
 */
package com.bishopsoft.Presto.SDK;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Presto {

	/** The resource types the code reaches through getNSRes. */
	private static final String[] TYPES = {"style", "color", "layout", "string", "id", "drawable"};

	/** Needs no Context: it runs in static initialisers. */
	public static String getSRes(String code) {
		return "presto_" + code.toLowerCase(Locale.US);
	}

	/** 0 when the application has no resource of that name. */
	public static int getNSRes(String code) {
		Context context = currentApplication();
		if (context == null) {
			return 0;
		}
		String name = getSRes(code);
		for (String type : TYPES) {
			int id = context.getResources().getIdentifier(name, type, context.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		return 0;
	}

	private static Context currentApplication() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app != null) {
				return (Context) app;
			}
		} catch (Exception e) {
			// fall back to the game activity below
		}
		return UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity.getApplicationContext() : null;
	}
}
