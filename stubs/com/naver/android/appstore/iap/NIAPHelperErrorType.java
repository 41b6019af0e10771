/*
 * Stand-in for the Naver app store IAP library's NIAPHelperErrorType. The codes and texts are the
 * stand-in's own.
 */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE(1, "The app store app must be installed or updated."),
	NETWORK_ERROR(2, "The app store could not be reached."),
	PRODUCT_ALREADY_OWNED(3, "The product is already owned."),
	PRODUCT_NOT_OWNED(4, "The product is not owned."),
	PURCHASE_PROCESS_NOT_WORKED(5, "The purchase process did not work."),
	SIGNATURE_VERIFICATION_ERROR(6, "The purchase signature could not be verified.");

	private final int errorCode;
	private final String errorDetails;

	NIAPHelperErrorType(int errorCode, String errorDetails) {
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDetails() {
		return errorDetails;
	}
}
