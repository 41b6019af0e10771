package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 초기화 요청 데이터
 * SDK API 초기화 진행시 매칭되는 데이터 객체입니다.
 */
public class InitializeEntity {

    /**
     * 마켓에 등록된 게임 아이디
     */
    private String market_game_id;

    /**
     * 게임버전
     */
    private String game_version;

    /**
     * 푸시 아이디
     */
    private String push_id;

    /**
     * 디바이스 정보
     */
    private DeviceInfo device_info;

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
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

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }


}
