/*
 * Purchase outcome tagged with the fixed type code 5 for BaseResult. The four-argument constructor
 * sets the order id; with the three-argument one it stays null.
 */
package com.fenvozo.stovesdkcore.models;

public class PurchaseModel extends BaseResult {

	private String order_id;

	public PurchaseModel(String requestId, int return_code, String return_message, String orderId) {
		super(5, requestId, return_code, return_message);
		this.order_id = orderId;
	}

	public PurchaseModel(String requestId, int return_code, String return_message) {
		super(5, requestId, return_code, return_message);
	}

	public String getOrderId() {
		return order_id;
	}

	public void setOrderId(String orderId) {
		this.order_id = orderId;
	}

}
