/*
 * Holds the identifiers for confirming one order: three string IDs for the order and its market
 * side, plus four numeric member and nickname numbers, with plain accessors and no checks.
 */
package com.fenvozo.stovesdkcore.models.billing;

public class ConfirmOrderEntity {

	private String order_id; // 주문 ID
	private String market_order_id;
	private String market_token_id;

	private long member_no; // 회원 고유번호
	private long nickname_no; // 닉네임 고유번호
	/**
	 * r_member_no and r_nickname_no are separate from member_no and nickname_no and change only
	 * through their own setters.
	 */
	private long r_member_no;
	private long r_nickname_no;

	/**
	 * All four numbers start at -1 instead of Java's default 0, so any number never set reads back
	 * as -1, while the three string IDs stay null until set.
	 */
	public ConfirmOrderEntity() {
		member_no = -1;
		nickname_no = -1;
		r_member_no = -1;
		r_nickname_no = -1;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getMarket_order_id() {
		return market_order_id;
	}

	public void setMarket_order_id(String market_order_id) {
		this.market_order_id = market_order_id;
	}

	public String getMarket_token_id() {
		return market_token_id;
	}

	public void setMarket_token_id(String market_token_id) {
		this.market_token_id = market_token_id;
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

	public long getR_member_no() {
		return r_member_no;
	}

	public void setR_member_no(long r_member_no) {
		this.r_member_no = r_member_no;
	}

	public long getR_nickname_no() {
		return r_nickname_no;
	}

	public void setR_nickname_no(long r_nickname_no) {
		this.r_nickname_no = r_nickname_no;
	}
}
