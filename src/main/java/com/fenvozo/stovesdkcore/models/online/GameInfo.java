/*
 * Game-level settings that OnlineSetting's loader fills from the fetched JSON: game and market
 * IDs, launching zone, screen orientation and four on/off flags; only accessors live here, and
 * OnlineSetting.checkOnlineSettingValue validates them.
 */
package com.fenvozo.stovesdkcore.models.online;

public class GameInfo {
    private String STOVE_GAME_ID;
    private String STOVE_MARKET_GAME_ID;
    /**
     * Validation accepts only dev, qa, live or one more value resolved at runtime, compared
     * ignoring case; getLaunchingZone hands it back lowercased.
     */
    private String STOVE_LAUNCHING_ZONE;
    /**
     * Must be 0, 1 or 2 to pass validation, which labels them port, land and auto; if the JSON
     * never sets it, the field is 0 and still passes.
     */
    private int STOVE_SCREEN_ORIENTATION;
    /**
     * The four flags are not validated and read false when unset; OnlineSetting also returns false
     * for each while no settings are loaded.
     */
    private boolean STOVE_POLICY_GAME_PUSH;//게임푸시 설정
    private boolean STOVE_POLICY_NIGHT_PUSH;//야간푸시 설정
    private boolean LOGOUT_BUTTON_DISPLAY_STATE; //로그아웃 버튼 설정
    private boolean UNREGISTER_BUTTON_DISPLAY_STATE;//회원탈퇴 버튼 설정

	public String getSTOVE_GAME_ID() {
		return STOVE_GAME_ID;
	}

	public void setSTOVE_GAME_ID(String stoveGameId) {
		this.STOVE_GAME_ID = stoveGameId;
	}

	public String getSTOVE_MARKET_GAME_ID() {
		return STOVE_MARKET_GAME_ID;
	}

	public void setSTOVE_MARKET_GAME_ID(String stoveMarketGameId) {
		this.STOVE_MARKET_GAME_ID = stoveMarketGameId;
	}

	public String getSTOVE_LAUNCHING_ZONE() {
		return STOVE_LAUNCHING_ZONE;
	}

	public void setSTOVE_LAUNCHING_ZONE(String stoveLaunchingZone) {
		this.STOVE_LAUNCHING_ZONE = stoveLaunchingZone;
	}

	public int getSTOVE_SCREEN_ORIENTATION() {
		return STOVE_SCREEN_ORIENTATION;
	}

	public void setSTOVE_SCREEN_ORIENTATION(int stoveScreenOrientation) {
		this.STOVE_SCREEN_ORIENTATION = stoveScreenOrientation;
	}

	public boolean isSTOVE_POLICY_GAME_PUSH() {
		return STOVE_POLICY_GAME_PUSH;
	}

	public void setSTOVE_POLICY_GAME_PUSH(boolean sTOVE_POLICY_GAME_PUSH) {
		STOVE_POLICY_GAME_PUSH = sTOVE_POLICY_GAME_PUSH;
	}

	public boolean isSTOVE_POLICY_NIGHT_PUSH() {
		return STOVE_POLICY_NIGHT_PUSH;
	}

	public void setSTOVE_POLICY_NIGHT_PUSH(boolean sTOVE_POLICY_NIGHT_PUSH) {
		STOVE_POLICY_NIGHT_PUSH = sTOVE_POLICY_NIGHT_PUSH;
	}


    public boolean isLOGOUT_BUTTON_DISPLAY_STATE() {
        return LOGOUT_BUTTON_DISPLAY_STATE;
    }

    public void setLOGOUT_BUTTON_DISPLAY_STATE(
            boolean lOGOUT_BUTTON_DISPLAY_STATE) {
        LOGOUT_BUTTON_DISPLAY_STATE = lOGOUT_BUTTON_DISPLAY_STATE;
    }

    public boolean isUNREGISTER_BUTTON_DISPLAY_STATE() {
        return UNREGISTER_BUTTON_DISPLAY_STATE;
    }

    public void setUNREGISTER_BUTTON_DISPLAY_STATE(
            boolean uNREGISTER_BUTTON_DISPLAY_STATE) {
        UNREGISTER_BUTTON_DISPLAY_STATE = uNREGISTER_BUTTON_DISPLAY_STATE;
    }
}
