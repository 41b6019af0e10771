package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * The context of a market game list answer: the items registered for the game.
 */
public class ItemContext {

    private List<ItemInfoModel> item_info;

    public List<ItemInfoModel> getItem_info() {
        return item_info;
    }
}
