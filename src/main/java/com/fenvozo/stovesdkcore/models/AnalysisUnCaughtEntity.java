package com.fenvozo.stovesdkcore.models;

/**
 * Record of an uncaught crash, kept locally until the crash report is sent on the next start.
 */
public class AnalysisUnCaughtEntity {

    private String transaction_id;
    private long member_no;
    private String market_game_id;
    private long registration_date;

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public long getRegistration_date() {
        return registration_date;
    }

    public void setRegistration_date(long registration_date) {
        this.registration_date = registration_date;
    }
}
