/*
 * Sends one login request on a background thread. The given credentials and login type are packed
 * into a LoginEntity together with the app version, market game id, device info, the stored SMS,
 * push and night settings, the stored push registration id and the given account list. The entity
 * is posted to the login endpoint. Any exception becomes loadFail(39001, "Network Error."), so the
 * listener gets onLoadFail instead of the task failing.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginEntity;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class LoginLoader extends LoadTask<LoginResult> {

	private static final String TAG = "LoginLoader";
	private int loginType;
	private String memberId;
	private String password;
	private Context mContext;
	private List<FbAccountInfo> fbAccountList;

	public LoginLoader(Context context,int loginType,String memberId,String password
					,List<FbAccountInfo> fbAccountList,LoadTask.OnLoadListener<LoginResult> listener) {
		super(listener);
		mContext = context;
		this.loginType = loginType;
		this.memberId = memberId;
		this.password = password;
		this.fbAccountList = fbAccountList;
	}

	@Override
	public LoginResult onTask() {
		LoginResult result = null;
		try {
			result = login(loginType,memberId,password);
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		// Stays null when an exception was caught; LoadTask then reports the failure through the
		// message that loadFail set.
		return result;
	}

	/**
	 * Stove Server 로그인 요청
	 */
	private LoginResult login(int LoginType, String memberId, String password) {
		StoveLogger.d(TAG, "login()");
		LoginResult loginResult = null;

		LoginEntity loginEntity = new LoginEntity();
		loginEntity.setGame_version(StoveUtils.getAppVersion(mContext));
		loginEntity.setMember_id(memberId);
		loginEntity.setPassword(password);
		loginEntity.setLogin_type(loginType);
		loginEntity.setMarket_game_id(OnlineSetting.getInstance()
				.getMarketGameId());
		loginEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
		loginEntity.setSms_yn(StoveShare.getSmsYn(mContext));
		loginEntity.setPush_yn(StoveShare.getPushYn(mContext));
		loginEntity.setNight_yn(StoveShare.getNightYn(mContext));
		loginEntity.setFb_account_list(fbAccountList);

		String m_GcmRegID = StoveShare.getGCMRegID(mContext);
		// When no push id is stored, an empty string is set instead, so both branches give the
		// entity a push id value.
		if (!StoveUtils.isNull(m_GcmRegID)) {
			loginEntity.setPush_id(m_GcmRegID);
		} else {
			loginEntity.setPush_id("");
		}

		// This call passes false as the last argument of requestPost, where every other loader in
		// this package passes true.
		loginResult = new StoveUrlRequest().requestPost(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_LOGIN, loginEntity,
				LoginResult.class, false);

		return loginResult;
	}

}
