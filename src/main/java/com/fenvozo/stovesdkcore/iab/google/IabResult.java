package com.fenvozo.stovesdkcore.iab.google;

/**
 * Outcome of one IabHelper operation. Zero or a positive value is the Play billing response
 * code; the negative codes below are the helper's own failures.
 */
public class IabResult {

	/** Play billing: success. */
	public static final int OK = 0;
	/** Play billing: billing is not available for this request. */
	public static final int BILLING_UNAVAILABLE = 3;

	/**
	 * Negative so they never clash with Play's codes, which are zero or positive.
	 */
	public static final int REMOTE_EXCEPTION = -1001;
	public static final int BAD_RESPONSE = -1002;
	public static final int VERIFICATION_FAILED = -1003;
	public static final int SEND_INTENT_FAILED = -1004;
	public static final int USER_CANCELLED = -1005;
	public static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int MISSING_TOKEN = -1007;
	public static final int UNKNOWN_ERROR = -1008;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only OK counts as success. Every other code, Play's or the helper's, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return mMessage + " (response " + mResponse + ")";
	}
}
