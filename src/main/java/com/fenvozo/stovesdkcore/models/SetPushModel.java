/*
 * Push-setting outcome that passes the fixed type code 9 to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class SetPushModel extends BaseResult {

	public SetPushModel(String requestId, int return_code, String return_message) {
		super(9, requestId, return_code, return_message);
	}

}
