/*
 * Stand-in for the Play Store's buy screen, which the buy intent of BillingServiceStandIn opens.
 * It shows nothing and finishes at once: with RESULT_OK and the signed purchase when a test has
 * set the next buy paid (BillingServiceStandIn.setPaid), otherwise with RESULT_CANCELED and
 * RESPONSE_CODE 1 (user cancelled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayPurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String[] bought = BillingServiceStandIn.buy(request.getStringExtra(BillingServiceStandIn.EXTRA_PACKAGE),
				request.getStringExtra(BillingServiceStandIn.EXTRA_SKU),
				request.getStringExtra(BillingServiceStandIn.EXTRA_TYPE),
				request.getStringExtra(BillingServiceStandIn.EXTRA_PAYLOAD));
		Intent result = new Intent();
		if (bought == null) {
			result.putExtra("RESPONSE_CODE", BillingServiceStandIn.USER_CANCELED);
			setResult(RESULT_CANCELED, result);
		} else {
			result.putExtra("RESPONSE_CODE", BillingServiceStandIn.OK);
			result.putExtra("INAPP_PURCHASE_DATA", bought[0]);
			result.putExtra("INAPP_DATA_SIGNATURE", bought[1]);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
