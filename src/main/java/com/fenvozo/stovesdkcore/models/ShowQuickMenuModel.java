/*
 * Quick-menu outcome that passes the fixed type code 11 to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class ShowQuickMenuModel extends BaseResult {

	public ShowQuickMenuModel(String requestId, int return_code, String return_message) {
		super(11, requestId, return_code, return_message);
	}

}
