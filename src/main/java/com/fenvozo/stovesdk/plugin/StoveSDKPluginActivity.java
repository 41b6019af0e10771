/*
 * Connects a Unity game to StoveSdk: it starts the SDK and registers result observers on create,
 * and forwards lifecycle events and Unity calls to the SDK as numeric API IDs. Unity calls the
 * static invoke methods. These create a request ID on the calling thread, then parse the JSON
 * parameter and call the SDK on the UI thread, so the ID is returned before the SDK call may have
 * run. Lifecycle hooks pass their ID to the SDK before calling super. onDestroy calls the SDK
 * directly instead of going through invoke.
 */
package com.fenvozo.stovesdk.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvozo.messenger.Define;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveSDKPluginActivity extends UnityPlayerActivity {

    private static final String TAG = "StoveSDKPluginActivity";

    /**
     * Not final; it is read by the onCreate log and by getVersions.
     */
    private static String VERSION = "1.6.6";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.d(TAG, "[onCreate] start >>>>>> Version [" + VERSION + "]");
        // The SDK onCreate and observer registration run only after the Unity activity has
        // finished its own creation.
        super.onCreate(savedInstanceState);

        /** SDK onCreate 호출 */
        StoveSdk.getInstance().onCreate(this);
        
        /** SDK 콜백등록 */
        StoveSDKPluginObservers.initialize();

        StoveLogger.d(TAG, "[onCreate] end   >>>>>>");
    }
    
	@Override
	protected void onDestroy() {
		StoveLogger.d(TAG, "[onDestroy] start >>>>>>");
		Activity activity = UnityPlayer.currentActivity;
		// Unlike the other lifecycle hooks, this skips invoke, so the SDK gets no parameter object
		// and no request ID, and it runs before super.onDestroy.
		StoveSdk.getInstance().invoke(activity, 9993);
        super.onDestroy();
        StoveLogger.d(TAG, "[onDestroy] end   >>>>>>");
	}
    
    /**
     * Builds a CRLF-separated report: four lines normally, or five when the messenger flag adds
     * the messenger line between the core and Facebook lines.
     */
    public static String getVersions() {

        String version = "";
        
        /** SDK Plugin Activity 버전 */
        version += StoveSDKPluginActivity.TAG + " Ver." + VERSION;
        
        /** SDK Origin 버전 */
        version += "\r\nStoveSDKOrigin Ver.1.1.44";

        /** SDK Core 버전 */
        version += "\r\nStoveSDKCore Ver.1.1.36";
        
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            /** Messenger 버전 */
        	version += "\r\n" + "Messenger Ver." + Define.MESSENGER_SDK_VER;
        }
        
        /** Facebook */
        version += "\r\nFacebook Ver.4.6.0";

        return version;
    }

    /**
     * Passing a null parameter makes the SDK receive an empty JSONObject.
     */
    public static String invoke(final int iAPIID) {

        StoveLogger.d(TAG, "[invoke:1] start >>>>>> iAPIID [" + iAPIID + "]");
        
        String strRequestID = invoke(iAPIID, null);

        StoveLogger.d(TAG, "[invoke:1] end   >>>>>> iAPIID [" + iAPIID + "] RequestID [" + strRequestID + "]");

        return strRequestID;
    }


    public static String invoke(final int iAPIID, final String strParam) {

        StoveLogger.d(TAG, "[invoke:2] start >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "]");

        // The ID is made on the caller's thread and returned at once, so the caller can match
        // later observer results to this request.
        final String strRequestID = Packet.nextID();
        final Activity instance = UnityPlayer.currentActivity;
        // Lifecycle callbacks already run on the UI thread, so there the Runnable runs at once.
        // Calls from other threads are queued, and the method returns before the SDK is called.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JSONObject data = null;
                
                // A null or empty parameter skips parsing. Malformed JSON is only printed, and
                // data stays null.
                if(strParam != null && strParam.length() != 0) {
                    
                    try {
                        data = new JSONObject(strParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // The SDK always gets a non-null object. For example, a parameter of "abc" fails
                // to parse and becomes {}.
                if (data == null) {
                    data = new JSONObject();
                }
                
                StoveLogger.d(TAG, "[invoke 2] call invoke AppID [" + iAPIID + "] param [" + strParam + "] Request ID [" + strRequestID + "]");
                
                StoveSdk.getInstance().invoke(instance, iAPIID, data, strRequestID);
            }
        });

        StoveLogger.d(TAG, "[invoke:2] end   >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "] RequestID [" + strRequestID + "]");
        
        return strRequestID;
    }

    public static boolean getAutoLoginStatus() {
    	// Called on the calling thread, not posted to the UI thread.
    	return StoveSdk.getInstance().getAutoLoginStatus(UnityPlayer.currentActivity);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Each of these four hooks sends its fixed API ID through invoke before super runs.
        invoke(9991);
        super.onPause();
    }

    @Override
    protected void onResume() {
        invoke(9992);
        super.onResume();
    }

    @Override
    protected void onStart() {
        invoke(9994);
        super.onStart();
    }

    @Override
    protected void onStop() {
        invoke(9995);
        super.onStop();
    }

}
