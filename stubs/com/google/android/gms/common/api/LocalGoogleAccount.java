/*
 * Stand-in only, no class of Google Play services: the Google account on this device and whether
 * the user has picked it for this app (the default account that GoogleApiClient signs in).
 * Tests may put another account on the device with set(...).
 */
package com.google.android.gms.common.api;

public class LocalGoogleAccount {

	private static String email = "player@example.com";
	private static String displayName = "Local Player";
	private static boolean chosen;

	/** Puts another account on the device, not yet picked; a null email leaves the device without one. */
	public static synchronized void set(String accountEmail, String accountDisplayName) {
		email = accountEmail;
		displayName = accountDisplayName;
		chosen = false;
	}

	public static synchronized boolean exists() {
		return email != null;
	}

	/** The account picker: the user picks the device's account. Returns its name. */
	public static synchronized String choose() {
		chosen = true;
		return email;
	}

	public static synchronized void clearChoice() {
		chosen = false;
	}

	/** Null unless the device's account has been picked. */
	public static synchronized String chosenEmail() {
		return chosen ? email : null;
	}

	public static synchronized String chosenDisplayName() {
		return chosen ? displayName : null;
	}
}
