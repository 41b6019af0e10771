package com.fenvozo.messenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One game of the game catalogue or of a member's game list: ids, name, icon, the markets the
 * game is sold in and the member's character names in it. The lists start empty.
 */
public class GameListInfoModel
{
	private String gameId;
	private String gameName;
	private String gameIconUrl;
	private ArrayList<String> marketGameIds = new ArrayList<String>();
	private ArrayList<MarketGameInfo> marketGameInfos = new ArrayList<MarketGameInfo>();
	private List<String> characterNames = new ArrayList<String>();

	public String getGameId()
	{
		return gameId;
	}

	public void setGameId(String gameId)
	{
		this.gameId = gameId;
	}

	public String getGameName()
	{
		return gameName;
	}

	public void setGameName(String gameName)
	{
		this.gameName = gameName;
	}

	public String getGameIconUrl()
	{
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl)
	{
		this.gameIconUrl = gameIconUrl;
	}

	/**
	 * Replaces the list itself, not its contents. A null passed in leaves the field null.
	 */
	public void setMarketGameIds(ArrayList<String> marketGameIds)
	{
		this.marketGameIds = marketGameIds;
	}

	public ArrayList<MarketGameInfo> getMarketGameInfos()
	{
		return marketGameInfos;
	}

	/**
	 * Appends to the list that getMarketGameInfos returns, so changes made through either are seen
	 * by both.
	 */
	public void addMarketGameInfo(MarketGameInfo marketGameInfo)
	{
		marketGameInfos.add(marketGameInfo);
	}

	public List<String> getCharacterNames()
	{
		return characterNames;
	}

	/**
	 * Keeps the caller's list as given. The getter hands out that same list.
	 */
	public void setCharacterNames(List<String> characterNames)
	{
		this.characterNames = characterNames;
	}
}
