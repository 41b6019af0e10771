/*
 * Heartbeat response data, filled through setters after construction. The constructor sets only
 * the code and message, so request_id stays null and api_id stays 0.
 */
package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 하트비트 요청 데이터
 * SDK API 하트비트 요청 성공시 반환되는 데이터 객체입니다.
 */
public class HeartbeatResult extends BaseResult {
    /**
     * The token is kept as a String; nothing here parses it.
     */
    private String access_token;

    /**
     * The expiry is a String here, while JoinResult holds expires_in as an int.
     */
    private String expires_in;

    /**
     * Notice and update info are stored by reference and are null until set.
     */
    private NoticeInfo notice_info;

    private UpdateInfo update_info;

    /**
     * Server timestamp kept as text; its format is not checked.
     */
    private String server_timestamp;

    public HeartbeatResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public NoticeInfo getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(NoticeInfo notice_info) {
        this.notice_info = notice_info;
    }

    public UpdateInfo getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(UpdateInfo update_info) {
        this.update_info = update_info;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(String server_timestamp) {
        this.server_timestamp = server_timestamp;
    }
}
