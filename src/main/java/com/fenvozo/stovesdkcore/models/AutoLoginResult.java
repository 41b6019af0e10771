package com.fenvozo.stovesdkcore.models;

/***
 * 자동로그인 디바이스 계졍 결과 데이터
 * Model.SDK.API 코어 콜백시 넘겨지는 데이터 객체입니다.
 */
public class AutoLoginResult extends BaseResult {
    /**
     * 스토브 서비스 트렌젝션 토큰
     */
    private String access_token;
    /**
     * 스토브 서비스 트렌젝션 토큰 만료시간
     */
    private String expires_in;
    /**
     * 계정 모델 정보
     */
    private AccountInfo account_info;
    /**
     * 공지 정보
     */
    private NoticeInfo notice_info;
    /**
     * 게임 업데이트 정보
     */
    private UpdateInfo update_info;

    /**
     * Only return_code and return_message are set here. request_id stays null and api_id stays 0.
     */
    public AutoLoginResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Unlike JoinResult, where it is an int, the expiry here is a String.
     */
    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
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
