/*
 * Sends the signed-in member's push on/off choice to the server as a PUT and hands back the parsed
 * SetPushResult. onTask wraps setPushInfo so that any exception becomes a loadFail call with code
 * 39001 and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SetPushEntity;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class SetPushLoader extends LoadTask<SetPushResult> {

    private static final String TAG = "SetPushLoader";
    private Context context;
    private boolean isActive;

    public SetPushLoader(Context context, boolean isActive, OnLoadListener<SetPushResult> listener) {
        super(listener);
        this.context = context;
        this.isActive = isActive;
    }

    @Override
    public SetPushResult onTask() {
        SetPushResult result = null;
        try {
            result = setPushInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private SetPushResult setPushInfo() {
        StoveLogger.d(TAG, "setPushInfo()");

        // The flag is joined by string concatenation, so the URL ends in the text true or false
        // straight after the formatted member part.
        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE, Stove.getMemberNo()) + isActive;
        SetPushEntity entity = new SetPushEntity();
        StoveUrlRequest request = new StoveUrlRequest();
        return request.requestPut(context, url, entity, SetPushResult.class, true);
    }
}
