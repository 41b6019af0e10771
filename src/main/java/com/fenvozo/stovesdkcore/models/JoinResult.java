package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 회원가입 요청 데이터
 * 회원가입 요청 성공시 반환되는 데이터 객체입니다.
 */
public class JoinResult extends BaseResult {

    /**
     * 계졍 데이터 객체 모델
     */
    private AccountInfo account_info;
    /**
     * 스토브 서비스 트랜젝션 토큰
     */
    private String access_token;
    /**
     * 스토브 서비스 트랜젝션 토큰 만료시간
     */
    private int expires_in;
    /**
     * 공지 정보
     */
    private NoticeInfo notice_info;
    /**
     * 게임 업데이트 정보
     */
    private UpdateInfo update_info;

    /**
     * request_id and api_id stay unset.
     */
    public JoinResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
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
}
