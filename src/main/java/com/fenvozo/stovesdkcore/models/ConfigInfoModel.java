package com.fenvozo.stovesdkcore.models;

/**
 * 게임 설정 정보 엔티티 모델
 */
public class ConfigInfoModel extends BaseResult{
    /**
     * 게임 설정 정보
     */
    private String config_info;

    public String getConfigInfo() {
        return config_info;
    }

    public void setConfigInfo(String configInfo) {
        this.config_info = configInfo;
    }

    /**
     * Results are tagged with api_id 6. Here the configuration is a raw String, while
     * InitializeModel holds it as a parsed object.
     */
    public ConfigInfoModel(String requestId, int returnCode, String returnMessage, String configInfo) {
        super(6, requestId, returnCode, returnMessage);
        this.config_info = configInfo;
    }

    public ConfigInfoModel(String requestId, int returnCode, String returnMessage) {
        super(6, requestId, returnCode, returnMessage);
    }
}
