/*
 * Describes an existing order by its IDs, purchase form, an rNo number and a user ID; the fields
 * are public, so callers can read or write them directly as well as through the accessors.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.PurchaseForm;

public class OrderInfoEntity {
	public String orderID; // 주문 ID
	public String marketOrderId;
	public String marketTokenId;
	public PurchaseForm purchaseForm;
	public long rNo;
	public String userId; // 회원 유저 아이디

	/**
	 * Sets the market IDs to null, the purchase form to Unknown and rNo to -1; orderID and userId
	 * are not assigned and stay null.
	 */
	public OrderInfoEntity() {
		marketOrderId = null;
		marketTokenId = null;
		purchaseForm = PurchaseForm.Unknown;
		rNo = -1;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getMarketOrderId() {
		return marketOrderId;
	}

	public void setMarketOrderId(String marketOrderId) {
		this.marketOrderId = marketOrderId;
	}

	public String getMarketTokenId() {
		return marketTokenId;
	}

	public void setMarketTokenId(String marketTokenId) {
		this.marketTokenId = marketTokenId;
	}

	public PurchaseForm getPurchaseForm() {
		return purchaseForm;
	}

	public void setPurchaseForm(PurchaseForm purchaseForm) {
		this.purchaseForm = purchaseForm;
	}

	public long getrNo() {
		return rNo;
	}

	public void setrNo(long rNo) {
		this.rNo = rNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
