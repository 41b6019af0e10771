/*
 * Requests a new order from the billing order endpoint. The item id, price, current member number,
 * device country code and a character number are packed into an OrderEntity and posted in the
 * background. The server's OrderResult goes to onLoadSuccess, and an exception becomes
 * loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.billing.OrderEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class OrderLoader extends LoadTask<OrderResult> {

	private static final String TAG = "OrderLoader";
	private String marketItemId;
	private String price;
	/**
	 * Decides whether the order carries the current account's nickname number or -1.
	 */
	private boolean isMultiCharacterGame = false;
	private Context mContext;

	public OrderLoader(Context context, String marketItemId, String price,boolean isMultiCharacterGame,
			LoadTask.OnLoadListener<OrderResult> listener) {
		super(listener);
		this.isMultiCharacterGame = isMultiCharacterGame;
		this.mContext = context;
		this.marketItemId = marketItemId;
		this.price = price;
	}

	@Override
	public OrderResult onTask() {
		OrderResult result = null;
		try {
			result = getOrderId();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}

	private OrderResult getOrderId() {
		StoveLogger.d(TAG, "getOrderId()");
		OrderEntity orderEntity = new OrderEntity();
		orderEntity.setMarket_item_id(marketItemId);
		orderEntity.setMember_no(Stove.getMemberNo());

		String mcc = StoveUtils.getMobileCountryCode(mContext);
		// The nation field is left unset when no country code is available.
		if (!StoveUtils.isNull(mcc)) {
			orderEntity.setNation(mcc);
		}
		orderEntity.setPrice(price);
		// Only multi-character games read Stove.getAccountInfo(); single-character orders never
		// touch it.
		if (this.isMultiCharacterGame) {
			orderEntity.setNickname_no(Stove.getAccountInfo()
					.getNicknameNo());
		} else {
			orderEntity.setNickname_no(-1L);
		}

		return new StoveUrlRequest().requestPost(mContext,
				StoveURL.STOVE_SERVER_API_BILLING_ORDER, orderEntity,
				OrderResult.class, true);
	}

}
