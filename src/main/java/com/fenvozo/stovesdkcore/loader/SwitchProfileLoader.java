/*
 * Asks the server to switch the current member's profile to a given location number using a PUT,
 * returning a SwitchProfileResult. The entity carries only the member number, read from Stove when
 * the task runs, and the location number given to the constructor; exceptions end in loadFail with
 * code 39001.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SwitchProfileEntity;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class SwitchProfileLoader extends LoadTask<SwitchProfileResult> {
    private static final String TAG = "SwitchProfileLoader";
    private Context context;
    private int location_no;

    public SwitchProfileLoader(Context context, int location_no, OnLoadListener<SwitchProfileResult> listener) {
        super(listener);
        this.context = context;
        this.location_no = location_no;
    }

    @Override
    public SwitchProfileResult onTask() {
        SwitchProfileResult result = null;
        try {
            result = switchProfile();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        // If no exception occurred, whatever requestPut returned is passed through unchanged;
        // loadFail is called only on the exception path.
        return result;
    }

    private SwitchProfileResult switchProfile() {
        StoveLogger.d(TAG, "switchProfile()");
        SwitchProfileEntity switchProfileEntity = new SwitchProfileEntity();
        switchProfileEntity.setMember_no(Stove.getMemberNo());
        // location_no is sent as given; no range check is made here.
        switchProfileEntity.setLocation_no(location_no);

        StoveUrlRequest request = new StoveUrlRequest();
        SwitchProfileResult switchProfileResult = request.requestPut(context, StoveURL.STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE, switchProfileEntity, SwitchProfileResult.class, true);
        return switchProfileResult;
    }
}
