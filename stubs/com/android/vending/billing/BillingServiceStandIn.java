/*
 * Stand-in for the Play Store app's in-app billing service (API version 3), the service IabHelper
 * binds with action "com.android.vending.billing.InAppBillingService.BIND". Owned purchases are
 * kept in memory. A buy is unpaid by default: the buy screen (PlayPurchaseActivity) answers
 * "user cancelled" and nothing becomes owned. Only after a test calls setPaid(true) does the next
 * buy make a purchase, signed (SHA1withRSA) with a key pair made once in this JVM; its public key
 * (X.509, base64) comes from publicKeyBase64(), for the platform server stand-in to hand out as
 * the app's in_app_billing_key.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class BillingServiceStandIn extends Service {

	// Play billing response codes
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ITEM_ALREADY_OWNED = 7;
	static final int ITEM_NOT_OWNED = 8;

	// Extras of the buy screen's intent
	static final String EXTRA_PACKAGE = "packageName";
	static final String EXTRA_SKU = "sku";
	static final String EXTRA_TYPE = "type";
	static final String EXTRA_PAYLOAD = "developerPayload";

	private static final Object LOCK = new Object();
	private static final String KEY_PAIR_PROPERTY = "com.android.vending.billing.standin.keypair";
	private static boolean sPaid = false;
	private static int sOrderCount = 0;
	/** Owned purchases by SKU. */
	private static final Map<String, Owned> sOwned = new LinkedHashMap<String, Owned>();

	private static class Owned {
		final String type;
		final String json;
		final String signature;
		final String token;

		Owned(String type, String json, String signature, String token) {
			this.type = type;
			this.json = json;
			this.signature = signature;
			this.token = token;
		}
	}

	/**
	 * For tests: true makes the next buy a real purchase (once); false takes that back.
	 */
	public static void setPaid(boolean paid) {
		synchronized (LOCK) {
			sPaid = paid;
		}
	}

	/** The public half of the signing key, X.509 encoded, base64. */
	public static String publicKeyBase64() {
		return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
	}

	/**
	 * One key pair per JVM, kept (base64, "private:public") in a system property, so that every
	 * class loader that loads this class (Robolectric gives each sandbox its own) signs with the
	 * key that the server handed out.
	 */
	private static KeyPair keyPair() {
		Properties jvm = System.getProperties();
		synchronized (jvm) {
			try {
				String kept = jvm.getProperty(KEY_PAIR_PROPERTY);
				if (kept == null) {
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(2048);
					KeyPair pair = generator.generateKeyPair();
					jvm.setProperty(KEY_PAIR_PROPERTY,
							Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()) + ":"
									+ Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
					return pair;
				}
				String[] parts = kept.split(":");
				KeyFactory rsa = KeyFactory.getInstance("RSA");
				return new KeyPair(rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(parts[1]))),
						rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(parts[0]))));
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The buy screen's decision. Unless setPaid(true) came first, nothing is bought and null is
	 * returned; otherwise the item becomes owned and {purchase JSON, signature} is returned.
	 */
	static String[] buy(String packageName, String sku, String type, String payload) {
		synchronized (LOCK) {
			// SKUs are the only keys, so an item owned as one type cannot be bought again as the
			// other.
			if (!sPaid || sOwned.containsKey(sku)) {
				return null;
			}
			sPaid = false;
			String token = "standin." + UUID.randomUUID();
			String json;
			try {
				JSONObject purchase = new JSONObject();
				purchase.put("orderId", String.format(Locale.US, "GPA.STANDIN-%04d", ++sOrderCount));
				purchase.put("packageName", packageName);
				purchase.put("productId", sku);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("developerPayload", payload == null ? "" : payload);
				purchase.put("purchaseToken", token);
				json = purchase.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			String signature = sign(json);
			sOwned.put(sku, new Owned(type, json, signature, token));
			return new String[] { json, signature };
		}
	}

	private static String sign(String data) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keyPair().getPrivate());
			signer.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// The token, API version and package are ignored, and everything comes in one reply
			// with no INAPP_CONTINUATION_TOKEN; the Play service pages long lists.
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (LOCK) {
				for (Map.Entry<String, Owned> entry : sOwned.entrySet()) {
					if (entry.getValue().type.equals(type)) {
						skus.add(entry.getKey());
						data.add(entry.getValue().json);
						signatures.add(entry.getValue().signature);
					}
				}
			}
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", OK);
			reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return reply;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle reply = new Bundle();
			synchronized (LOCK) {
				if (sOwned.containsKey(sku)) {
					reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
					return reply;
				}
			}
			Intent screen = new Intent(BillingServiceStandIn.this, PlayPurchaseActivity.class);
			screen.putExtra(EXTRA_PACKAGE, packageName);
			screen.putExtra(EXTRA_SKU, sku);
			screen.putExtra(EXTRA_TYPE, type);
			screen.putExtra(EXTRA_PAYLOAD, developerPayload);
			reply.putInt("RESPONSE_CODE", OK);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return reply;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (LOCK) {
				Iterator<Owned> it = sOwned.values().iterator();
				while (it.hasNext()) {
					Owned owned = it.next();
					if ("inapp".equals(owned.type) && owned.token.equals(purchaseToken)) {
						it.remove();
						return OK;
					}
				}
			}
			return ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
