/*
 * Holds a member number and a location number for a profile switch; both start at 0 until their
 * setters are called.
 */
package com.fenvozo.stovesdkcore.models;

public class SwitchProfileEntity {

    private long member_no;
    private int location_no;

    public long getMember_no() {
        return member_no;
    }
    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }
    public int getLocation_no() {
        return location_no;
    }
    public void setLocation_no(int location_no) {
        this.location_no = location_no;
    }


}
