package com.fenvozo.stovesdkcore.models;

/**
 * Body of the password check request.
 */
public class CheckPasswordEntity {

    private String market_game_id;
    private long member_no;
    private String password;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
