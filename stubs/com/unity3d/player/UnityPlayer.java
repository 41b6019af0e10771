/*
 * Stand-in for Unity's UnityPlayer as the plug-in uses it: the running activity, and
 * UnitySendMessage, which hands each message to the listener that the example or a test has set
 * (nothing set = the message goes nowhere).
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	/** Receives what the plug-in sends to the game. */
	public interface MessageListener {
		void onMessage(String gameObject, String method, String message);
	}

	/** The running game activity; UnityPlayerActivity.onCreate sets it. */
	public static Activity currentActivity;

	/** Who plays the game's side; set by the example or a test. */
	public static volatile MessageListener messageListener;

	/**
	 * This listener runs on the caller's thread; Unity delivers the message later, on its main
	 * thread.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		MessageListener listener = messageListener;
		if (listener != null) {
			listener.onMessage(gameObject, method, message);
		}
	}
}
