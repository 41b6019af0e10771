/*
 * Flat login snapshot holding account type, member number, nickname, member id, profile image url
 * and in-game token. Unlike AccountInfo it has no refresh token or nicknameNo, and its nickname
 * field is named nickname.
 */
package com.fenvozo.stovesdkcore.models;

public class LoginInfo {
    /**
     * 계졍 타입
     */
    private int account_type;

    /**
     * 회원 고유번호
     */
    private long member_no;

    /**
     * 회원 닉네임
     */
    private String nickname;

    /**
     * 회원 아이디
     */
    private String member_id;

    /**
     * 프로필 이미지 url
     */
    private String profile_img_url;

    /**
     * 스토브 인게임 토큰
     */
    private String game_access_token;

    /**
     * Arguments are assigned in order. nickName, memberId, profileImgUrl and gameAccessToken are
     * all Strings, so swapping two of them still compiles and stores the values in the wrong
     * fields.
     */
    public LoginInfo(int accountType, long memberNo, String nickName, String memberId, String profileImgUrl, String gameAccessToken) {
        this.account_type = accountType;
        this.member_no = memberNo;
        this.nickname = nickName;
        this.member_id = memberId;
        this.profile_img_url = profileImgUrl;
        this.game_access_token = gameAccessToken;

    }

    /**
     * Leaves the numbers at 0 and the Strings null, to be filled through the setters.
     */
    public LoginInfo() {
    }

    public int getAccountType() {
        return account_type;
    }

    public void setAccountType(int accountType) {
        this.account_type = accountType;
    }

    public long getMemberNo() {
        return member_no;
    }

    public void setMemberNo(long memberNo) {
        this.member_no = memberNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public String getProfileImgUrl() {
        return profile_img_url;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profile_img_url = profileImgUrl;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }
}
