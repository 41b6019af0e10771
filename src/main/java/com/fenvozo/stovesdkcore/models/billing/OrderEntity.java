/*
 * Holds the inputs for placing an order: the market item, a price and a nation as text, and the
 * member and nickname numbers, with plain accessors and no checks.
 */
package com.fenvozo.stovesdkcore.models.billing;

public class OrderEntity {

	private String market_item_id;

	private String price;
	private String nation;
	private long member_no; // 회원 고유번호
	private long nickname_no; // 닉네임 고유번호

	/**
	 * Both numbers start at -1 rather than 0, so one never set reads back as -1; the string fields
	 * stay null.
	 */
	public OrderEntity() {
		member_no = -1;
		nickname_no = -1;
	}

	public String getMarket_item_id() {
		return market_item_id;
	}

	public void setMarket_item_id(String market_item_id) {
		this.market_item_id = market_item_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public long getMember_no() {
		return member_no;
	}

	public void setMember_no(long member_no) {
		this.member_no = member_no;
	}

	public long getNickname_no() {
		return nickname_no;
	}

	public void setNickname_no(long nickname_no) {
		this.nickname_no = nickname_no;
	}
}
