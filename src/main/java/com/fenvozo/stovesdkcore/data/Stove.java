/*
 * Keeps the SDK's in-memory session state in one lazily created instance reached only through
 * static getters and setters: account info, init and login flags, social profile fields, market
 * type and company info. The access token and its expiry are not held here; they are read from and
 * written to StoveShare with a Context. A static offset, kept outside the instance, aligns the
 * local clock with the server's. Each logout path stops HeartbeatService and swaps in a fresh
 * instance through resetKeepingMarketInfo, so session fields return to defaults while market and
 * company fields carry over.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

public class Stove {
	private static final String TAG = "Stove";
	/**
	 * Null until setAccountInfo; getAccountType, getNickName, getMemberId, getProfileImgUrl and
	 * getRefreshToken read through it directly, so they need it set, while getMemberNo returns -1
	 * when it is null.
	 */
	private AccountInfo accountInfo;
	// Facebook
	private String fb_profileimg_url, fb_name, fb_id;
	private static Stove userInstance = null;
	private boolean isInitialize, isLogin, isUpdateCancel;
	/**
	 * Default used until setMarketType runs, and restored by destroy.
	 */
	private String marketType = "GOOGLE_PLAY";
	private String company_image;
	private String company_name;
	private String company_id;
	private String sms_ad_policy_yn = "N";
	/**
	 * Static so it survives instance resets; holds server time minus local time in milliseconds.
	 */
	private static long serverIntervalTime = 0;

	/**
	 * For example, a server value of "1000500" read when the local clock shows 1000000 stores 500,
	 * so getServerTime adds 500 to later local readings. Null or non-numeric input sets the offset
	 * to 0, and getServerTime then equals the local clock.
	 */
	public static void setServerTime(String serverTime) {
		try {
			serverIntervalTime = Long.parseLong(serverTime) - System.currentTimeMillis();
		} catch(Exception e) {
			serverIntervalTime = 0;
		}
	}

	public static long getServerTime() {
		return System.currentTimeMillis() + serverIntervalTime;
	}

	/**
	 * Creates the instance on first use; the logout paths null userInstance, so the next call here
	 * builds a new one.
	 */
	private static Stove getInstance() {
		if (userInstance == null) {
			synchronized (Stove.class) {
				if (userInstance == null) {
					userInstance = new Stove();
				}
			}
		}
		return userInstance;
	}

	public static AccountInfo getAccountInfo() {
		return Stove.getInstance().accountInfo;
	}

	public static void setAccountInfo(AccountInfo accInfo) {
		Stove.getInstance().accountInfo = accInfo;
	}

	public static String getAccessToken(Context context) {
		return StoveShare.getAccessToken(context);
	}

	public static void setAccessToken(Context context, String accessToken) {
		StoveShare.setAccessToken(context, accessToken);
	}

	public static boolean isInitialize() {
		return Stove.getInstance().isInitialize;
	}

	public static void setInitialize(boolean isInitialize) {
		Stove.getInstance().isInitialize = isInitialize;
	}

	public static boolean isLogin() {
		return Stove.getInstance().isLogin;
	}

	public static void setLogin(boolean isLogin) {
		Stove.getInstance().isLogin = isLogin;
	}

	public static int getAccountType() {
		return Stove.getInstance().accountInfo.getAccount_type();
	}

	public static long getMemberNo() {
		if(Stove.getInstance().accountInfo == null)
			return -1;
		else
			return Stove.getInstance().accountInfo.getMember_no();
	}

	public static String getNickName() {
		return Stove.getInstance().accountInfo.getAccount_nickname();
	}

	public static String getMemberId() {
		return Stove.getInstance().accountInfo.getMemberId();
	}

	public static String getProfileImgUrl() {
		return Stove.getInstance().accountInfo.getProfile_img_url();
	}

	public static String getRefreshToken() {
		return Stove.getInstance().accountInfo.getRefresh_token();
	}

	public static long getExpire_time(Context context) {
		return StoveShare.getAccessTokenExpireTime(context);
	}

	public static void setExpire_time(Context context, long expire_time) {
		StoveShare.setAccessTokenExpireTime(context, expire_time);
	}

	/**
	 * getAccountType is read first, so accountInfo must be set before this runs. The social SDK is
	 * initialized with the context before LoginManager is used, and the messenger sign-out runs
	 * only when the config flag is on.
	 */
	public static void afterLogout(Context context) {
		// 페이스북 로그아웃 (account type 2)
		if (Stove.getAccountType() == 2) {
			FacebookSdk.sdkInitialize(context);
			LoginManager fbLogin = LoginManager.getInstance();
			if (fbLogin != null) {
				fbLogin.logOut();
			}
		}

		// Messenger 로그아웃
		if(StoveConfig.STOVE_FLAG_MESSENGER_USE)
			MessengerBridge.getInstance().logout(context);

		// HeartBeat 중지
		context.stopService(new Intent(context, HeartbeatService.class));

		// Clears the account, login flag and social fields but leaves isInitialize true.
		resetKeepingMarketInfo();

		// Removes the stored login refresh token; logoutWithHeartBeat skips this step.
		StoveShare.removeLoginRefreshToken(context);
	}

	/**
	 * Same steps as afterLogout without the social sign-out, and it never reads accountInfo, so it
	 * also works when no account was set.
	 */
	public static void logout(Context context) {
		// Messenger 로그아웃
		if(StoveConfig.STOVE_FLAG_MESSENGER_USE)
			MessengerBridge.getInstance().logout(context);

		// HeartBeat 중지
		context.stopService(new Intent(context, HeartbeatService.class));

		resetKeepingMarketInfo();

		StoveShare.removeLoginRefreshToken(context);
	}

	/**
	 * Drops the signed-in instance; the new one stays initialized and keeps the market type,
	 * company info and SMS policy.
	 */
	private static void resetKeepingMarketInfo() {
		// Market 정보값 백업
		String backMarketType = Stove.getInstance().marketType;
		String backCompanyName = Stove.getInstance().company_name;
		String backCompanyImg = Stove.getInstance().company_image;
		String backCompanyID = Stove.getInstance().company_id;
		String backSmsADPolicy = Stove.getInstance().sms_ad_policy_yn;
		
		// 인스턴스 초기화
		userInstance = null;
		// The first getInstance call after userInstance was nulled builds the new instance, and
		// each later line writes into that one.
		Stove.getInstance().isInitialize = true;
		Stove.getInstance().marketType = backMarketType;
		Stove.getInstance().company_image = backCompanyImg;
		Stove.getInstance().company_id = backCompanyID;
		Stove.getInstance().company_name = backCompanyName;
		Stove.getInstance().sms_ad_policy_yn = backSmsADPolicy;
	}


	/**
	 * Unlike the logout paths, nothing is restored, so the next access gets isInitialize false and
	 * marketType back to "GOOGLE_PLAY"; the static server-time offset is kept.
	 */
	public static void destroy(Context context) {
		userInstance = null;
		context.stopService(new Intent(context, HeartbeatService.class));
	}
	
	/**
	 * Compares the stored expiry against the local clock, not getServerTime; true only when a
	 * token is stored and the expiry lies later.
	 */
	public static boolean isValidAccessToken(Context context) {
		return ((Stove.getAccessToken(context) != null) && (Stove.getExpire_time(context) > System.currentTimeMillis()));
	}

	/**
	 * The image URL is built from uid by string concatenation, so a null uid puts the text "null"
	 * into it.
	 */
	public static void setFacebookInfo(String uid, String name) {
		Stove.getInstance().fb_id = uid;
		Stove.getInstance().fb_name = name;
		Stove.getInstance().fb_profileimg_url = "https://graph.facebook.com/" + uid + "/picture?type=large";
	}

	public static String getFacebookProfileImgURL() {
		return Stove.getInstance().fb_profileimg_url;
	}

	public static String getFacebookName() {
		return Stove.getInstance().fb_name;
	}

	public static String getFacebookId() {
		return Stove.getInstance().fb_id;
	}

	public static void setUpdateCancel(boolean isUpdateCancel) {
		Stove.getInstance().isUpdateCancel = isUpdateCancel;
	}

	public static boolean getUpdateCancelState() {
		return Stove.getInstance().isUpdateCancel;
	}

	/**
	 * Resets the instance before the messenger sign-out and heartbeat stop, and keeps the stored
	 * login refresh token.
	 */
	public static void logoutWithHeartBeat(Context context) {
		resetKeepingMarketInfo();

		// Messenger 로그아웃
		if(StoveConfig.STOVE_FLAG_MESSENGER_USE)
			MessengerBridge.getInstance().logout(context);

		context.stopService(new Intent(context, HeartbeatService.class));
	}
	
	public static String getMarketType() {
		return Stove.getInstance().marketType;
	}
	
	public static void setMarketType(final String marketType) {
		Stove.getInstance().marketType = marketType;
	}
	
	/**
	 * All four fields are overwritten together; they survive resetKeepingMarketInfo but not
	 * destroy.
	 */
	public static void setCompanyInfo(String company_image, String company_name, String company_id, String sms_ad_policy_yn) {
		Stove.getInstance().company_image = company_image;
		Stove.getInstance().company_name = company_name;
		Stove.getInstance().company_id = company_id;
		Stove.getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
	}
	
	public static String getCompanyImageUrl() {
		return Stove.getInstance().company_image;
	}
	
	public static String getCompanyName() {
		return Stove.getInstance().company_name;
	}
	
	public static String getCompanyId() {
		return Stove.getInstance().company_id;
	}

	public static String getSmsPolicyYn() {
		return Stove.getInstance().sms_ad_policy_yn;
	}
}
