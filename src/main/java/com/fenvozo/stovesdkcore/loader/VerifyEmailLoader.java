/*
 * Sends an email address for verification for the current member with a POST, returning a
 * BaseResult. The member number from Stove is used twice: once formatted into the URL and once in
 * the body next to the email. Exceptions, IOException included, are caught in onTask and reported
 * through loadFail with code 39001 and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.VerifyEmailEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;

public class VerifyEmailLoader extends LoadTask<BaseResult> {

    private static final String TAG = "VerifyEmailLoader";
    private Context context;
    private String email;

    public VerifyEmailLoader(Context context, String email, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.email = email;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try {
            result = verifyEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private BaseResult verifyEmail() throws IOException {
        StoveLogger.d(TAG, "certifiedEmail()");

        VerifyEmailEntity entity = new VerifyEmailEntity();
        entity.setMember_no(Stove.getMemberNo());
        entity.setEmail(email);

        StoveUrlRequest request = new StoveUrlRequest();

        // Stove.getMemberNo is called again here rather than reused, so both reads must give the
        // same value for the URL and the body to agree.
        String url = String.format(StoveURL.STOVE_SERVER_API_AUTH_VERIFY_EMAIL, Stove.getMemberNo());
        BaseResult returnValue = request.requestPost(context, url, entity, BaseResult.class, true);
        return returnValue;
    }
}
