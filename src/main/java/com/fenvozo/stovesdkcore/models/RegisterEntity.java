package com.fenvozo.stovesdkcore.models;

/**
 * Body of the register request, which turns the signed-in account into a regular member.
 */
public class RegisterEntity {

    private String market_game_id;
    private long member_no;
    private String member_id;
    private String password;
    private int join_type;
    private int prev_join_type;
    private UserInfo user_info;
    private DeviceInfo device_info;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public void setPrev_join_type(int prev_join_type) {
        this.prev_join_type = prev_join_type;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }
}
