/*
 * Fetches, with a GET, the email-certification resource for the signed-in member and parses the
 * reply as CertifiedEmailResult. onTask turns any exception into loadFail(39001, "Network Error.")
 * and returns null in that case.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 스토브 계정 이메일 인증 작업 요청 Loader
 */
public class CertifiedEmailLoader extends LoadTask<CertifiedEmailResult> {
    private static final String TAG = "CertifiedEmailLoader";
    private Context context;


    /**
     * 스토브 계정 이메일 인증 Loader 생성자
     * @param context
     * @param onLoadListener (CertifiedEmailResult)
     */
    public CertifiedEmailLoader(Context context, OnLoadListener<CertifiedEmailResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }


    @Override
    public CertifiedEmailResult onTask() {
        // Null is returned whenever certifiedEmail threw and loadFail was called.
        CertifiedEmailResult result = null;

        try {
            result = certifiedEmail();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private CertifiedEmailResult certifiedEmail() {
        StoveLogger.d(TAG, "certifiedEmail()");

        // The member number is appended by plain string concatenation, so the constant must end
        // exactly where the number belongs. Stove.getMemberNo() is read when the task runs.
        String url = StoveURL.STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo();

        StoveUrlRequest request = new StoveUrlRequest();
        CertifiedEmailResult resultClass = request.requestGet(context, url, CertifiedEmailResult.class, true);

        return resultClass;
    }
}
