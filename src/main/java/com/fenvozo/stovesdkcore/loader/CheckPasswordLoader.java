/*
 * Posts the current member number, the supplied password and the configured market game id to the
 * check-password endpoint, and returns the server's BaseResult. Any exception while building or
 * sending the request is caught in onTask and reported through loadFail with code 39001, and the
 * result is then null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CheckPasswordEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 스토브 계정의 현재 비밀번호가 맞는지 확인하는 작업을 요청하는 Loader
 */
public class CheckPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "CheckPasswordLoader";
    private Context context;
    /**
     * Held exactly as passed to the constructor and copied into the entity unchanged by
     * checkPassword.
     */
    private String password;


    /**
     * 스토브 계정 비밀번호 확인 Loader 생성자
     *
     * @param context
     * @param password
     * @param onLoadListener (BaseResult)
     */
    public CheckPasswordLoader(Context context, String password, OnLoadListener<BaseResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.password = password;
    }


    @Override
    public BaseResult onTask() {
        // Null when checkPassword threw, after loadFail has already reported the failure.
        BaseResult result = null;

        try {
            result = checkPassword();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private BaseResult checkPassword() {
        StoveLogger.d(TAG, "checkPassword()");


        CheckPasswordEntity checkPasswordEntity = new CheckPasswordEntity();

        // member_no
        long memberNo = Stove.getMemberNo();
        checkPasswordEntity.setMember_no(memberNo);


        // password
        checkPasswordEntity.setPassword(password);


        // market_game_id
        String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        checkPasswordEntity.setMarket_game_id(marketGameId);


        StoveUrlRequest request = new StoveUrlRequest();
        BaseResult checkPasswordResult = request.requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD, checkPasswordEntity, BaseResult.class, true);
        return checkPasswordResult;
    }
}
