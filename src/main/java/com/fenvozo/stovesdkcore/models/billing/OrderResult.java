/*
 * Pairs a BaseResult return code and message with an order context holding the order ID; the
 * context is null until setContext is called.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

public class OrderResult extends BaseResult {
	private OrderResultContext context;

	public OrderResult(int return_code, String return_message) {
		super(return_code, return_message);
	}

	public OrderResultContext getContext() {
		return context;
	}

	public void setContext(OrderResultContext context) {
		this.context = context;
	}
}
