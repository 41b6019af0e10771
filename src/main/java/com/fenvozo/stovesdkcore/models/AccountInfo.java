/*
 * Holds one account's profile and tokens as mutable fields with plain getters and setters and no
 * checks, so any field is null or zero until its setter runs. Other models embed it:
 * AutoLoginResult and JoinResult carry it as account_info, and LoginFileInfo keeps two instances.
 * toString turns it into a multi-line text dump.
 */
package com.fenvozo.stovesdkcore.models;

/***
 * 계정 모델 정보
 * 해당 계정의 정보를 가지는 객체입니다.
 */
public class AccountInfo {

    /**
     * 계정 타입
     */
    private int account_type;

    /**
     * 회원고유번호
     */
    private long member_no;

    /**
     * 회원 닉네임
     */
    private String account_nickname;

    /**
     * 회원아이디
     */
    private String member_id;

    /**
     * 프로필 이미지 url
     */
    private String profile_img_url;

    /**
     * 리프래시 토큰
     */
    private String refresh_token;

    /**
     * 스토브 인게임 토큰
     */
    private String game_access_token;

    private long nicknameNo;

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    /**
     * Reads and writes member_id under a camel-case name, unlike the snake_case accessors around
     * it.
     */
    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }

    @Override
    public String toString() {
        // Builds one 'label : value' line per field, separated by newlines, with no newline after
        // the last line. String concatenation turns a null field into the text null. Example:
        // account_type 1 and member_no 42 start the text as 'account_type : 1\nmember_no : 42\n'.
        // nicknameNo is not part of the output.
        StringBuilder sb = new StringBuilder();
        sb.append("account_type : ").append(account_type + "\n")
                .append("member_no : ").append(member_no + "\n")
                .append("memberId : ").append(member_id + "\n")
                .append("account_nickname : ").append(account_nickname + "\n")
                .append("profile_img_url : ").append(profile_img_url + "\n")
                .append("game_access_token : ").append(game_access_token + "\n")
                .append("refresh_token : ").append(refresh_token);
        return sb.toString();
    }

    public long getNicknameNo() {
        return nicknameNo;
    }

    public void setNicknameNo(long nicknameNo) {
        this.nicknameNo = nicknameNo;
    }
}
