package com.fenvozo.stovesdkcore.models;

/***
 * Billing 푸쉬 설정 값
 */
public class GetPushResult extends BaseResult {
    /**
     * 푸시 여부
     * 계정에 대한 결제성 푸시 정보를 전달받습니다.
     */
    private boolean is_active;

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    /**
     * The server response form has no api_id or request_id, and is_active defaults to false.
     */
    public GetPushResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public GetPushResult(int returnCode, String returnMessage, boolean is_active) {
        super(returnCode, returnMessage);
        this.is_active = is_active;
    }
}
