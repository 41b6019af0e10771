/*
 * Posts an email address and the device's default-locale language code to the find-password
 * endpoint, and returns the server's BaseResult. onTask catches any exception, calls
 * loadFail(39001, "Network Error.") and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FindPasswordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Locale;

/**
 * 스토브 계정 비밀번호 찾기 작업 요청 Loader
 */
public class FindPasswordLoader extends LoadTask<BaseResult> {
    private final String TAG = "FindPasswordLoader";
    private Context context;
    /**
     * Copied unchanged into the request entity. No format check is made in this class.
     */
    private String email;


    /**
     * 스토브 계정 비밀번호 찾기 Loader 생성자
     *
     * @param context
     * @param email
     * @param findPasswordCallBack (BaseResult)
     */
    public FindPasswordLoader(Context context, String email, OnLoadListener<BaseResult> findPasswordCallBack) {
        super(findPasswordCallBack);
        this.context = context;
        this.email = email;
    }


    @Override
    public BaseResult onTask() {
        // Null whenever findPassword threw and loadFail was called.
        BaseResult result = null;
        try {
            result = findPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }


    private BaseResult findPassword() {
        StoveLogger.d(TAG, "findPassword()");
        FindPasswordEntity findPasswordEntity = new FindPasswordEntity();

        findPasswordEntity.setEmail(email);

        // getLanguage() gives the lowercase ISO language code, such as "ko" or "en". It is read
        // from the default locale when the task runs, not when the loader is built.
        String language = Locale.getDefault().getLanguage();
        findPasswordEntity.setLanguage(language);


        StoveUrlRequest request = new StoveUrlRequest();
        BaseResult findPasswordResult = request.requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_FIND_PASSWORD, findPasswordEntity, BaseResult.class, false);

        return findPasswordResult;
    }
}
