/*
 * Subscription lookup result, tagged with api_id 8882 and optionally carrying an order id.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * 구독 정보 조회 콜백 모델
 */
public class GetSubscribeModel extends BaseResult{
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

    public GetSubscribeModel(String requestId, int returnCode, String returnMessage, String orderId) {
        super(8882, requestId, returnCode, returnMessage);
        this.order_id = orderId;
    }

    /**
     * order_id stays null in this form; only the four-argument constructor fills it.
     */
    public GetSubscribeModel(String requestId, int returnCode, String returnMessage) {
        super(8882, requestId, returnCode, returnMessage);
    }
}
