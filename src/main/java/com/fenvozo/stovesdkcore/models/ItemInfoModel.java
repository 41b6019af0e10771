package com.fenvozo.stovesdkcore.models;

/**
 * One item of the market game list. subscribe_yn is "Y" for a subscription item.
 */
public class ItemInfoModel {

    private String item_id;
    private String market_item_id;
    private String subscribe_yn;

    public String getItem_id() {
        return item_id;
    }

    public String getMarket_item_id() {
        return market_item_id;
    }

    public String getSubscribe_yn() {
        return subscribe_yn;
    }
}
