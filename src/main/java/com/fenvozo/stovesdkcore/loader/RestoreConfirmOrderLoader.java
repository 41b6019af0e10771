/*
 * Confirms an existing purchase order with a PUT that carries the order ids, the market token and
 * the member and character numbers. The recipient numbers decide whether the request goes to the
 * plain confirm endpoint or the gift endpoint. The ConfirmOrderResult goes to the listener, and
 * exceptions become loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class RestoreConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

	private static final String TAG = "RestoreConfirmOrderLoader";
	private Context context;
	private String order_id;
	private String market_order_id;
	private String market_token_id;
	private long nickname_no = -1;
	private long r_member_no = -1;
	private long r_nickname_no = -1;
	private long s_nickname_no = -1;

	/**
	 * The constructor takes sNickNameNo before rNickNameNo, the reverse of the field order, so
	 * callers must pass them in that order.
	 */
	public RestoreConfirmOrderLoader(Context context, String orderId,
			String marketOrderId, String marketTokenId, long nicknameNo,
			long rMemberNo, long sNickNameNo,long rNickNameNo, LoadTask.OnLoadListener<ConfirmOrderResult> listener) {
		super(listener);
		this.context = context;
		this.order_id = orderId;
		this.market_order_id = marketOrderId;
		this.market_token_id = marketTokenId;
		this.nickname_no = nicknameNo;
		this.r_member_no = rMemberNo;
		this.r_nickname_no = rNickNameNo;
		this.s_nickname_no = sNickNameNo;
	}

	@Override
	public ConfirmOrderResult onTask() {
		ConfirmOrderResult result = null;
		try {
			result = restoreConfirmOrder();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}

	/**
	 * 미처리건 또는 에러건 구매를 완료한다.
	 * 
	 * @return ConfirmOrderResult 주문 결과값
	 */
	private ConfirmOrderResult restoreConfirmOrder() {
		StoveLogger.d(TAG, "restoreConfirmOrder()");

		PurchaseForm purchaseForm = PurchaseForm.Self;
		ConfirmOrderEntity confirmOrderEntity = new ConfirmOrderEntity();
		confirmOrderEntity.setMarket_order_id(market_order_id);
		confirmOrderEntity.setMarket_token_id(market_token_id);
		confirmOrderEntity.setMember_no(Stove.getMemberNo());
		confirmOrderEntity.setOrder_id(order_id);
		confirmOrderEntity.setNickname_no(nickname_no);

		// A positive s_nickname_no replaces nickname_no; zero or -1 keeps the nickname number that
		// was passed in.
		if (s_nickname_no > 0) {
			confirmOrderEntity.setNickname_no(s_nickname_no);
		}
		
		
		confirmOrderEntity.setR_member_no(r_member_no);
		confirmOrderEntity.setR_nickname_no(r_nickname_no);

		// r_member_no is checked first. For example, r_member_no 0 and r_nickname_no 55 gives
		// GiftNick; if both are positive, the result is Gift; if neither is positive, it stays
		// Self.
		if (r_member_no > 0) {
			purchaseForm = PurchaseForm.Gift;
		} else if (r_nickname_no > 0) {
			purchaseForm = PurchaseForm.GiftNick;
		}

		return new StoveUrlRequest()
				.requestPut(
						context,
						purchaseForm == PurchaseForm.Self ? StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER
								: StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT,
						confirmOrderEntity, ConfirmOrderResult.class, true);
	}

}
