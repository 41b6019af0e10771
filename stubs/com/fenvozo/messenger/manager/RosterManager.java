/*
 * Stand-in for the messenger module's RosterManager, which MessengerBridge reaches by reflection:
 * the members the messenger server knows and who has whom as a friend, in memory, and the roster
 * calls the bridge makes on them for the signed-in account (MessengerSDK's session). Tests fill
 * the directory with addMember(...) and addFriend(...). Answers come on the main looper.
 */
package com.fenvozo.messenger.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.AccountModel;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.model.GameListInfoModel;
import com.fenvozo.messenger.sdk.MessengerSDK;
import com.fenvozo.messenger.state.CommonState;
import com.fenvozo.messenger.state.SocialType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RosterManager {

	private static RosterManager instance;


	/** Members by member number; their phone numbers (E.164) and Facebook ids. */
	private final Map<String, BaseRosterModel> members = new LinkedHashMap<String, BaseRosterModel>();
	private final Map<String, String> memberByPhone = new HashMap<String, String>();
	private final Map<String, String> memberByFacebookId = new HashMap<String, String>();
	/** Each member's friends, in the order they were added. */
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();

	public static synchronized RosterManager getInstance() {
		if (instance == null) {
			instance = new RosterManager();
		}
		return instance;
	}

	/**
	 * Puts a member into the directory (phone number and Facebook id may be null) and returns the
	 * stored profile, whose game list a test may fill.
	 */
	public synchronized BaseRosterModel addMember(String memberNo, String displayName, String phoneNumber, String facebookId) {
		BaseRosterModel member = new BaseRosterModel(memberNo, displayName);
		member.setMemberNo(memberNo);
		member.setGameList(new ArrayList<GameListInfoModel>());
		members.put(memberNo, member);
		if (phoneNumber != null) {
			memberByPhone.put(phoneNumber, memberNo);
		}
		if (facebookId != null) {
			memberByFacebookId.put(facebookId, memberNo);
		}
		return member;
	}

	/** memberNo has friendMemberNo as a friend. */
	public synchronized void addFriend(String memberNo, String friendMemberNo) {
		Set<String> list = friends.get(memberNo);
		if (list == null) {
			list = new LinkedHashSet<String>();
			friends.put(memberNo, list);
		}
		list.add(friendMemberNo);
	}

	/** The stored profile of a member, or null. */
	public synchronized BaseRosterModel findMember(String memberNo) {
		return members.get(memberNo);
	}

	/** The member with that phone number (CONTACT) or Facebook id (FACEBOOK), or null. */
	public synchronized String findMemberBySocialKey(SocialType socialType, String socialKey) {
		if (socialType == SocialType.CONTACT) {
			return memberByPhone.get(socialKey);
		} else if (socialType == SocialType.FACEBOOK) {
			return memberByFacebookId.get(socialKey);
		}
		return null;
	}

	public synchronized List<String> friendsOf(String memberNo) {
		Set<String> list = friends.get(memberNo);
		return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
	}

	/**
	 * A copy of a member's profile as viewer sees it in a roster, with the XMPP-style
	 * subscription: "both", "to" (viewer has the member), "from" (the member has viewer) or "none".
	 */
	public synchronized BaseRosterModel rosterEntry(String viewer, String memberNo) {
		BaseRosterModel member = members.get(memberNo);
		if (member == null) {
			return null;
		}
		BaseRosterModel entry = new BaseRosterModel(memberNo, member.getDisplayName());
		entry.setMemberNo(memberNo);
		entry.setProfileUrlKey(member.getProfileUrlKey());
		entry.setGameList(new ArrayList<GameListInfoModel>(member.getGameList()));
		entry.setGameCount(member.getGameList().size());
		boolean to = isCurrentAccountFriend(viewer, memberNo);
		boolean from = isCurrentAccountFriend(memberNo, viewer);
		entry.setSubscription(to && from ? "both" : to ? "to" : from ? "from" : "none");
		return entry;
	}

	public synchronized boolean isCurrentAccountFriend(String fromAccountId, String toAccountId) {
		Set<String> list = friends.get(fromAccountId);
		return list != null && list.contains(toAccountId);
	}

	/** The signed-in account's roster entry for a member, null when the member is not its friend. */
	public BaseRosterModel getRosterModel(String memberId) {
		String me = currentMemberNo();
		if (me == null || !isCurrentAccountFriend(me, memberId)) {
			return null;
		}
		return rosterEntry(me, memberId);
	}

	/** The friends of the member keyword, one page: offset is the page number, from 1. */
	public void searchFriendList(Context context, String keyword, Integer limit, Integer offset,
			WorkResultListener<List<BaseRosterModel>> listener) {
		String me = currentMemberNo();
		if (me == null) {
			MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		if (findMember(keyword) == null) {
			MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO_STR);
			return;
		}
		List<String> all = friendsOf(keyword);
		List<BaseRosterModel> page = new ArrayList<BaseRosterModel>();
		for (int i = (Math.max(offset, 1) - 1) * limit; i < all.size() && page.size() < limit; i++) {
			BaseRosterModel entry = rosterEntry(me, all.get(i));
			if (entry != null) {
				page.add(entry);
			}
		}
		MessengerSDK.getInstance().answer(listener, page);
	}

	public void searchFriendCount(Context context, String keyword, WorkResultListener<Integer> listener) {
		if (currentMemberNo() == null) {
			MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
		} else if (findMember(keyword) == null) {
			MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO_STR);
		} else {
			MessengerSDK.getInstance().answer(listener, friendsOf(keyword).size());
		}
	}

	/** Removes the members from the signed-in account's friends; none is removed if one is not a friend. */
	public void removeSocialFriend(Context context, ArrayList<String> accountIdList, WorkResultListener<Boolean> listener,
			Boolean flag, ViewGroup parent) {
		String me = currentMemberNo();
		if (me == null) {
			MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		synchronized (this) {
			Set<String> list = friends.get(me);
			if (list == null || !list.containsAll(accountIdList)) {
				MessengerSDK.getInstance().fail(listener, CommonState.MESSENGER_NO_VALID_ERROR, CommonState.MESSENGER_NO_VALID_ERROR_STR);
				return;
			}
			list.removeAll(accountIdList);
		}
		MessengerSDK.getInstance().answer(listener, Boolean.TRUE);
	}

	private static String currentMemberNo() {
		AccountModel account = MessengerSDK.getInstance().getAccountModel(null);
		return account != null ? account.getMemberNo() : null;
	}
}
