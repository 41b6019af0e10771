package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 하트비트 요청 데이터
 * SDK API 하트비트 요청시 매칭되는 데이터 객체입니다.
 */
public class HeartbeatEntity {
    /**
     * 클라이언트 핑 정보
     */
    private long ping;

    /**
     * 게임버전
     */
    private String game_version;

    /**
     * The ping is a long and is sent with each heartbeat.
     */
    public long getPing() {
        return ping;
    }

    public void setPing(long ping) {
        this.ping = ping;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }
}
