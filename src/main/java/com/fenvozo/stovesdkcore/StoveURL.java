/*
 * Builds every server endpoint string the SDK uses and stores it in public static fields, picking
 * the host by launching zone. initUrls first picks an API host and an SDKWeb host by prefixing the
 * default hosts for the zone, then joins each host with a scheme from getHttpUrl and a path. Game
 * ids, market game id, currency, nation, orientation and language are read once and baked into the
 * strings, so the fields are null until initUrls runs and stale if those values change without
 * another call. Fields containing %s are templates still needing arguments, and several end in a
 * slash awaiting an appended value.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;

public class StoveURL {
    /**
     * Bare host names with no scheme; initUrls may put a zone prefix such as "dev-" in front, and
     * getHttpUrl adds the scheme.
     */
    public static final String STOVE_API_DEFAULT_SERVER_URL = "apis.platform.example";
    public static final String STOVE_SDKWEB_DEFAULT_SERVER_URL = "sdkweb.platform.example";

    /**
     * Each version segment has a slash at both ends, so a host plus scheme can be joined directly
     * with a relative name like "login" without extra separators.
     */
    public static final String STOVE_SERVER_AUTH_VERSION = "/auth/v2/";
    public static final String STOVE_SERVER_BILLING_VERSION = "/billing/v2/";
    public static final String STOVE_SERVER_MEMBER_VERSION = "/member/v2/";

    /**
     * Assigned only by initUrls, so reading this or any endpoint field below before that call
     * yields null.
     */
    public static String STOVE_API_SERVER_URL;               //Analysis, Auth, Member, Billing 에서 쓰이는 URL
    public static String STOVE_SDKWEB_SERVER_URL;            //SDKWeb 에서 사용하는 URL
    // /analysis API
    public static String STOVE_SERVER_API_ANALYSIS;

    // /auth API
    public static String STOVE_SERVER_API_AUTH_INITIALIZE;
    /**
     * Auth endpoints all share the API host over https and the /auth/v2/ prefix.
     */
    public static String STOVE_SERVER_API_AUTH_LOGIN;
    public static String STOVE_SERVER_API_AUTH_AUTO_LOGIN;
    public static String STOVE_SERVER_API_AUTH_JOIN;
    public static String STOVE_SERVER_API_AUTH_LOGOUT;
    public static String STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_HEARTBEAT;
    public static String STOVE_SERVER_API_AUTH_VAILD_CHARACTER;
    public static String STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_FIND_PASSWORD;
    public static String STOVE_SERVER_API_AUTH_VERIFY_EMAIL;
    public static String STOVE_SERVER_URL_AUTH_WAKEUP;

    //billing API
    public static String STOVE_SERVER_API_BILLING_ITEM;
    /**
     * Set differently per market type in initUrls; see the branch there.
     */
    public static String STOVE_SERVER_API_BILLING_MARKET_GAME_LIST;
    public static String STOVE_SERVER_API_BILLING_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;

    //SDKWeb API
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO;
    /**
     * SDKWeb endpoints below are built on the SDKWeb host with getHttpUrl(true, ...).
     */
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL;
    public static String STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL;
    public static String STOVE_SERVER_URL_SDKWEB_MANAGEMENT;
    public static String STOVE_SERVER_URL_SDKWEB_SMS_AGREE;
    public static String STOVE_SERVER_URL_SDKWEB_EVENT;
    public static String STOVE_SERVER_URL_SDKWEB_FAQ;
    public static String STOVE_SERVER_URL_SDKWEB_INQUIRY;
    public static String GAME_LIST_URL;
    public static String STOVE_SERVER_URL_SDKWEB_EXITPOPUP;
    public static String STOVE_SERVER_URL_SDKWEB_COUPON;
    public static String STOVE_SERVER_URL_SDKWEB_GAMENEWS;
    public static String STOVE_SERVER_URL_SDKWEB_FREECHARGE;
    public static String STOVE_SERVER_URL_SDKWEB_POLICY_USABLE;
    public static String STOVE_SERVER_URL_SDKWEB_INVITE;

    //member API
    public static String STOVE_SERVER_URL_MEMBER_GAMELIST;
    public static String STOVE_SERVER_URL_MEMBER_USERDETAIL;
    public static String STOVE_SERVER_URL_MEMBER_SET_USERINFO;
    public static String STOVE_SERVER_URL_MEMBER_REGISTER;
    public static String STOVE_SERVER_URL_MEMBER_UNREGISTER;
    public static String STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL;
    public static String STOVE_SERVER_URL_MEMBER_SEND_SMS;
    public static String STOVE_SERVER_URL_MEMBER_VERIFY_SMS;
    public static String STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE;
    public static String STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SET_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE;
    public static String STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID;
    public static String STOVE_SERVER_URL_MEMBER_AGREEMENT;
    public static String STOVE_SERVER_URL_MEMBER_SET_AGREEMENT;

    // order API
    public static String STOVE_SERVER_URL_ORDER_SUBSCRIBE;

    public static String SOCIAL_LOGGER_URL;

    /**
     * Overwrites every endpoint field on each call, so calling it again after OnlineSetting values
     * change rebuilds all URLs consistently.
     */
    public static void initUrls(Context context) {
        // A null launching zone would throw NullPointerException here, before any field is
        // assigned.
        String zone = OnlineSetting.getInstance().getLaunchingZone().toLowerCase();

        if (zone.equalsIgnoreCase("dev")) {
            STOVE_API_SERVER_URL  = "dev-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "dev-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
        } else if (zone.equalsIgnoreCase("qa")) {
            STOVE_API_SERVER_URL  = "qa-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "qa-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
        } else if (zone.equalsIgnoreCase(Presto.getSRes("BCFBD6C6590659EA4DB7CD3C47BDCCEA"))) {
            STOVE_API_SERVER_URL  = "sandbox-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "sandbox-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
        } else {
            // Any zone not matched above, including an empty one, falls through to the unprefixed
            // default hosts.
            STOVE_API_SERVER_URL  = STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = STOVE_SDKWEB_DEFAULT_SERVER_URL;
        }

        //analysis
        STOVE_SERVER_API_ANALYSIS = getHttpUrl(false, STOVE_API_SERVER_URL) + "/logger/putLog";

        //auth
        STOVE_SERVER_API_AUTH_INITIALIZE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "init";
        STOVE_SERVER_API_AUTH_LOGIN = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "login";
        STOVE_SERVER_API_AUTH_AUTO_LOGIN = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "autologin";
        STOVE_SERVER_API_AUTH_JOIN = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "member";
        STOVE_SERVER_API_AUTH_LOGOUT = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "logout";
        STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "refresh_accesstoken";
        STOVE_SERVER_API_AUTH_HEARTBEAT = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "heartbeat";
        STOVE_SERVER_API_AUTH_VAILD_CHARACTER = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "valid_character";
        STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "game_access_token";
        STOVE_SERVER_API_AUTH_FIND_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "member/password";
        // Holds a %s slot between "member/" and "/email", so it is a template rather than a
        // finished URL.
        STOVE_SERVER_API_AUTH_VERIFY_EMAIL = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "member/%s/email";
        STOVE_SERVER_URL_AUTH_WAKEUP = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_AUTH_VERSION + "wakeup";

        //billing
        STOVE_SERVER_API_BILLING_ITEM = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "item/item_id/%s?market_game_id=" + OnlineSetting.getInstance().getMarketGameId() + "&currency=" + StoveUtils.getCurrency(context);
        STOVE_SERVER_API_BILLING_ORDER = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "order";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "order/confirm/iap";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "order/confirm/gift";
        // Only a market type equal to GOOGLE_PLAY, ignoring case, gets device-derived currency and
        // nation; every other market gets the fixed query currency=KRW&nation=KR.
        if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=" + StoveUtils.getCurrency(context) + "&nation=" + StoveUtils.getNation(context);
        } else {
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=KRW&nation=KR";
        }

        //sdkweb
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/api/notice/popup/list/market_game_id/" + OnlineSetting.getInstance().getMarketGameId();
        // Ends with "/ui_location/", so the location value must be appended to form a usable URL.
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/api/notice/popup/manual/game_id/" + OnlineSetting.getInstance().getGameId() + "/ui_location/";

        // These terms templates take a game id in the %s slot, except the SMS agreement one, which
        // takes a company id.
        STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/terms/game_id/%s/termsOfService";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/terms/game_id/%s/publicDataCollectionPolicy";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/terms/game_id/%s/privacyPolicy";
        STOVE_SERVER_URL_SDKWEB_MANAGEMENT = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/terms/game_id/%s/policyManagement";
        STOVE_SERVER_URL_SDKWEB_SMS_AGREE = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/terms/company_id/%s/smsAdPolicy";

        // StoveUtils.getOrientation is read once here, so the event, exit popup and free charge
        // URLs keep the orientation current at init time.
        STOVE_SERVER_URL_SDKWEB_EVENT = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/event/list/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_FAQ = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/external/help/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_INQUIRY = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/inquiry/game_id/" + OnlineSetting.getInstance().getGameId();

        STOVE_SERVER_URL_SDKWEB_EXITPOPUP = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/exitpopup/view/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_COUPON = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/coupon/input/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_GAMENEWS = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/notice/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_FREECHARGE = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/freecharge/view/game_id/" + OnlineSetting.getInstance().getGameId() + "/screen/" + StoveUtils.getOrientation();

        STOVE_SERVER_URL_SDKWEB_POLICY_USABLE = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/v2/terms/policy_management_usable/game_id/" + OnlineSetting.getInstance().getGameId();
        // Unlike the path-style SDKWeb URLs, the game id is passed here as a gameId query
        // parameter.
        STOVE_SERVER_URL_SDKWEB_INVITE = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/invite/page.html?gameId=" + OnlineSetting.getInstance().getGameId();

        //member
        STOVE_SERVER_URL_MEMBER_USERDETAIL = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "user_detail/member_no/%s?market_game_id=" + OnlineSetting.getInstance().getMarketGameId();
        STOVE_SERVER_URL_MEMBER_SET_USERINFO = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "user_info";
        STOVE_SERVER_URL_MEMBER_REGISTER = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "register";
        STOVE_SERVER_URL_MEMBER_UNREGISTER = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "unregister";
        // The %s is the member number; the market game id is embedded as a path segment after it.
        STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "status/service/push/member_no/%s/" + "market_game_id/" + OnlineSetting.getInstance().getMarketGameId();
        // Same shape as the get variant, but ends in "/active/" so the desired state is appended
        // afterward.
        STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "setting/service/push/member_no/%s/" + "market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/active/";
        // Ends with "member_no/", so the member number is concatenated rather than formatted in.
        STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "setting/certified_email/member_no/";
        // Two %s slots in order: member number, then phone number; the language code comes from
        // the default Locale at init time.
        STOVE_SERVER_URL_MEMBER_SEND_SMS = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "send_cert_msg/member_no/%s/phone_no/%s/" + "language/" + Locale.getDefault().getLanguage();
        // Two %s slots in the opposite role order from the send template: certificate number
        // first, then phone number.
        STOVE_SERVER_URL_MEMBER_VERIFY_SMS = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "check_cert_no/" + "cert_no/%s/phone_no/%s";
        // Trailing "member_no/" again means the member number is appended directly.
        STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "profile_image/upload/member_no/";
        STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "check_password";
        STOVE_SERVER_URL_MEMBER_SET_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "password";
        STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "profile_image/main";
        // Ends with a slash, so the account id is appended.
        STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "fb_account_id/";
        STOVE_SERVER_URL_MEMBER_AGREEMENT = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "get_member_agreement";
        STOVE_SERVER_URL_MEMBER_SET_AGREEMENT = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "set_member_agreement";

        // order
        STOVE_SERVER_URL_ORDER_SUBSCRIBE = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_BILLING_VERSION + "order/subscribe/info";

        //social logger
        SOCIAL_LOGGER_URL = getHttpUrl(false, STOVE_API_SERVER_URL) + "/logging/sdk/bulk";

        // Built on the SDKWeb host, so like the other SDKWeb URLs it gets the http scheme.
        GAME_LIST_URL = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL) + "/api/game/list/all_game_list";

        // The %s follows "gamelist/" on the API host under the member prefix.
        STOVE_SERVER_URL_MEMBER_GAMELIST = getHttpUrl(false, STOVE_API_SERVER_URL) + STOVE_SERVER_MEMBER_VERSION + "gamelist/%s";
    }

    private static String getHttpUrl(boolean isHttp, String Url) {
        String complateUrl;

        if (isHttp) {
            complateUrl = "http://" + Url;
        } else {
            complateUrl = "https://" + Url;
        }

        return complateUrl;
    }
}
