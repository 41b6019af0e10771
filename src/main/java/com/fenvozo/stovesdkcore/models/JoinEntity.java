/*
 * Sign-up request body: market game id, credentials, join type, user and device info, linked
 * Facebook accounts, game version, push id, referrer and three consent flags. Unlike
 * AutoLoginEntity it has no preset values. Every String, object and list starts null, and
 * join_type starts at 0, until a setter runs. Setters store what they are given without checks or
 * copies.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

/***
 * SDK API 회원가입 요청 데이터
 * SDK API 회원가입 진행시 매칭되는 데이터 객체입니다.
 */
public class JoinEntity {
    /**
     * 마켓에 등록된 게임 아이디
     */
    private String market_game_id;

    /**
     * 회원 아이디
     */
    private String member_id;

    /**
     * 비밀번호
     */
    private String password;

    /**
     * 가입 방식
     */
    private int join_type;

    /**
     * 회원가입 유저 정보
     */
    private UserInfo user_info;

    /**
     * 디바이스 정보
     */
    private DeviceInfo device_info;

    /**
     * 페이스북 계졍 리스트
     */
    private List<FbAccountInfo> fb_account_list;

    /**
     * 게임 버전
     */
    private String game_version;

    /**
     * 푸시 아이디
     */
    private String push_id;

    /**
     * 유저 추천인 아이디
     */
    private String referrer;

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

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getJoin_type() {
        return join_type;
    }

    /**
     * join_type is a plain int with no range check, and 0 is also its value when unset.
     */
    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    /**
     * UserInfo is kept by reference; its contents are not inspected here.
     */
    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public DeviceInfo getDevice_info() {
        return device_info;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public List<FbAccountInfo> getFb_account_list() {
        return fb_account_list;
    }

    /**
     * Stores the caller's list itself, so later adds or removals by the caller change what this
     * entity holds. getFb_account_list hands back that same list.
     */
    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * referrer may stay null; nothing here requires it.
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public String getSms_yn() {
        return sms_yn;
    }

    /**
     * The consent flags are Strings, not booleans, and no allowed values are enforced.
     */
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
