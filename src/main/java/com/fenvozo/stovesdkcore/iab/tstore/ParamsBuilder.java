package com.fenvozo.stovesdkcore.iab.tstore;

/**
 * Builds the parameter string of a T store payment request: key=value pairs joined by '&', in
 * the order they were put.
 */
public class ParamsBuilder {

	private final StringBuilder mParams = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (mParams.length() > 0) {
			mParams.append('&');
		}
		mParams.append(key).append('=').append(value);
		return this;
	}

	public String build() {
		return mParams.toString();
	}
}
