package com.fenvozo.stovesdkcore.models;

/**
 * 플레이타임 데이터 전달 결과 콜백 모델
 */
public class AnalysisModel extends BaseResult{
    /**
     * Fixes api_id to 14 for every playtime result; callers supply only the request id and result.
     */
    public AnalysisModel(String requestId, int returnCode, String returnMessage) {
        // The first argument becomes api_id, not return_code.
        super(14, requestId, returnCode, returnMessage);
    }
}
