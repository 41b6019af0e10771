package com.fenvozo.stovesdkcore.iab.tstore;

import com.google.gson.Gson;

/**
 * Builds the JSON commands sent through IapPlugin.sendCommandRequest.
 */
public class CommandBuilder {

	/**
	 * {"method":"request_purchase_history","param":{"appid":appId,"product_id":[productId]}}
	 */
	public String requestPurchaseHistory(String appId, String productId) {
		CommandRequest request = CommandRequest.makeRequest("request_purchase_history",
				CommandRequest.Parameter.makeParam(appId, productId));
		return new Gson().toJson(request);
	}
}
