/*
 * Wraps one order ID, stored in order_id and reached through getOrderID and setOrderID.
 */
package com.fenvozo.stovesdkcore.models.billing;

public class OrderResultContext {
	private String order_id;

	public String getOrderID() {
		return order_id;
	}

	public void setOrderID(String orderID) {
		this.order_id = orderID;
	}
}
