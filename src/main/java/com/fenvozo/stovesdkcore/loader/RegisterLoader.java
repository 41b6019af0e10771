/*
 * Registers the member for the account currently signed in. The previous and new join types,
 * member id, password, user info, market game id, device info and current member number go into a
 * RegisterEntity, which is posted to the member register endpoint in the background. The
 * RegisterResult goes to onLoadSuccess; any exception becomes loadFail(39001, "Network Error.")
 * and so onLoadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.RegisterEntity;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class RegisterLoader extends LoadTask<RegisterResult> {

	private static final String TAG = "RegisterLoader";
	/**
	 * Sent as prev_join_type next to the new join type; the constructor takes it before joinType.
	 */
	private int prevJoinType;
	/**
	 * Holds the constructor's joinType argument and is sent as join_type.
	 */
	private int registerType;
	private String memberId;
	private String password;
	private UserInfo userInfo;
	private Context mContext;

	public RegisterLoader(Context context,int prevJoinType,int joinType,String memberId,String password
			,UserInfo userinfo,LoadTask.OnLoadListener<RegisterResult> listener) {
		super(listener);
		mContext = context;
		this.prevJoinType = prevJoinType;
		this.registerType = joinType;
		this.memberId = memberId;
		this.password = password;
		this.userInfo = userinfo;
	}

	@Override
	public RegisterResult onTask() {
		RegisterResult registerResult = null;
		try {
			registerResult = register();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return registerResult;
	}

	/**
	 * 로그인된 계정의 회원가입 처리를 한다.
	 */
	private RegisterResult register() {
		StoveLogger.d(TAG, "Register()");
		RegisterEntity registerEntity = new RegisterEntity();
		registerEntity.setPrev_join_type(prevJoinType);
		registerEntity.setJoin_type(registerType);

		registerEntity.setMarket_game_id(OnlineSetting.getInstance()
				.getMarketGameId());
		registerEntity.setMember_id(memberId);
		registerEntity.setPassword(password);
		registerEntity.setUser_info(userInfo);

		registerEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
		// Read at run time from Stove, so the request targets whichever member is current when the
		// task executes.
		registerEntity.setMember_no(Stove.getMemberNo());

		return new StoveUrlRequest().requestPost(mContext,
				StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER, registerEntity,
				RegisterResult.class, true);
	}

}
