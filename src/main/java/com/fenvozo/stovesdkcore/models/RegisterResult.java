/*
 * Holds a registration response on top of BaseResult's return code and message: account details,
 * an access token with its expires_in count, and notice and update details. Unlike LoginResult and
 * RefreshAccessTokenResult, it has no refresh token field. Only the return code and message come
 * from the constructor; the other fields stay null or 0 until set.
 */
package com.fenvozo.stovesdkcore.models;

public class RegisterResult extends BaseResult {

    private AccountInfo account_info;
    private String access_token;
    private int expires_in;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;

    public RegisterResult(int returnCode, String returnMessage) {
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

    public void setAccess_token(String access_code) {
        this.access_token = access_code;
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
