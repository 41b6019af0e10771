/*
 * Result of an order confirmation that adds nothing to BaseResult; both constructors pass their
 * arguments to it unchanged.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

public class ConfirmOrderResult extends BaseResult {

	public ConfirmOrderResult(int return_code, String return_message) {
		super(return_code, return_message);
	}
	
	public ConfirmOrderResult(int obType, String requestId,int return_code, String return_message) {
		super(obType, requestId, return_code, return_message);
	}

}
