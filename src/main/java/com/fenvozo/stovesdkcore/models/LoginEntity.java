package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Body of the login request.
 */
public class LoginEntity {

    private String market_game_id;
    private String member_id;
    private String password;
    private int login_type;
    private DeviceInfo device_info;
    private List<FbAccountInfo> fb_account_list;
    private String game_version;
    private String push_id;
    private String sms_yn;
    private String push_yn;
    private String night_yn;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public void setSms_yn(String sms_yn) {
        this.sms_yn = sms_yn;
    }

    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public void setNight_yn(String night_yn) {
        this.night_yn = night_yn;
    }
}
