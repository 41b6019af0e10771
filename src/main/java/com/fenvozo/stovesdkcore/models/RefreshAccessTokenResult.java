/*
 * Holds a token-refresh response on top of BaseResult's return code and message: a new access
 * token with its expires_in count, a refresh token, and account, notice and update details. It has
 * the same fields as LoginResult but is a separate type, so a method that takes one will not
 * accept the other. Only the return code and message are set at construction; the rest stay null
 * or 0 until their setters run.
 */
package com.fenvozo.stovesdkcore.models;

public class RefreshAccessTokenResult extends BaseResult {

    private String access_token;
    private int expires_in;
    private AccountInfo account_info;
    private String refresh_token;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;

    public RefreshAccessTokenResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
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

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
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
