/*
 * Result of a subscription-cancel call, tagged with api_id 8881 and optionally carrying the order
 * id.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * 구독 취소 콜백 모델
 */
public class CancelSubscribeModel extends BaseResult{
    /**
     * 게임 영수증 코드
     */
    private String order_id;

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }

    public CancelSubscribeModel(String requestId, int returnCode, String returnMessage, String orderId) {
        super(8881, requestId, returnCode, returnMessage);
        this.order_id = orderId;
    }

    /**
     * Leaves order_id null, for results that come without an order id.
     */
    public CancelSubscribeModel(String requestId, int returnCode, String returnMessage) {
        super(8881, requestId, returnCode, returnMessage);
    }
}
