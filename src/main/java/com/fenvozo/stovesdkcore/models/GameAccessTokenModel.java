/*
 * Result carrying the in-game token; both constructors tag it with api_id 10.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * 스토브 인게임 토큰 콜백 모델
 */
public class GameAccessTokenModel extends BaseResult{
    /**
     * 스토브 인게임 토큰, 스토브 회원 API 등에서 인증처리를 위해 사용
     */
    private String game_access_token;

    /**
     * Sets the token to null explicitly, which matches the field default, so callers read null
     * when no token came back.
     */
    public GameAccessTokenModel(String requestId, int returnCode, String returnMessage) {
        super(10, requestId, returnCode, returnMessage);
        this.game_access_token = null;
    }

    public GameAccessTokenModel(String requestId, int returnCode, String returnMessage,String game_access_token) {
        super(10, requestId, returnCode, returnMessage);
        this.game_access_token = game_access_token;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }
}
