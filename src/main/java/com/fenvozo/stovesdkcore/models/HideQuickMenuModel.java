/*
 * Quick-menu close result: api_id 12 with only the base code, message and request id.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * 퀵매뉴 종료 콜백
 */
public class HideQuickMenuModel extends BaseResult{

    public HideQuickMenuModel(String requestId, int returnCode, String returnMessage) {
        super(12, requestId, returnCode, returnMessage);
    }

}
