package com.fenvozo.stovesdkcore.models;

/**
 * Body of the set password request.
 */
public class PasswordEntity {

    private long member_no;
    private String password;

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
