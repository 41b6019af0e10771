/*
 * Forwards SDK notifications to Unity. initialize registers two static observers with StoveSdk.
 * Each observer passes the raw result string unchanged to a Unity GameObject through
 * UnitySendMessage. General results go to StoveSDKListenerObject and messenger results go to
 * StoveSDKMessageListenerObject, and each uses a method named the same as its object.
 */
package com.fenvozo.stovesdk.plugin;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;

public class StoveSDKPluginObservers {

    private static final String TAG = "StoveSDKPluginObservers";

    
    public static void initialize() {
        
        StoveLogger.i(TAG, "[initialize] start >>>>>>");
        
        // Both observer fields are set when the class loads, before this method body runs, so they
        // are non-null when registered.
        StoveSdk.getInstance().addStoveObserver(observer);
        StoveSdk.getInstance().addStoveMessengerObserver(messengerObserver);
        
        StoveLogger.i(TAG, "[initialize] end   >>>>>>");
    }

    public static StoveNotifier.StoveObserver observer = new StoveNotifier.StoveObserver() {

        @Override
        public void onReceive(final String result) {

            final String functionName = "[PalmpleObserver:onReceive]";
            StoveLogger.i(TAG, functionName + " start >>>>>> result [" + result + "]");

            // UnitySendMessage takes the GameObject name, the method name and the payload, so the
            // Unity scene must hold an object with this name that has a method with this name.
            UnityPlayer.UnitySendMessage("StoveSDKListenerObject", "StoveSDKListenerObject", result);
            
            StoveLogger.i(TAG, functionName + " end   >>>>>> result [" + result + "]");
        }

    };

    public static StoveNotifier.StoveMessengerObserver messengerObserver = new StoveNotifier.StoveMessengerObserver() {
        
        @Override
        public void onReceive(String result) {

            // Uses the same log label as the general observer; only the target object tells the
            // two apart in behaviour.
            final String functionName = "[PalmpleObserver:onReceive]";
            StoveLogger.i(TAG, functionName + " start >>>>>> result [" + result + "]");

            UnityPlayer.UnitySendMessage("StoveSDKMessageListenerObject", "StoveSDKMessageListenerObject", result);
            
            StoveLogger.i(TAG, functionName + " end   >>>>>> result [" + result + "]");
        }
    };

}
