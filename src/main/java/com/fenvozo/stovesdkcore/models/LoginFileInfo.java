package com.fenvozo.stovesdkcore.models;

/***
 * 로그인된 계졍 정보를 저장하기 위한 객체입니다.
 */
public class LoginFileInfo {

    /**
     * 현재 로그인된 계졍 타입, -1은 초기값
     */
    private int LoginType = -1;

    /**
     * Parameter LoginType 연결된 계졍 정보
     */
    private AccountInfo LoginInfo = new AccountInfo();

    /**
     * Guest 로그인된 계졍 정보
     */
    private AccountInfo GuestInfo = new AccountInfo();

    public int getLoginType() {
        return LoginType;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }

    public AccountInfo getLoginInfo() {
        return LoginInfo;
    }

    /**
     * A null argument is accepted and replaces the empty default.
     */
    public void setLoginInfo(AccountInfo loginInfo) {
        LoginInfo = loginInfo;
    }

    public AccountInfo getGuestInfo() {
        return GuestInfo;
    }

    public void setGuestInfo(AccountInfo guestInfo) {
        GuestInfo = guestInfo;
    }
}
