/*
 * Holds the integer codes that name each SDK API call and the string keys for their parameters,
 * grouped under the call they belong to. All the API codes are distinct, but they are not
 * contiguous. Lifecycle calls use 9991 to 9995, subscription calls use 8881 and 8882, and the
 * analysis-log call uses -14. Any new code must avoid every existing value.
 */
package com.fenvozo.stovesdkcore;

/**
 * 스토브 SDK 연동 API와 파라메터 정의하는 클래스
 *
 */
public class StoveAPI {
	/** Initialize */
	public static final int STOVE_API_INITIALIZE = 0;
	/**
	 * Keys for the quick-menu position passed with the initialize call, one x and y pair for each
	 * orientation.
	 */
	public static final String INITIALIZE_KEY_QUICKMENU_PORTRAIT_X = "portrait_x";
	public static final String INITIALIZE_KEY_QUICKMENU_PORTRAIT_Y = "portrait_y";
	public static final String INITIALIZE_KEY_QUICKMENU_LANDSCAPE_X = "landscape_x";
	public static final String INITIALIZE_KEY_QUICKMENU_LANDSCAPE_Y = "landscape_y";

	/** Login */
	public static final int STOVE_API_LOGIN = 1;

	/** Logout */
	public static final int STOVE_API_LOGOUT = 2;

	/** On Pause */
	public static final int STOVE_API_PAUSE = 9991;

	/** On Resume */
	public static final int STOVE_API_RESUME = 9992;

	/** onDestroy */
	public static final int STOVE_API_DESTROY = 9993;

	/** onStart */
	public static final int STOVE_API_START = 9994;

	/** onStop */
	public static final int STOVE_API_STOP = 9995;
	
	/** LaunchUI */
	public static final int STOVE_API_LAUNCHUI = 4;
	/**
	 * Keys grouped under the LAUNCHUI call. Their values are set by the callers of that call.
	 */
	public static final String LAUNCHUI_KEY_UI_NUMBER = "ui_num";
	public static final String LAUNCHUI_KEY_POPUPNOTICE_PARAM = "popupnotice_param";

	/**
	 * 스토브 메뉴 UI 보여주기
	 */
	public static final int LAUNCHUI_VALUE_EVENT = 1;
	/**
	 * UI values run from 1 to 15 without gaps, then jump to 1111 to 1113 for the last three.
	 */
	public static final int LAUNCHUI_VALUE_FAQ = 2;
	public static final int LAUNCHUI_VALUE_GAMENEWS = 3;
	public static final int LAUNCHUI_VALUE_SETTING = 4;
	public static final int LAUNCHUI_VALUE_INQUIRY = 5;
	public static final int LAUNCHUI_VALUE_COUPON = 6;
	public static final int LAUNCHUI_VALUE_EXITPOPUP = 7;
	public static final int LAUNCHUI_VALUE_POPUPTNOTICE_AUTO = 8;
	public static final int LAUNCHUI_VALUE_POPUPTNOTICE_MANUAL = 9;
	public static final int LAUNCHUI_VALUE_MYHOME = 10;
	public static final int LAUNCHUI_VALUE_REGISTER = 11;
	public static final int LAUNCHUI_VALUE_FREECHARGE = 12;
	public static final int LAUNCHUI_VALUE_INVITE = 13;
	public static final int LAUNCHUI_VALUE_TALK = 14;
	public static final int LAUNCHUI_VALUE_QUICK_CHAT = 15;
	public static final int LAUNCHUI_VALUE_CSPOLICY = 1111;
	public static final int LAUNCHUI_VALUE_TERMSOFUSE = 1112;
	public static final int LAUNCHUI_VALUE_PRIVACYPOLICY = 1113;
	
	/** ShowQuickMenu */
	public static final int STOVE_API_SHOW_QUICKMENU = 11;
	
	/** HideQuickMenu */
	public static final int STOVE_API_HIDE_QUICKMENU = 12;
	
	/** Messenger */
	public static final int STOVE_API_MESSENGER = 13;

	
	/** Analysis */
	public static final int STOVE_API_ANALYSIS = 14;
	/**
	 * The return_code key below uses the same string that searchMember in MessengerBridge reads
	 * from server responses.
	 */
	public static final String ANALYSIS_KEY_FUNNEL_CODE = "funnel_code";
	/** Return Code */
	public static final String ANALYSIS_KEY_RETURNCODE_CODE = "return_code";
	
	/** GetPushInfo */
	public static final int STOVE_API_GET_PUSHINFO = 8;
	/**
	 * Key grouped with the push-info calls.
	 */
	public static final  String PUSH_KEY_IS_ACTIVE = "is_active";
	
	/** SetPushInfo */
	public static final int STOVE_API_SET_PUSHINFO = 9;
	
	/** SetCharacter */
	public static final int STOVE_API_SET_CHARACTER = 7;
	/**
	 * Key grouped with the SET_CHARACTER call.
	 */
	public static final String SETCHARACTER_KEY_CHARACTER_NO = "character_no";
	
	/** Purchase */
	public static final int STOVE_API_PURCHASE = 5;
	/**
	 * Purchase keys. Send and receive variants use the s_ and r_ prefixes, and the three restore_
	 * keys share their own prefix.
	 */
	public static final String PURCHASE_KEY_ITEMID = "item_id";
	public static final String PURCHASE_KEY_NICKNAMENO = "nickname_no";
	public static final String PURCHASE_KEY_SEND_NICKNAMENO = "s_nickname_no";
	public static final String PURCHASE_KEY_RECEIVE_NICKNAMENO = "r_nickname_no";
	public static final String PURCHASE_KEY_RECEIVE_MEMBERNO = "r_member_no";
	public static final String PURCHASE_KEY_RESTORE_MARKET_ITEMID = "restore_itemid";
	public static final String PURCHASE_KEY_RESTORE_ORDERID = "restore_orderid";
	public static final String PURCHASE_KEY_RESTORE_REQUESTID = "restore_requestid";

	/** Configinfo */
	public static final int STOVE_API_CONFIGINFO = 6;
	
	/** Unregister */
	public static final int STOVE_API_UNREGISTER = 3;

	/** GetGameAccessToken */
	public static final int STOVE_API_GET_GAMEACCESSTOKEN = 10;

	/** GetItemList */
	public static final int STOVE_API_GET_ITEMLIST = 15;

	/** GuestLogin */
	public static final int STOVE_API_GUEST_LOGIN = 16;

	/** SendAnalysisLog */
	public static final int STOVE_API_SEND_ANALYSIS_LOG = -14;

	/** GetSubscribe */
	public static final int STOVE_API_GET_SUBSCRIBE = 8882;
	/** CancelSubscribe */
	public static final int STOVE_API_CANCEL_SUBSCRIBE = 8881;
}
