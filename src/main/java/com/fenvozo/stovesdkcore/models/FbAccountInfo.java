package com.fenvozo.stovesdkcore.models;

/**
 * A Facebook account entry. JoinEntity sends a list of these.
 */
public class FbAccountInfo {

    /**
     * 페이스북 계졍 고유 페이스북 계졍 아이디
     */
    private String fb_id;

    /**
     * 소속된 게임 앱 아이디, 전체 게임 포함
     */
    private String  app_id;

    /**
     * The accessor names are camelCase, but the stored keys are fb_id and app_id.
     */
    public String getFbId() {
        return fb_id;
    }

    public void setFbId(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }
}
