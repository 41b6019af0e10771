/*
 * Pairs a BaseResult return code and message with an item-info context, which stays null until
 * setContext is called because the constructor never sets it.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

public class ItemInfoResult extends BaseResult {
	private ItemInfoResultContext context;

	public ItemInfoResult(int return_code, String return_message) {
		super(return_code, return_message);
	}

	public ItemInfoResultContext getContext() {
		return context;
	}

	public void setContext(ItemInfoResultContext context) {
		this.context = context;
	}
}
