/*
 * Checks an SMS authentication code for a phone number through a GET, returning a BaseResult. Both
 * values go into the URL and no body is sent. Exceptions end in loadFail with code 39001 and a
 * null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class VerifySMSLoader extends LoadTask<BaseResult>{

    private static final String TAG = "VerifySMSLoader";
    private Context context;
    private String authNumber;
    private String phoneNumber;

    public VerifySMSLoader(Context context, String phoneNumber, String authNumber, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.authNumber = authNumber;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try{
            result = verifySMS();
        }catch (Exception e){
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private BaseResult verifySMS(){
        StoveLogger.d(TAG, "verifySMS()");

        StoveUrlRequest request = new StoveUrlRequest();
        // The template is filled with authNumber first and phoneNumber second, the reverse of the
        // constructor's argument order, so swapping these format arguments would put each value in
        // the other's slot.
        BaseResult verifyResult = request.requestGet(context, String.format(StoveURL.STOVE_SERVER_URL_MEMBER_VERIFY_SMS, authNumber, phoneNumber), BaseResult.class, true);
        return verifyResult;
    }
}
