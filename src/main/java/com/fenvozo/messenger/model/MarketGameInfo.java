/*
 * A plain holder for a game's market entry: market game id, package name, market name and app id.
 * Each field has a getter and a setter, and none of them performs checks.
 */
package com.fenvozo.messenger.model;

public class MarketGameInfo {
	private String marketGameId;
	private String packageName;
	private String marketName;
	private String appId;

	/**
	 * Leaves all four fields null; fill them with the setters or use the four-argument constructor
	 * instead.
	 */
	public MarketGameInfo() {}

	public MarketGameInfo(String marketGameId, String packageName, String marketName, String appId)
	{
		this.marketGameId = marketGameId;
		this.packageName = packageName;
		this.marketName = marketName;
		this.appId = appId;
	}

	public String getMarketGameId() {
		return marketGameId;
	}

	public void setMarketGameId(String marketGameId) {
		this.marketGameId = marketGameId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
