/*
 * Billing push setting result, tagged with api_id 8 and holding one active flag.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Billing 푸쉬 설정 값
 */
public class GetPushModel extends BaseResult{
    /**
     * 푸시 여부
     * 계정에 대한 결제성 푸시 정보를 전달받습니다.
     */
    private boolean is_active;

    /**
     * is_active keeps its default of false here, so a result built this way reads as inactive.
     */
    public GetPushModel(String requestId, int returnCode, String returnMessage) {
        super(8, requestId, returnCode, returnMessage);
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public GetPushModel(String requestId, int returnCode, String returnMessage, boolean is_active) {
        super(8, requestId, returnCode, returnMessage);
        this.is_active = is_active;
    }
}
