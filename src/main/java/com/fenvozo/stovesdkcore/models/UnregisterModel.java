/*
 * Unregister outcome that passes the fixed type code 3 to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class UnregisterModel extends BaseResult {

	public UnregisterModel(String requestId, int return_code, String return_message) {
		super(3, requestId, return_code, return_message);
	}

}
