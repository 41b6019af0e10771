package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 마켓 게임 리스트 요청 데이터
 * SDK API 마켓 게임 리스트 요청 성공시 반환되는 데이터 객체입니다.
 */
public class GetMarketGameListResult extends BaseResult {
    private ItemContext context;

    public GetMarketGameListResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    /**
     * The caller chooses the api id, because this class has no fixed one.
     */
    public GetMarketGameListResult(int ObType, String requestId, int returnCode, String retrunMessage) {
        super(ObType, requestId, returnCode, retrunMessage);
    }

    public ItemContext getContext() {
        return context;
    }

    public void setContext(ItemContext context) {
        this.context = context;
    }
}
