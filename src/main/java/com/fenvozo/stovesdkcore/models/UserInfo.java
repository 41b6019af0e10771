package com.fenvozo.stovesdkcore.models;

/**
 * User details sent as user_info when an account joins or registers: the e-mail (or member id)
 * and the display name of the signed-in account.
 */
public class UserInfo {

    private String email;
    private String name;

    public UserInfo(String email, String name) {
        this.email = email;
        this.name = name;
    }
}
