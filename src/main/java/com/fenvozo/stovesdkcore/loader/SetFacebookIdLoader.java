/*
 * Registers the given fbId for the member with a PUT on a background thread and passes the
 * BaseResult to the listener; exceptions become loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FacebookIdEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class SetFacebookIdLoader extends LoadTask<BaseResult> {

	private static final String TAG = "SetFacebookIdLoader";
	private Context context = null;
	private String fbId = null;

	public SetFacebookIdLoader(Context context,String fbId,LoadTask.OnLoadListener<BaseResult> listener) {
		super(listener);
		this.context = context;
		this.fbId = fbId;
	}

	@Override
	public BaseResult onTask() {
		BaseResult result = null;
		try {
			result = setFacebookId();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}
	
	/** 멤버의 페이스북 정보를 등록 */
	private BaseResult setFacebookId() {
		StoveLogger.d(TAG, "setFacebookId()");
		FacebookIdEntity entity = new FacebookIdEntity();
		// The id travels only in the URL, appended to the endpoint, while the FacebookIdEntity
		// body has no fields set. By Java string concatenation, a null fbId would be appended as
		// the text null.
		return new StoveUrlRequest().requestPut(context,
				StoveURL.STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID
						+ fbId, entity, BaseResult.class, true);
	}

}
