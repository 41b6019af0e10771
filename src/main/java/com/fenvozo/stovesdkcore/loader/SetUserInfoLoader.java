/*
 * Submits a change of user information for the current member as a PUT. The constructor stores the
 * change type and message. setUserInfo then combines them with the member number from Stove and
 * the game ids from the OnlineSetting singleton into one SetUserInfoEntity, and the server reply
 * is parsed as a plain BaseResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.SetUserInfoEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class SetUserInfoLoader extends LoadTask<BaseResult> {

    private static final String TAG = "SetUserInfoLoader";
    private Context context;
    private int change_type;
    private String change_message;

    public SetUserInfoLoader(Context context, int change_type, String change_message, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.change_type = change_type;
        this.change_message = change_message;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try {
            result = setUserInfo();
        } catch (Exception e) {
            // Reached on any exception, including a failed request; result keeps its initial null,
            // so the caller sees loadFail with 39001 and then a null return.
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private BaseResult setUserInfo() {
        StoveLogger.d(TAG, "setUserInfo()");
        SetUserInfoEntity setUserInfoEntity = new SetUserInfoEntity();
        setUserInfoEntity.setChange_type(this.change_type);
        setUserInfoEntity.setChange_message(this.change_message);
        setUserInfoEntity.setMember_no(Stove.getMemberNo());
        // Both game ids are read when the task runs, so OnlineSetting must already hold them by
        // then.
        setUserInfoEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        setUserInfoEntity.setGame_id(OnlineSetting.getInstance().getGameId());

        StoveUrlRequest request = new StoveUrlRequest();
        BaseResult setUserInfoResult = request.requestPut(context, StoveURL.STOVE_SERVER_URL_MEMBER_SET_USERINFO, setUserInfoEntity, BaseResult.class, true);
        return setUserInfoResult;
    }
}
