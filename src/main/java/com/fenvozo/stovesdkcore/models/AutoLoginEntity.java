/*
 * Request body for an automatic login that exchanges a stored refresh token. grant_type, client_id
 * and client_secret start filled, and the caller sets the rest, which start null. The values come
 * from field initializers, so client_id and client_secret are read from StoveConfig each time an
 * instance is built. Setters may overwrite all three preset values. There is no validation
 * anywhere.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.StoveConfig;

/***
 * 자동로그인 요청 데이터
 * 자동로그인 요청을 보낼 때 매칭되는 데이터 객체입니다.
 */
public class AutoLoginEntity {
    /**
     * Grant 타입 (refresh_token)
     */
    private String grant_type = "refresh_token";
    /**
     * 게임 아이디
     */
    private String client_id = StoveConfig.STOVE_CLIENT_ID;
    /**
     * 리프래시 토큰
     */
    private String refresh_token;
    /**
     * 마켓에 등록된 게임 아이디
     */
    private String market_game_id;
    /**
     * 게임 클라이언트 키
     */
    private String client_secret = StoveConfig.STOVE_CLIENT_SECRET;
    /**
     * 푸시 아이디
     */
    private String push_id;
    /**
     * 디바이스 정보
     */
    private DeviceInfo device_info;
    /**
     * 게임 버전
     */
    private String game_version;
    /**
     * 광고 SMS 수신 동의 여부
     */
    private String sms_yn;
    /**
     * 빌링 푸시 수신 동의 여부
     */
    private String push_yn;
    /**
     * 광고 야간 수신 동의 여부
     */
    private String night_yn;

    public String getGrant_type() {
        return grant_type;
    }

    /**
     * Overwrites the preset refresh_token grant; nothing restricts the new value.
     */
    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    /**
     * Starts null; unlike grant_type and the client fields, it has no default.
     */
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public DeviceInfo getDevice_info() {
        return device_info;
    }

    /**
     * Stores the given DeviceInfo reference, so later changes to that object show through here.
     */
    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    /**
     * The three consent flags are Strings, not booleans, and stay null unless set.
     */
    public String getSms_yn() {
        return sms_yn;
    }

    public void setSms_yn(String sms_yn) {
        this.sms_yn = sms_yn;
    }

    public String getPush_yn() {
        return push_yn;
    }

    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public String getNight_yn() {
        return night_yn;
    }

    public void setNight_yn(String night_yn) {
        this.night_yn = night_yn;
    }
}
