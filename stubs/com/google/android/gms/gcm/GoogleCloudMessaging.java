/*
 * Stand-in for Play services' GoogleCloudMessaging (GCM). register gives a registration id made
 * on this machine; deliver(...) plays the GCM service: it sends a message to the app registered
 * under an id as the "com.google.android.c2dm.intent.RECEIVE" broadcast that the app's receiver
 * listens for.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Registration id by package and sender ids, and the package and first sender of each id. */
	private static final Map<String, String> idsByRegistration = new HashMap<String, String>();
	private static final Map<String, String[]> registrations = new HashMap<String, String[]>();

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** The same package and senders get the same id again. */
	public String register(String... senderIds) throws IOException {
		// Registers on any thread, unlike GCM, which throws IOException when register is called on
		// the main thread.
		String packageName = context.getPackageName();
		String key = packageName + " " + Arrays.toString(senderIds);
		synchronized (registrations) {
			String registrationId = idsByRegistration.get(key);
			if (registrationId == null) {
				registrationId = new BigInteger(512, RANDOM).toString(36);
				idsByRegistration.put(key, registrationId);
				registrations.put(registrationId, new String[]{packageName, senderIds.length > 0 ? senderIds[0] : null});
			}
			return registrationId;
		}
	}

	/** The type of a delivered message: "message_type" if the service set it, else a plain message. */
	public String getMessageType(Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Test-facing: the GCM service delivers data (the push's extras) to the app registered under
	 * registrationId. False when no such id was given out here.
	 */
	public static boolean deliver(Context context, String registrationId, Bundle data) {
		String[] registration;
		synchronized (registrations) {
			registration = registrations.get(registrationId);
		}
		if (registration == null) {
			return false;
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(registration[0]);
		intent.putExtras(data);
		if (registration[1] != null) {
			intent.putExtra("from", registration[1]);
		}
		context.sendBroadcast(intent);
		return true;
	}
}
