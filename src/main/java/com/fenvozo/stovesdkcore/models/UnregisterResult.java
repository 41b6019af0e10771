/*
 * Unregister response made only of BaseResult's return code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class UnregisterResult extends BaseResult {

	public UnregisterResult(int returnCode, String returnMessage) {
		super(returnCode, returnMessage);
	}

}
