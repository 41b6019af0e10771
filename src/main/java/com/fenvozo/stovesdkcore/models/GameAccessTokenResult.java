package com.fenvozo.stovesdkcore.models;

/***
 * 스토브 인게임 토큰 데이터
 * 게임 서버 인증시에 필요한 토큰 정보입니다.
 */
public class GameAccessTokenResult extends BaseResult {
    /**
     * 스토브 인게임 토큰
     */
    private String game_access_token;

    /**
     * This is the server response form. request_id and api_id are not set, unlike
     * GameAccessTokenModel.
     */
    public GameAccessTokenResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }
}
