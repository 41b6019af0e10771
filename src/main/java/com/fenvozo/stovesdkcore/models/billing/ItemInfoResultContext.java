/*
 * Carries the details of one sellable item as strings and ints, with plain accessors and no
 * validation; some accessors keep the snake_case field name while others use camelCase names.
 */
package com.fenvozo.stovesdkcore.models.billing;

public class ItemInfoResultContext {
    private String grace_period;
    /**
     * subscribe_yn is stored as a String rather than a boolean, so whatever text is set passes
     * through unchanged.
     */
    private String subscribe_yn;
    /**
     * The price is kept as text, while price_cash and price_tier are ints that read 0 if never
     * set.
     */
    private String price;
    private int price_cash;
    private String item_type;
    private String game_id;
    private String item_id;
    private String market_item_id;
    private int price_tier;
    private String name;
    private String market_id;
    private String currency;

    public String getGrace_period() {
		return grace_period;
	}

	public void setGrace_period(String grace_period) {
		this.grace_period = grace_period;
	}

	public String getSubscribe_yn() {
		return subscribe_yn;
	}

	public void setSubscribe_yn(String subscribe_yn) {
		this.subscribe_yn = subscribe_yn;
	}

	public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * getPriceCash and setPriceCash back onto price_cash, so the accessor name differs from its
     * field; the same holds for every camelCase accessor below.
     */
    public int getPriceCash() {
        return this.price_cash;
    }

    public void setPriceCash(int priceCash) {
        this.price_cash = priceCash;
    }

    public String getItemType() {
        return this.item_type;
    }

    public void setItemType(String itemType) {
        this.item_type = itemType;
    }

    public String getGameID() {
        return this.game_id;
    }

    public void setGameID(String gameID) {
        this.game_id = gameID;
    }

    public String getItemID() {
        return this.item_id;
    }

    public void setItemID(String itemID) {
        this.item_id = itemID;
    }

    public String getMarketItemID() {
        return this.market_item_id;
    }

    public void setMarketItemID(String marketItemID) {
        this.market_item_id = marketItemID;
    }

    public int getPriceTier() {
        return this.price_tier;
    }

    public void setPriceTier(int priceTier) {
        this.price_tier = priceTier;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket_id() {
        return this.market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
