/*
 * Checks a character number with the server by POSTing it in a ValidCharacterEntity and returns
 * the parsed ValidCharacterResult. No member number is added to the body here; only the character
 * number goes in. Exceptions end in loadFail with code 39001 and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.ValidCharacterEntity;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class ValidCharacterLoader extends LoadTask<ValidCharacterResult> {

    private static final String TAG = "ValidCharacterLoader";
    private Context context;
    /**
     * Kept as a long from the constructor through to the entity, so no narrowing happens in this
     * class.
     */
    private long characterNo;

    public ValidCharacterLoader(Context context, long character_no, OnLoadListener<ValidCharacterResult> listener) {
        super(listener);
        this.context = context;
        this.characterNo = character_no;
    }

    @Override
    public ValidCharacterResult onTask() {
        ValidCharacterResult result = null;
        try {
            result = validCharacter();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private ValidCharacterResult validCharacter() {
        StoveLogger.d(TAG, "validCharacter()");

        ValidCharacterEntity validCharacterEntity = new ValidCharacterEntity();
        validCharacterEntity.setCharacter_no(this.characterNo);

        StoveUrlRequest request = new StoveUrlRequest();
        // The endpoint constant is used as is, without any formatting.
        return request.requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_VAILD_CHARACTER, validCharacterEntity, ValidCharacterResult.class, true);
    }
}
