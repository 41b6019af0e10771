/*
 * Fetches details for a member chosen by the caller through a GET, parsed into UserDetailResult.
 * Unlike the loaders that read Stove.getMemberNo, it takes the member number from the constructor,
 * so any member number can be looked up. Exceptions end in loadFail with code 39001 and a null
 * return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class UserDetailLoader extends LoadTask<UserDetailResult> {

    private static final String TAG = "UserDetailLoader";
    private Context context;
    private String memberNo;

    public UserDetailLoader(Context context, String memberNo, OnLoadListener<UserDetailResult> listener) {
        super(listener);
        this.context = context;
        this.memberNo = memberNo;
    }

    @Override
    public UserDetailResult onTask() {
        UserDetailResult result = null;
        try {
            result = getUserDetail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private UserDetailResult getUserDetail() {
        StoveLogger.d(TAG, "getUserDetail()");
        StoveUrlRequest request = new StoveUrlRequest();
        // memberNo is put into the URL template by String.format, with no encoding or validation
        // in this class.
        UserDetailResult userDetailResult = request.requestGet(context, String.format(StoveURL.STOVE_SERVER_URL_MEMBER_USERDETAIL, memberNo), UserDetailResult.class, true);
        return userDetailResult;
    }
}
