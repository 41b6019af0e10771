/*
 * Confirms a purchase order with the billing server by sending a PUT. The ConfirmOrderEntity is
 * built from the order info, the current member and, for gifts, the recipient number. Only
 * PurchaseForm.Self goes to the confirm-order endpoint, and every other form goes to the gift
 * endpoint. Failures are caught in onTask and reported with loadFail(39001, "Network Error."),
 * which leaves a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 해당 아이템 주문건에 대한 주문 확인 작업 요청 Loader
 */
public class ConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

    private static final String TAG = "ConfirmOrderLoader";
    private Context mContext;
    /**
     * Supplies the market order id, market token id, order id, purchase form and recipient number
     * used to build the request.
     */
    private OrderInfoEntity orderInfoEntity;
    /**
     * Decides whether nickname_no comes from the current account info or is fixed at -1.
     */
    private boolean isMultiCharacterGame;


    /**
     * 주문 확인 Loader 생성자
     *
     * @param context
     * @param orderInfoEntity (OrderInfoEntity)
     * @param isMultiCharacterGame
     * @param onLoadListener (ConfirmOrderResult)
     */
    public ConfirmOrderLoader(Context context, OrderInfoEntity orderInfoEntity, boolean isMultiCharacterGame, OnLoadListener<ConfirmOrderResult> onLoadListener) {
        super(onLoadListener);
        this.isMultiCharacterGame = isMultiCharacterGame;
        this.mContext = context;
        this.orderInfoEntity = orderInfoEntity;
    }


    @Override
    public ConfirmOrderResult onTask() {
        ConfirmOrderResult result = null;

        try {
            result = confirmOrder();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private ConfirmOrderResult confirmOrder() {
        StoveLogger.d(TAG, "confirmOrder()");


        ConfirmOrderEntity confirmOrderEntity = new ConfirmOrderEntity();

        // market_order_id
        String marketOrderId = orderInfoEntity.getMarketOrderId();
        confirmOrderEntity.setMarket_order_id(marketOrderId);


        // market_token_id
        String market_token_id = orderInfoEntity.getMarketTokenId();
        confirmOrderEntity.setMarket_token_id(market_token_id);


        // member_no
        long memberNo = Stove.getMemberNo();
        confirmOrderEntity.setMember_no(memberNo);


        // order_id
        String orderId = orderInfoEntity.getOrderID();
        confirmOrderEntity.setOrder_id(orderId);


        // nickname_no
        if (isMultiCharacterGame) {
            long nicknameNo = Stove.getAccountInfo().getNicknameNo();
            confirmOrderEntity.setNickname_no(nicknameNo);

        } else { // 캐릭터 선택이 없는 게임에 대해서 무조건 -1 값의 nickname_no 를 설정
            confirmOrderEntity.setNickname_no(-1L);
        }

        // 선물일 경우
        if (orderInfoEntity.getPurchaseForm() == PurchaseForm.Gift) {    // 회원번호 선물
            long rMemberNo = orderInfoEntity.getrNo();
            confirmOrderEntity.setR_member_no(rMemberNo);

        } else if (orderInfoEntity.getPurchaseForm() == PurchaseForm.GiftNick) { // 닉네임 번호 선물
            long rNicknameNo = orderInfoEntity.getrNo();
            confirmOrderEntity.setR_nickname_no(rNicknameNo);
        }

        StoveUrlRequest request = new StoveUrlRequest();
        // Only PurchaseForm.Self selects the plain confirm URL. Gift, GiftNick and any other value
        // are routed to the gift URL, so a Self order with a recipient number still uses the plain
        // URL.
        ConfirmOrderResult confirmOrderResult = request.requestPut(mContext,
                (orderInfoEntity.getPurchaseForm() == PurchaseForm.Self) ?
                        StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER :
                        StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT,
                confirmOrderEntity,
                ConfirmOrderResult.class,
                true);
        return confirmOrderResult;
    }
}
