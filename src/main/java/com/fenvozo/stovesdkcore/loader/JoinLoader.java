/*
 * Creates an account by posting a JoinEntity to the join endpoint. It combines the caller's join
 * type, member id, password, user info and linked-account list with values read when the task
 * runs: market game id, app version, device info, stored SMS, push and night flags, push
 * registration ID and referrer. Unlike auto-login, these flags are sent on every join. Returns
 * JoinResult, or null after loadFail(39001, "Network Error.") when anything throws.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinEntity;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

/**
 * 계정 추가 작업 요청 Loader
 */
public class JoinLoader extends LoadTask<JoinResult> {
    private static final String TAG = "JoinLoader";
    private Context mContext;

    /**
     * Passed to the server as join_type. This class gives the number no meaning of its own.
     */
    private int joinType;
    private String memberId;
    private String password;
    private UserInfo userInfo;
    /**
     * Stored as the reference given to the constructor and handed to the entity in join.
     */
    private List<FbAccountInfo> fbAccountList;


    /**
     * 계정 추가 Loader 생성자
     *
     * @param context
     * @param joinType
     * @param memberId
     * @param password
     * @param userInfo
     * @param fbAccountList
     * @param onLoadListener (JoinResult)
     */
    public JoinLoader(Context context, final int joinType, final String memberId, final String password, final UserInfo userInfo, final List<FbAccountInfo> fbAccountList, OnLoadListener<JoinResult> onLoadListener) {
        super(onLoadListener);
        this.mContext = context;

        this.joinType = joinType;
        this.memberId = memberId;
        this.password = password;
        this.userInfo = userInfo;
        this.fbAccountList = fbAccountList;
    }


    @Override
    public JoinResult onTask() {
        // Null when join threw, after loadFail has reported the failure.
        JoinResult result = null;

        try {
            result = join();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private JoinResult join() {
        StoveLogger.d(TAG, "join()");


        JoinEntity joinEntity = new JoinEntity();

        // join_type
        joinEntity.setJoin_type(joinType);


        // market_game_id
        String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        joinEntity.setMarket_game_id(marketGameId);


        // game_version
        String appVersion = StoveUtils.getAppVersion(mContext);
        joinEntity.setGame_version(appVersion);


        // member_id
        joinEntity.setMember_id(memberId);


        // password
        joinEntity.setPassword(password);


        // user_info
        joinEntity.setUser_info(userInfo);


        // device_info
        joinEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));


        // sms_yn, night_yn, push_yn
        String m_IsSmsYn = StoveShare.getSmsYn(mContext);
        String m_IsPushYn = StoveShare.getPushYn(mContext);
        String m_IsNightPushYn = StoveShare.getNightYn(mContext);

        joinEntity.setSms_yn(m_IsSmsYn);
        joinEntity.setPush_yn(m_IsPushYn);
        joinEntity.setNight_yn(m_IsNightPushYn);

        // Set exactly as received, including null.
        joinEntity.setFb_account_list(fbAccountList);

        // push_id
        String gcmRegID = StoveShare.getGCMRegID(mContext);
        // A missing registration ID is sent as an empty string.
        if (!StoveUtils.isNull(gcmRegID)) {
            joinEntity.setPush_id(gcmRegID);

        } else {
            joinEntity.setPush_id("");
        }

        // referrer
        joinEntity.setReferrer(StoveShare.getReferrerInfo(mContext));


        StoveUrlRequest request = new StoveUrlRequest();
        JoinResult joinResult = request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_JOIN, joinEntity, JoinResult.class, false);

        return joinResult;
    }
}
