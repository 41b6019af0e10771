/*
 * Builds an auto-login request from values stored on the device and posts it to the auto-login
 * endpoint, returning the parsed AutoLoginResult. onTask wraps autoLogin so that any exception
 * becomes loadFail(39001, "Network Error.") and a null result. The refresh token comes from
 * StoveShare first, and the constructor's token is the fallback. The SMS, push and night flags are
 * added only while the stored auto-login flag is false. That flag is then set to false before the
 * request is sent.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * 자동 로그인
 *
 * 저장된 refresh token 이 없으면 생성자로 전달받은 refresh token 을 사용한다.
 */
public class AutoLoginLoader extends LoadTask<AutoLoginResult> {
    private static final String TAG = "AutoLoginLoader";

    private Context mContext;
    /**
     * Fallback refresh token. It is null when the two-argument constructor is used, and then no
     * token is set on the entity if none is stored either.
     */
    private String mRefreshToken;


    public AutoLoginLoader(Context context, OnLoadListener<AutoLoginResult> onLoadListener) {
        super(onLoadListener);
        this.mContext = context;
    }


    public AutoLoginLoader(Context context, String refreshToken, OnLoadListener<AutoLoginResult> onLoadListener) {
        super(onLoadListener);
        this.mContext = context;
        this.mRefreshToken = refreshToken;
    }


    @Override
    public AutoLoginResult onTask() {
        // Stays null when autoLogin throws, so the caller gets the loadFail report instead of a
        // result.
        AutoLoginResult result = null;

        try {
            result = autoLogin(mContext);

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private AutoLoginResult autoLogin(Context context) {
        StoveLogger.d(TAG, "autoLogin()");


        AutoLoginEntity autoLoginEntity = new AutoLoginEntity();

        // refreshToken
        String refreshToken = StoveShare.getLoginRefreshToken(context);
        // A stored token wins over mRefreshToken. For example, stored "abc" and constructor "xyz"
        // sends "abc". mRefreshToken is used only when StoveUtils.isNull reports the stored token
        // missing.
        if (StoveUtils.isNull(refreshToken)) {
            if (mRefreshToken != null) {
                autoLoginEntity.setRefresh_token(mRefreshToken);
            }

        } else {
            autoLoginEntity.setRefresh_token(refreshToken);
        }


        // game_version
        String appVersion = StoveUtils.getAppVersion(context);
        autoLoginEntity.setGame_version(appVersion);


        // market_game_id
        String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        autoLoginEntity.setMarket_game_id(marketGameId);


        // device_info
        autoLoginEntity.setDevice_info(StoveUtils.getDeviceInfo(context));


        // sms_yn, night_yn, push_yn
        if (!StoveShare.isAutoLogin(mContext)) {
            String m_IsSmsYn = StoveShare.getSmsYn(mContext);
            String m_IsPushYn = StoveShare.getPushYn(mContext);
            String m_IsNightPushYn = StoveShare.getNightYn(mContext);

            autoLoginEntity.setSms_yn(m_IsSmsYn);
            autoLoginEntity.setPush_yn(m_IsPushYn);
            autoLoginEntity.setNight_yn(m_IsNightPushYn);
        }

        // Runs on every call before the network request. A later call therefore reads auto-login
        // as false and sends the flags, even if this request then fails.
        StoveShare.setAutoLogin(mContext, false);

        // push_id
        String gcmRegID = StoveShare.getGCMRegID(context);
        // A missing push registration ID is sent as an empty string rather than left unset.
        if (!StoveUtils.isNull(gcmRegID)) {
            autoLoginEntity.setPush_id(gcmRegID);
        } else {
            autoLoginEntity.setPush_id("");
        }

        StoveUrlRequest request = new StoveUrlRequest();
        AutoLoginResult autoLoginResult = request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, autoLoginEntity, AutoLoginResult.class, false);
        return autoLoginResult;
    }
}
