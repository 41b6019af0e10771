/*
 * Reads the signed-in member's push-notification settings with a GET on a URL built from the
 * member number, and returns GetPushResult. onTask catches any exception, calls loadFail(39001,
 * "Network Error.") and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 스토브 계정 푸시 수신 상태 조회 요청 Loader
 */
public class GetPushLoader extends LoadTask<GetPushResult> {
    private static final String TAG = "GetPushLoader";

    private Context context;


    /**
     * 스토브 계정 푸시 수신 상태 조회 Loader 생성자
     * @param context
     * @param onLoadListener (GetPushResult)
     */
    public GetPushLoader(Context context, OnLoadListener<GetPushResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }


    @Override
    public GetPushResult onTask() {
        // Null whenever getPushInfo threw and loadFail was called.
        GetPushResult result = null;

        try {
            result = getPushInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private GetPushResult getPushInfo() {
        StoveLogger.d(TAG, "getPushInfo()");

        // The member number is a long, so the template needs one specifier that accepts it, such
        // as %d or %s. Without one the number is left out. Two or more specifiers throw, and
        // onTask then reports a network error.
        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE, Stove.getMemberNo());

        StoveUrlRequest request = new StoveUrlRequest();
        GetPushResult resultClass = request.requestGet(context, url, GetPushResult.class, true);

        return resultClass;
    }
}
