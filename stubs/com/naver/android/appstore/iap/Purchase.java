/*
 * Stand-in for the Naver app store IAP library's Purchase: a payment made through the NIAPHelper
 * stand-in on this machine.
 */
package com.naver.android.appstore.iap;

public class Purchase {

	private final String paymentSeq;
	private final String productCode;
	private final String developerPayload;

	Purchase(String paymentSeq, String productCode, String developerPayload) {
		this.paymentSeq = paymentSeq;
		this.productCode = productCode;
		this.developerPayload = developerPayload;
	}

	public String getPaymentSeq() {
		return paymentSeq;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
