/*
 * Holds the signed-in account's session and profile values as plain getter and setter pairs. It
 * has one derived value, the chat address, which joins the member number and
 * StoveConfig.CHAT_SERVER_HOST. None of the setters validates its input; each one stores the
 * argument as given.
 */
package com.fenvozo.messenger.model;

import com.fenvozo.stovesdkcore.StoveConfig;

public class AccountModel
{
	private String accessToken;
	private String memberNo;
	private String memberNoAddress;
	private String gameId;
	private String marketGameId;
	private String characterName;
	private String CharacterNo;
	private String platformName;
	private String profileUrl;
	private String statusMessage;
	
	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
	
	public String getMemberNo()
	{
		return memberNo;
	}
	
	public void setMemberNo(String memberNo) 
	{
		this.memberNo = memberNo;
	}
	
	/**
	 * The address is built on the first call and then cached. For example, memberNo "1234" gives
	 * "1234@" plus StoveConfig.CHAT_SERVER_HOST. Calling setMemberNo after that first read leaves
	 * the old address in place. Calling setMemberNoAddress(null) makes the next call rebuild it
	 * from the current memberNo.
	 */
	public String getMemberNoAddress() {
		if (memberNoAddress == null)
		{
			memberNoAddress = memberNo + "@" + StoveConfig.CHAT_SERVER_HOST;
		}
		
		return memberNoAddress;
	}

	public void setMemberNoAddress(String memberNoAddress) {
		this.memberNoAddress = memberNoAddress;
	}

	public String getGameId()
	{
		return gameId;
	}

	public void setGameId(String gameId)
	{
		this.gameId = gameId;
	}

	public String getMarketGameId()
	{
		return marketGameId;
	}

	public void setMarketGameId(String marketGameId)
	{
		this.marketGameId = marketGameId;
	}

	public String getCharacterName()
	{
		return characterName;
	}

	public void setCharacterName(String characterName)
	{
		this.characterName = characterName;
	}

	public String getCharacterNo()
	{
		return CharacterNo;
	}

	public void setCharacterNo(String characterNo)
	{
		CharacterNo = characterNo;
	}

	public String getPlatformName()
	{
		return platformName;
	}

	public void setPlatformName(String platformName)
	{
		this.platformName = platformName;
	}

	public String getProfileUrl()
	{
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) 
	{
		this.profileUrl = profileUrl;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}
}
