package com.fenvozo.stovesdkcore.iab.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as the billing service listed them, keyed by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/**
	 * Returns the owned purchase of the SKU, or null if it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
