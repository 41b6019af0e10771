/*
 * Numbers the screens StoveActivity can open: a caller puts one of these int codes in the
 * launching intent under the SUI_NUMBER key, and StoveActivity.layoutInit switches on it to build
 * the matching fragment.
 */
package com.fenvozo.stovesdk;

public class StoveUI {
    /**
     * This is the extra key, not a screen code; StoveActivity reads it with default 0, which
     * matches no case and so closes the activity.
     */
    public static final String SUI_NUMBER = "PalmpleUI_Number";
    public static final int SUI_TERMS = 1;
    public static final int SUI_TERMS_DETAIL = 2;
    public static final int SUI_LOGIN = 3;
    public static final int SUI_JOIN = 4;
    public static final int SUI_BAN = 5;
    public static final int SUI_NOTICE = 6;
    public static final int SUI_UPDATE = 7;
    public static final int SUI_FIND_PASSWORD = 8;
    public static final int SUI_PURCHASE_GOOGLE = 9;
    public static final int SUI_PURCHASE_NSTORE = 10;
    public static final int SUI_PURCHASE_TSTORE = 11;
    public static final int SUI_MYRING = 12;
    public static final int SUI_LAUNCHUI = 13;
    public static final int SUI_SETTING = 14;
    public static final int SUI_ACCOUNT_MANAGEMENT = 15;
    public static final int SUI_RESET_PASSWORD = 16;
    public static final int SUI_TERMS_IN_SETTING = 17;
    public static final int SUI_SMALL_WEBVIEW = 18;
    public static final int SUI_MYRING_FRIEND = 19;
    public static final int SUI_SMS_AGREE = 20;
    /**
     * 게스트 SMS 마케팅 동의
     */
    public static final int SUI_SMS_AGREE_GUEST = 21;
    /**
     * 게스트 약관동의 UI
     */
    public static final int SUI_TERMS_GUEST = 22;

    /**
     * Kept apart from the sequential codes; for this code StoveActivity shows a dormant-account
     * dialog instead of adding a fragment.
     */
    public static final int SUI_SLEEP = 99;
}
