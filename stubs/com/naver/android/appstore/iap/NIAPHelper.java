/*
 * Stand-in for the Naver app store IAP library's NIAPHelper. The store answers UNPAID: a payment
 * ends in onCancel (the user did not pay) unless a test has called setPaid(true), which makes the
 * next payment succeed with a Purchase made on this machine. Owned, not yet consumed purchases are
 * kept in memory; listing and consuming answer from them. Listeners are called on the main looper.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NIAPHelper {

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onCancel();

		void onFail(NIAPHelperErrorType errorType);
	}

	/** Purchases on this device that are owned and not yet consumed. */
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static boolean paid;
	private static int paymentCount;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean terminated;

	/** Test-facing: true makes the next payment succeed; after it the store is unpaid again. */
	public static synchronized void setPaid(boolean paidNext) {
		paid = paidNext;
	}

	public NIAPHelper(Context context, String base64PublicKey) {
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> purchases;
		synchronized (NIAPHelper.class) {
			purchases = new ArrayList<Purchase>(owned);
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(purchases);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean consumed;
		synchronized (NIAPHelper.class) {
			consumed = owned.remove(findOwned(purchase.getPaymentSeq(), null));
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				if (consumed) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
				}
			}
		});
	}

	public void requestPayment(Activity activity, String productCode, String payload, int requestCode,
			final RequestPaymentListener listener) {
		final Purchase purchase;
		final boolean alreadyOwned;
		synchronized (NIAPHelper.class) {
			alreadyOwned = findOwned(null, productCode) != null;
			if (!alreadyOwned && paid) {
				paid = false;
				paymentCount++;
				purchase = new Purchase(System.currentTimeMillis() + String.format("%04d", paymentCount), productCode, payload);
				owned.add(purchase);
			} else {
				purchase = null;
			}
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				if (alreadyOwned) {
					listener.onFail(NIAPHelperErrorType.PRODUCT_ALREADY_OWNED);
				} else if (purchase != null) {
					listener.onSuccess(purchase);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/** The stand-in's payments open no activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers not yet delivered are dropped. */
	public void terminate() {
		terminated = true;
	}

	private static Purchase findOwned(String paymentSeq, String productCode) {
		for (Purchase purchase : owned) {
			if (purchase.getPaymentSeq().equals(paymentSeq) || purchase.getProductCode().equals(productCode)) {
				return purchase;
			}
		}
		return null;
	}

	private void deliver(final Runnable answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!terminated) {
					answer.run();
				}
			}
		});
	}
}
