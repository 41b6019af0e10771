/*
 * Top-level shape of the parsed config JSON: game info, STOVE info and a string-to-string map;
 * OnlineSetting rejects a missing GAME_INFO or STOVE_INFO but accepts a missing CONFIG_INFO, which
 * then stays null.
 */
package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

public class SettingInfo {

	private GameInfo GAME_INFO;
	private StoveInfo STOVE_INFO;
	private HashMap<String, String> CONFIG_INFO;
	

	public GameInfo getGAME_INFO() {
		return GAME_INFO;
	}

	public void setGAME_INFO(GameInfo GAME_INFO) {
		this.GAME_INFO = GAME_INFO;
	}

	public StoveInfo getSTOVE_INFO() {
		return STOVE_INFO;
	}

	public void setSTOVE_INFO(StoveInfo STOVE_INFO) {
		this.STOVE_INFO = STOVE_INFO;
	}

	public HashMap<String, String> getCONFIG_INFO() {
		return CONFIG_INFO;
	}

	public void setCONFIG_INFO(HashMap<String, String> CONFIG_INFO) {
		this.CONFIG_INFO = CONFIG_INFO;
	}

}
