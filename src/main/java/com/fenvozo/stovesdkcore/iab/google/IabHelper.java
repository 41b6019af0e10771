/*
 * Runs the Play billing v3 calls for the app. startSetup binds to the service and stores its
 * interface in mService; each later call copies that field into a local, so the null check and the
 * call see the same value. Setup, inventory and consume work each run on a new thread and post
 * their listener to the main looper. launchPurchaseFlow stores the request code, item type and
 * listener of the one pending purchase. handleActivityResult matches the returned request against
 * them and checks the signature with verify before it builds a Purchase. dispose unbinds and
 * clears the pending purchase.
 */
package com.fenvozo.stovesdkcore.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the Play in-app billing service, API version 3. It binds to the service, asks whether
 * billing is supported, lists owned items, opens the buy screen, checks the signed purchase it
 * returns against the app's base64 RSA public key and consumes items. Blocking service calls run
 * on a worker thread; every listener is called on the main thread.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	/**
	 * The bind intent uses this action; setPackage restricts the bind to the Play Store package.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";
	/**
	 * Passed as the API version to every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	// Keys of the service's reply bundles and of the buy screen's result intent
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Sent when the owned items span more than one reply; listOwned passes it back to fetch the
	 * next page.
	 */
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * The purchase is non-null only when the result is a success.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The listener gets the same Purchase it was given, together with the outcome.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Worker threads post every listener callback through this handler to the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gates only logDebug; StoveLogger.e calls are made whatever its value.
	 */
	private boolean mDebug = false;

	/**
	 * Kept so dispose can unbind; null while nothing is bound.
	 */
	private ServiceConnection mConnection;
	/**
	 * Volatile because the connection callbacks and dispose write it while worker threads read it.
	 */
	private volatile IInAppBillingService mService;
	/**
	 * Written by the setup worker, read by the inventory worker.
	 */
	private volatile boolean mSubsSupported = false;

	// The purchase flow that waits for its activity result
	private boolean mPurchasePending = false;
	/**
	 * handleActivityResult compares the returned request code with this; the item type is given to
	 * the Purchase it builds.
	 */
	private int mPurchaseRequestCode;
	private String mPurchaseItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is used so the binding does not hold an activity; bind and
		// unbind go through the same context.
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	/**
	 * Binds to the billing service and checks that API version 3 supports in-app items; whether
	 * subscriptions are supported is noted for inventory queries.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Binding to the billing service.");
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				mService = service;
				// The support checks are blocking remote calls, so they run off the main thread.
				runInBackground(new Runnable() {
					@Override
					public void run() {
						final IabResult result = checkSupport(service);
						logDebug("Setup finished: " + result);
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onIabSetupFinished(result);
							}
						});
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only the interface is cleared; mConnection stays, so dispose can still unbind.
				mService = null;
			}
		};

		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(VENDING_PACKAGE);
		boolean bound;
		try {
			// A SecurityException is handled the same way as bindService returning false.
			bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			StoveLogger.e(TAG, "bindService refused: " + e);
			bound = false;
		}
		if (!bound) {
			// Nothing is bound, so the connection is dropped and dispose skips the unbind. The
			// listener is still called through a post, as on the success path.
			mConnection = null;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
		}
	}

	private IabResult checkSupport(IInAppBillingService service) {
		// Guards a null interface from asInterface, which it returns for a null binder.
		if (service == null) {
			return new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service gave no interface.");
		}
		try {
			String packageName = mContext.getPackageName();
			// In-app support decides the outcome, and a failure returns the service's own response
			// code.
			int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			if (response != IabResult.OK) {
				return new IabResult(response, "In-app billing v3 is not supported.");
			}
			// The subscription check only sets the flag; a negative answer does not fail setup.
			mSubsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == IabResult.OK;
			return new IabResult(IabResult.OK, "Setup successful.");
		} catch (RemoteException e) {
			return new IabResult(IabResult.REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	/**
	 * Lists the owned in-app items, and the owned subscriptions when they are supported. The
	 * inventory is null unless the result is a success.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				// One Inventory collects both passes.
				final Inventory inventory = new Inventory();
				IabResult result = listOwned(ITEM_TYPE_INAPP, inventory);
				// Subscriptions are listed only after the in-app pass succeeds, and the result of
				// the last pass run is the one reported.
				if (result.isSuccess() && mSubsSupported) {
					result = listOwned(ITEM_TYPE_SUBS, inventory);
				}
				final IabResult fResult = result;
				logDebug("Inventory query finished: " + fResult);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(fResult, fResult.isSuccess() ? inventory : null);
					}
				});
			}
		});
	}

	private IabResult listOwned(String itemType, Inventory inventory) {
		IInAppBillingService service = mService;
		if (service == null) {
			return notConnected();
		}
		// A null token asks for the first page.
		String continuation = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuation);
				int response = responseCodeOf(owned);
				if (response != IabResult.OK) {
					return new IabResult(response, "Could not list owned items (" + itemType + ").");
				}
				ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
				// Purchase data and signatures are paired by index, so both lists must be present
				// and the same length.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
					return new IabResult(IabResult.BAD_RESPONSE, "Owned items reply lacks its lists.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					// One bad signature fails the whole query, and queryInventoryAsync then drops
					// the partly filled inventory.
					if (!verify(dataList.get(i), signatureList.get(i))) {
						return new IabResult(IabResult.VERIFICATION_FAILED, "Signature of an owned item does not verify.");
					}
					inventory.addPurchase(new Purchase(itemType, dataList.get(i)));
				}
				// The loop repeats while a token comes back. For example, a first reply with a
				// token and a second without one make two getPurchases calls.
				continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continuation));
		} catch (RemoteException e) {
			return new IabResult(IabResult.REMOTE_EXCEPTION, "RemoteException while listing owned items.");
		} catch (JSONException e) {
			// Raised while a Purchase is built from an item's data string.
			return new IabResult(IabResult.BAD_RESPONSE, "Owned item data is not valid JSON.");
		}
		return new IabResult(IabResult.OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		// Shorthand that buys an in-app item.
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
	}

	/**
	 * Gets a buy intent for the SKU and starts it; its result must be passed to
	 * handleActivityResult, which calls the listener. The payload comes back in the purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		logDebug("Launching purchase flow for " + sku + " (" + itemType + ")");
		IInAppBillingService service = mService;
		IabResult failure;
		if (service == null) {
			failure = notConnected();
		} else {
			try {
				Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, payload);
				int response = responseCodeOf(buy);
				// The buy intent is read only when the response is OK.
				PendingIntent buyIntent = response == IabResult.OK ? (PendingIntent) buy.getParcelable(BUY_INTENT) : null;
				if (response != IabResult.OK) {
					failure = new IabResult(response, "Could not get a buy intent for " + sku + ".");
				} else if (buyIntent == null) {
					failure = new IabResult(IabResult.BAD_RESPONSE, "Buy intent missing for " + sku + ".");
				} else {
					// The pending state is stored before the buy screen starts, so
					// handleActivityResult can find it when the result arrives.
					mPurchasePending = true;
					mPurchaseRequestCode = requestCode;
					mPurchaseItemType = itemType;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			} catch (RemoteException e) {
				failure = new IabResult(IabResult.REMOTE_EXCEPTION, "RemoteException while getting a buy intent.");
			} catch (IntentSender.SendIntentException e) {
				// The buy screen never started, so the stored flow is cleared.
				mPurchasePending = false;
				mPurchaseListener = null;
				failure = new IabResult(IabResult.SEND_INTENT_FAILED, "Could not send the buy intent.");
			}
		}
		// Every path that does not start the buy screen ends here, and the failure is posted to
		// the listener.
		StoveLogger.e(TAG, "Purchase flow not started: " + failure);
		final IabResult fFailure = failure;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(fFailure, null);
			}
		});
	}

	/**
	 * Takes the result of the buy screen started by launchPurchaseFlow. Returns false, doing
	 * nothing, for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for a request code that is not ours, or when no flow is pending, so the
		// caller can route the result elsewhere.
		if (!mPurchasePending || requestCode != mPurchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the result is built, so a second result with the same code returns false.
		mPurchasePending = false;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A cancel is checked first, so it wins even when no data came back.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IabResult.USER_CANCELLED, "Purchase canceled by the user.");
		} else if (data == null) {
			result = new IabResult(IabResult.BAD_RESPONSE, "No data in the purchase result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IabResult.UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode + ".");
		} else {
			// When the extras are null, responseCodeOf gives BAD_RESPONSE.
			int response = responseCodeOf(data.getExtras());
			String json = data.getStringExtra(INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
			if (response != IabResult.OK) {
				result = new IabResult(response, "Problem purchasing the item.");
			} else if (json == null || signature == null) {
				result = new IabResult(IabResult.UNKNOWN_ERROR, "Purchase data or signature missing.");
			} else if (!verify(json, signature)) {
				result = new IabResult(IabResult.VERIFICATION_FAILED, "Purchase signature does not verify.");
			} else {
				try {
					// Uses the item type stored by launchPurchaseFlow.
					purchase = new Purchase(mPurchaseItemType, json);
					result = new IabResult(IabResult.OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IabResult.BAD_RESPONSE, "Purchase data is not valid JSON.");
				}
			}
		}
		logDebug("Purchase result: " + result);
		// Called directly on the thread that delivered the activity result, not through the main
		// handler.
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
		// True whenever the result belonged to the pending flow, whatever its outcome.
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				final IabResult result = consume(purchase);
				logDebug("Consume finished: " + result);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// The token is checked before the service, so a purchase with no token fails even when
		// connected.
		if (TextUtils.isEmpty(token)) {
			return new IabResult(IabResult.MISSING_TOKEN, "Purchase of " + purchase.getSku() + " has no token.");
		}
		IInAppBillingService service = mService;
		if (service == null) {
			return notConnected();
		}
		try {
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != IabResult.OK) {
				return new IabResult(response, "Could not consume " + purchase.getSku() + ".");
			}
			return new IabResult(IabResult.OK, "Consumed " + purchase.getSku() + ".");
		} catch (RemoteException e) {
			return new IabResult(IabResult.REMOTE_EXCEPTION, "RemoteException while consuming.");
		}
	}

	/**
	 * Unbinds from the service. Work already running ends with a not-connected result.
	 */
	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only when a bind succeeded.
		if (mConnection != null) {
			mContext.unbindService(mConnection);
			mConnection = null;
		}
		mService = null;
		mPurchasePending = false;
		mPurchaseListener = null;
	}

	/**
	 * Checks the purchase data against its base64 SHA1withRSA signature with the app's key.
	 */
	private boolean verify(String json, String signature) {
		try {
			// The key is rebuilt from base64 on each call. A malformed key or signature raises an
			// exception, which counts as a failed check.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(json.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			StoveLogger.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * The service leaves RESPONSE_CODE out when it means success, and may send it as an int or a
	 * long.
	 */
	private static int responseCodeOf(Bundle bundle) {
		if (bundle == null) {
			return IabResult.BAD_RESPONSE;
		}
		Object code = bundle.get(RESPONSE_CODE);
		// A missing code means success, as the service reports it.
		if (code == null) {
			return IabResult.OK;
		}
		// Number covers both Integer and Long; a Long 7 becomes 7, and any other type gives
		// BAD_RESPONSE.
		return code instanceof Number ? ((Number) code).intValue() : IabResult.BAD_RESPONSE;
	}

	private static IabResult notConnected() {
		// Reports REMOTE_EXCEPTION for a missing connection.
		return new IabResult(IabResult.REMOTE_EXCEPTION, "Billing service is not connected.");
	}

	private static void runInBackground(Runnable work) {
		// Each operation gets its own thread, and nothing orders one thread against another.
		new Thread(work, TAG).start();
	}

	private void logDebug(String message) {
		if (mDebug) {
			StoveLogger.d(TAG, message);
		}
	}
}
