package com.fenvozo.stovesdkcore.models;

/**
 * Whether the policy management pages are live: live_yn is "Y" or "N".
 */
public class PolicyUsableEntity {

    private String live_yn;

    public String getLive_yn() {
        return live_yn;
    }
}
