/*
 * Asks the server for a new access token by posting a refresh token, the market game id and device
 * info on a background thread, then passes the RefreshAccessTokenResult to the listener. A refresh
 * token stored in StoveShare takes priority over one given to the constructor, which serves only
 * as a fallback. Exceptions become loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenEntity;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class RefreshAccessTokenLoader extends LoadTask<RefreshAccessTokenResult> {

	private static final String TAG = "RefreshAccessTokenLoader";
	private Context mContext;
	private String mRefreshToken;
	
	/**
	 * Leaves mRefreshToken null, so only the stored refresh token can ever be sent.
	 */
	public RefreshAccessTokenLoader(Context context,LoadTask.OnLoadListener<RefreshAccessTokenResult> listener) {
		super(listener);
		this.mContext = context;
		
	}
	
	public RefreshAccessTokenLoader(Context context,String refreshToken,LoadTask.OnLoadListener<RefreshAccessTokenResult> listener) {
		super(listener);
		mContext = context;
		mRefreshToken = refreshToken;
	}

	@Override
	public RefreshAccessTokenResult onTask() {
		RefreshAccessTokenResult result = null;
		try {
			result = refreshAccessToken();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}

	/**
	 * 토큰 재발급 요청 및 서버를 통해 토큰값을 받는다
	 * 
	 * @return RefreshAccessTokenResult
	 */
	private RefreshAccessTokenResult refreshAccessToken() {
		StoveLogger.d(TAG, "refreshAccessToken()");
		RefreshAccessTokenResult refreshAccessResult = null;
		RefreshAccessTokenEntity refreshAccessTokenEntity = new RefreshAccessTokenEntity();

		String refreshToken = StoveShare.getLoginRefreshToken(mContext);
		// For example, if StoveUtils.isNull reports the stored token as missing and a constructor
		// token was given, the constructor token is sent. If neither exists, refresh_token is left
		// unset and the request still goes out.
		if (!StoveUtils.isNull(refreshToken)) {
			refreshAccessTokenEntity.setRefresh_token(refreshToken);
		} else {
			if (mRefreshToken != null) {
				refreshAccessTokenEntity.setRefresh_token(mRefreshToken);
			}
		}
		refreshAccessTokenEntity.setMarket_game_id(OnlineSetting.getInstance()
				.getMarketGameId());
		refreshAccessTokenEntity.setDevice_info(StoveUtils
				.getDeviceInfo(mContext));

		refreshAccessResult = new StoveUrlRequest().requestPost(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN,
				refreshAccessTokenEntity, RefreshAccessTokenResult.class,true);

		return refreshAccessResult;
	}

}
