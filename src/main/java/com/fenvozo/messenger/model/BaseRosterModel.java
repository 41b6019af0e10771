/*
 * Describes one roster member (member number, chat address, display name, profile image key,
 * subscription and game list) and lets it pass between Android components as a Parcelable. The
 * chat address is derived from the member number in setMemberNo, and the profile URL is derived
 * from the key in getProfileUrl. The friend check is handed to the MessengerBridge singleton.
 */
package com.fenvozo.messenger.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;

import java.util.List;

public class BaseRosterModel implements Parcelable
{
	protected String memberNo;
	protected String memberNoAddress;
	/**
	 * The string fields start as "" rather than null, so a roster built with the no-arg
	 * constructor returns "" for display name, profile key and subscription. memberNo and
	 * memberNoAddress start as null.
	 */
	protected String displayName = "";
	protected String profileUrlKey = "";
	protected String subscription = "";
	
	protected int gameCount = 0;
	protected List<GameListInfoModel> gameList;
	
	public BaseRosterModel() {}
	
	/**
	 * Assigns memberNo directly instead of calling setMemberNo, so memberNoAddress stays null
	 * after this constructor.
	 */
	public BaseRosterModel(String memberNo, String displayName)
	{
		this.memberNo = memberNo;
		this.displayName = displayName;
	}
	
	/**
	 * Reads the four strings in the same order that writeToParcel writes them, and the two orders
	 * must stay matched. subscription, gameCount and gameList are not in the parcel, so the copy
	 * gets "", 0 and null for them.
	 */
	protected BaseRosterModel(Parcel in)
	{
		this.memberNo = in.readString();
		this.memberNoAddress = in.readString();
		this.displayName = in.readString();
		this.profileUrlKey = in.readString();
	}
	
	public static final Parcelable.Creator<BaseRosterModel> CREATOR = new Parcelable.Creator<BaseRosterModel>()
	{
		@Override
		public BaseRosterModel createFromParcel(Parcel in)
		{
			return new BaseRosterModel(in);
		}
		
		@Override
		public BaseRosterModel[] newArray(int size)
		{
			return new BaseRosterModel[size];
		}
	};
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public void setDisplayName(String nickName)
	{
		this.displayName = nickName; 
	}
	
	public String getSubscription()
	{
		return this.subscription;
	}
	
	public void setSubscription(String subscription)
	{
		// A null argument is stored as "", so this setter never leaves subscription null.
		this.subscription = (subscription == null) ? "" : subscription; 
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(memberNo);
		dest.writeString(memberNoAddress);
		dest.writeString(displayName);
		dest.writeString(profileUrlKey);
	}
	
	public String getProfileUrl()
	{
		// Returns null rather than a bare host when the key is null or empty, since
		// TextUtils.isEmpty covers both cases. Otherwise the key is appended directly to
		// StoveConfig.PORFILE_IMAGE_HOST with no separator added.
		if (!TextUtils.isEmpty(profileUrlKey))
			return StoveConfig.PORFILE_IMAGE_HOST + profileUrlKey;
		else
			return null;
	}

	public String getProfileUrlKey()
	{
		return this.profileUrlKey;
	}
	
	public void setProfileUrlKey(String profileKey)
	{
		this.profileUrlKey = profileKey;
	}
	
	public String getMemberNo()
	{
		return memberNo;
	}
	
	public void setMemberNo(String memberNo) 
	{
		this.memberNo = memberNo;
		// Recomputes the address on every call so it stays in step with the number. For example,
		// "1234" gives "1234@" plus the chat server host.
		this.memberNoAddress = memberNo + "@" + StoveConfig.CHAT_SERVER_HOST;
	}
	
	public String getMemberNoAddress() {
		return memberNoAddress;
	}
	
	public int getGameCount()
	{
		return gameCount;
	}
	
	public void setGameCount(int gameCount)
	{
		this.gameCount = gameCount;
	}
	
	// 게임 목록 
	public List<GameListInfoModel> getGameList() {
		return gameList;
	}

	public void setGameList(List<GameListInfoModel> gameList) {
		this.gameList = gameList;
	}
	
	/**
	 * 해당 유저가 현재 계정의 친구인지를 확인한다.
	 * @param accountMemberNo 현재 접속된 계정
	 * @return 친구인지 여부
	 */
	public boolean isFriend(String accountMemberNo)
	{
		// Passes the caller's account number and this member's number to MessengerBridge. The
		// answer comes from the bridge's data, not from any field stored in this class.
		return MessengerBridge.getInstance().isCurrentAccountFriend(accountMemberNo, memberNo);
	}
}
