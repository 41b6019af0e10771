/*
 * Changes the current member's password. The new password and Stove.getMemberNo() go into a
 * PasswordEntity, which is sent with a PUT to the set-password endpoint on a background thread,
 * and the BaseResult reaches the listener. An exception becomes loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.PasswordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class PasswordLoader extends LoadTask<BaseResult> {

	private static final String TAG = "PasswordLoader";
	private Context context = null;
	private String password = null;

	public PasswordLoader(Context context,String pwd,LoadTask.OnLoadListener<BaseResult> listener) {
		super(listener);
		this.context = context;
		this.password = pwd;
	}

	@Override
	public BaseResult onTask() {
		BaseResult result = null;
		try {
			result = setPassword();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}
	
	/** 멤버 패스워드를 수정 */
	private BaseResult setPassword() {
		StoveLogger.d(TAG, "setPassword()");
		PasswordEntity entity = new PasswordEntity();
		// The member number is read when the task runs, not when it is built, so it is whichever
		// member is current at that moment.
		entity.setMember_no(Stove.getMemberNo());
		entity.setPassword(password);
		return new StoveUrlRequest().requestPut(context,
				StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, entity,
				BaseResult.class, true);
	}

}
