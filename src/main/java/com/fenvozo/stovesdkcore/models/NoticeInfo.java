package com.fenvozo.stovesdkcore.models;

/**
 * Notice or ban details sent by the server as notice_info. notice_code 1 means a notice screen,
 * any other code a ban screen. heartbeat is set on the client only and is serialized with the
 * rest, because the object travels to the screens as JSON.
 */
public class NoticeInfo {

    private int notice_code;
    private String notice_title;
    private String notice_message;
    private String notice_url;
    private boolean heartbeat;

    public int getNotice_code() {
        return notice_code;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_message() {
        return notice_message;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(boolean heartbeat) {
        this.heartbeat = heartbeat;
    }
}
