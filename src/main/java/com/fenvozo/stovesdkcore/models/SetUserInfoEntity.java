package com.fenvozo.stovesdkcore.models;

/**
 * Body of the set user info request: change_type tells what change_message holds.
 */
public class SetUserInfoEntity {

    private String market_game_id;
    private String game_id;
    private long member_no;
    private int change_type;
    private String change_message;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

    public void setChange_message(String change_message) {
        this.change_message = change_message;
    }
}
