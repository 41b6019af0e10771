/*
 * Holds a user-detail response on top of BaseResult: a certified phone number, an
 * SMS-certification flag, a UserDetail and a list of MyGameList entries. One constructor sets only
 * the return code and message. The other also passes a caller-chosen type code and request id
 * through to BaseResult. Setters fill the detail fields afterwards; until then the list and
 * objects are null and the flag is false.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class UserDetailResult extends BaseResult {

    private String certified_phone_number;
    private boolean is_certified_sms;
    private UserDetail user_detail;
    private ArrayList<MyGameList> my_game_list;

    public UserDetailResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public UserDetailResult(int obType, String requestId, int return_code, String return_message) {
        super(obType, requestId, return_code, return_message);
    }

    public UserDetail getUser_detail() {
        return user_detail;
    }

    public void setUser_detail(UserDetail user_detail) {
        this.user_detail = user_detail;
    }

    public ArrayList<MyGameList> getMy_game_list() {
        return my_game_list;
    }

    public void setMy_game_list(ArrayList<MyGameList> my_game_list) {
        this.my_game_list = my_game_list;
    }

    public String getCertified_phone_number() {
        return certified_phone_number;
    }

    public void setCertified_phone_number(String certified_phone_number) {
        this.certified_phone_number = certified_phone_number;
    }

    public boolean isIs_certified_sms() {
        return is_certified_sms;
    }

    public void setIs_certified_sms(boolean is_certified_sms) {
        this.is_certified_sms = is_certified_sms;
    }

}
