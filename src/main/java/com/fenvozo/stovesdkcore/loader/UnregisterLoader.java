/*
 * Requests removal of the current member's account for this game, sending a POST rather than the
 * PUT used by the update loaders. The body combines the drop type from the constructor with the
 * market game id from OnlineSetting and the member number from Stove. A thrown exception becomes
 * loadFail with code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.UnregisterEntity;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class UnregisterLoader extends LoadTask<UnregisterResult> {

    private static final String TAG = "UnregisterLoader";

    private Context context;
    private int dropType;

    public UnregisterLoader(Context context, int dropType, OnLoadListener<UnregisterResult> listener) {
        super(listener);
        this.context = context;
        this.dropType = dropType;
    }

    @Override
    public UnregisterResult onTask() {
        UnregisterResult result = null;
        try {
            result = unregister();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private UnregisterResult unregister() {
        StoveLogger.d(TAG, "unregister()");

        UnregisterEntity entity = new UnregisterEntity();
        entity.setDrop_type(this.dropType);
        entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        entity.setMember_no(Stove.getMemberNo());

        // The local variable shares its name with the class, so inside this method the identifier
        // refers to this instance and the next line is an instance call.
        StoveUrlRequest StoveUrlRequest = new StoveUrlRequest();
        UnregisterResult unregisterResult = StoveUrlRequest.requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER, entity, UnregisterResult.class, true);
        return unregisterResult;
    }
}
