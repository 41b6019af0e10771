/*
 * Push-setting response made only of BaseResult's return code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class SetPushResult extends BaseResult {

	public SetPushResult(int returnCode, String returnMessage) {
		super(returnCode, returnMessage);
	}

}
