/*
 * Carries a login outcome. It tags every instance with the fixed type code 1 for BaseResult and
 * may hold a LoginInfo, which stays null when the three-argument constructor is used.
 */
package com.fenvozo.stovesdkcore.models;

public class LoginModel extends BaseResult {

    private LoginInfo login_info;

    public LoginModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
        super(1, requestId, return_code, return_message);
        this.login_info = loginInfo;
    }

    public LoginModel(String requestId, int return_code, String return_message) {
        super(1, requestId, return_code, return_message);
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.login_info = loginInfo;
    }

}
