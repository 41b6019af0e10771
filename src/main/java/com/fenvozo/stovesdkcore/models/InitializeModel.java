package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * SDK 초기화 콜백 모델
 */
public class InitializeModel extends BaseResult{
    /**
     * 게임 설정 정보 (held as Gson's tree so that the game gets the plain object, as from api 6)
     */
    private JsonElement config_info;

    /**
     * Initialization results use api_id 0, which is also the default api_id of BaseResult's
     * two-argument constructor.
     */
    public InitializeModel(String requestId, int returnCode, String returnMessage) {
        super(0, requestId, returnCode, returnMessage);
    }

    /**
     * config_info holds the parsed JSON object and is left null by the other constructor.
     */
    public InitializeModel(String requestId, int returnCode, String returnMessage, JSONObject config_info) {
        super(0, requestId, returnCode, returnMessage);
        setConfig_info(config_info);
    }

    public JsonElement getConfig_info() {
        return config_info;
    }

    public void setConfig_info(JSONObject config_info) {
        this.config_info = config_info != null ? JsonParser.parseString(config_info.toString()) : null;
    }
}
