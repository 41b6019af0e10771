/*
 * Read-only view of the loaded online settings, plus the callback through which a load reports one
 * return code and message, where OnlineSetting uses 0 for success.
 */
package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

public interface OnlineSettingInterface {

	public interface OnOnlineSettingCallback {
		public void onComplete(int returnCode, String returnMessage);
	}

	public abstract String getMarketGameId();
	public abstract String getLaunchingZone();
	public abstract int getScreenOrientation();
	public abstract HashMap<String, String> getConfigInfo();
	public abstract boolean isLogging();
	public abstract boolean isGamePush();
	public abstract boolean isNightPush();
	public abstract boolean isShowLogout();
	public abstract boolean isShowUnregister();
	public abstract String getGameId();
}
