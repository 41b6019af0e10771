/*
 * Stand-in for the messenger module's MessengerSDK, which MessengerBridge reaches by reflection:
 * the signed-in account's session (account, listener, chat rooms and their unread counts, synced
 * social keys) in memory, over the directory and friendships that RosterManager keeps. Answers
 * come on the main looper. The stand-in has no screen: a window it opens is closed again at once,
 * reported through the given ViewCloseListener. A messenger push (MyIntentService type "M")
 * carries the extras "sender" (sender's member number; GCM itself fills "from" with its sender
 * id), "room_id" (optional; the sender's single room otherwise) and "message".
 */
package com.fenvozo.messenger.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenvozo.messenger.listener.MessengerListener;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.manager.ContactManager;
import com.fenvozo.messenger.manager.RosterManager;
import com.fenvozo.messenger.model.AccountModel;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.model.GameListInfoModel;
import com.fenvozo.messenger.model.MessageAlert;
import com.fenvozo.messenger.model.SocialModel;
import com.fenvozo.messenger.state.CommonState;
import com.fenvozo.messenger.state.MessageAlertType;
import com.fenvozo.messenger.state.OpenRoomType;
import com.fenvozo.messenger.state.RoomType;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessengerSDK {

	private static MessengerSDK instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final RosterManager roster = RosterManager.getInstance();

	private AccountModel account;
	private MessengerListener listener;
	private boolean paused;
	private String characterName;
	private String characterNo;
	/** Unread message counts of the account's rooms, by room id, and each room's type. */
	private final Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
	private final Map<String, RoomType> roomTypes = new HashMap<String, RoomType>();
	/** Social keys last synced per social type. */
	private final Map<SocialType, List<String>> syncedKeys = new HashMap<SocialType, List<String>>();
	/** What the game sent through sendJsonToMessage: {"type", "data"}. */
	private final List<JSONObject> sentJson = new ArrayList<JSONObject>();

	public static synchronized MessengerSDK getInstance() {
		if (instance == null) {
			instance = new MessengerSDK();
		}
		return instance;
	}

	/** Signs the member in; deviceInfo is the settings JSON, whose GAME_INFO names the game. */
	public synchronized void startMessengerService(Context context, String memberId, String accessToken, String deviceInfo) {
		account = new AccountModel();
		account.setMemberNo(memberId);
		account.setAccessToken(accessToken);
		try {
			JSONObject gameInfo = new JSONObject(deviceInfo).getJSONObject("GAME_INFO");
			account.setGameId(gameInfo.optString("STOVE_GAME_ID", null));
			account.setMarketGameId(gameInfo.optString("STOVE_MARKET_GAME_ID", null));
		} catch (JSONException e) {
			// no game named
		}
		BaseRosterModel member = roster.findMember(memberId);
		if (member == null) {
			member = roster.addMember(memberId, "", null, null);
		}
		account.setPlatformName(member.getDisplayName());
		account.setProfileUrl(member.getProfileUrl());
		applyCharacter();
	}

	public void resumeMessengerService(Context context) {
		resume(context);
	}

	public void pauseMessengerService(Context context) {
		pause(context);
	}

	/** Alerts that came while paused are not replayed; the listener hears the unread count again. */
	public synchronized void resume(Context context) {
		paused = false;
		if (account != null && listener != null) {
			reportUnread(listener, totalUnread());
		}
	}

	public synchronized void pause(Context context) {
		paused = true;
	}

	public synchronized void renewAccessToken(Context context, String accessToken) {
		if (account != null) {
			account.setAccessToken(accessToken);
		}
	}

	public synchronized void sendJsonToMessage(Context context, String messageType, JSONObject data) {
		try {
			sentJson.add(new JSONObject().put("type", messageType).put("data", data));
		} catch (JSONException e) {
			// put of a String and a JSONObject does not fail
		}
	}

	/** Test-facing: what the game has sent through sendJsonToMessage, oldest first. */
	public synchronized List<JSONObject> getSentJson() {
		return new ArrayList<JSONObject>(sentJson);
	}

	/** The game ends: nobody listens any more. */
	public synchronized void gameDestroy(Context context) {
		listener = null;
	}

	public synchronized void setGameCharacterName(Context context, String characterNickname, String characterNo) {
		this.characterName = characterNickname;
		this.characterNo = characterNo;
		if (account != null) {
			applyCharacter();
		}
	}

	public synchronized void setOnMessengerListener(Context context, MessengerListener listener) {
		this.listener = listener;
	}

	public void openMessengerMainWindow(Context context, Boolean isHome, TabState tabState, ViewCloseListener viewCloseListener) {
		closeWindow(context, viewCloseListener);
	}

	/** The signed-in account, or null. */
	public synchronized AccountModel getAccountModel(Context context) {
		return account;
	}

	/** Opening the alert's room reads its messages. */
	public void openQuickMessengerRoomWindow(Context context, MessageAlert messageAlert, ViewCloseListener viewCloseListener) {
		readRoom(messageAlert.getRoomId(), null);
		closeWindow(context, viewCloseListener);
	}

	public synchronized void logout(Context context) {
		account = null;
		listener = null;
		characterName = null;
		characterNo = null;
		unread.clear();
		roomTypes.clear();
		syncedKeys.clear();
	}

	/** A message reaches one of the account's rooms and is unread there. */
	public void pushMessage(Context context, Intent intent) {
		String from = intent.getStringExtra("sender");
		String roomId = intent.getStringExtra("room_id");
		if (roomId == null) {
			roomId = from;
		}
		final MessengerListener target;
		final MessageAlert alert;
		final int total;
		synchronized (this) {
			if (account == null || from == null) {
				return;
			}
			if (!unread.containsKey(roomId)) {
				roomTypes.put(roomId, RoomType.Single);
				unread.put(roomId, 0);
			}
			unread.put(roomId, unread.get(roomId) + 1);
			total = totalUnread();
			BaseRosterModel sender = roster.rosterEntry(account.getMemberNo(), from);
			alert = new MessageAlert(MessageAlertType.message, roomId, sender != null ? sender : new BaseRosterModel(from, ""));
			alert.setRoomType(roomTypes.get(roomId));
			alert.setCallPackageName(context.getPackageName());
			alert.setCurrentUnreadAllCount(total);
			target = paused ? null : listener;
		}
		if (target != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					target.onAlert(alert);
					target.updateUnreadCount(total);
				}
			});
		}
	}

	public void searchMember(Context context, String searchMember, WorkResultListener<BaseRosterModel> listener) {
		String me = memberNo();
		if (me == null) {
			fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		BaseRosterModel entry = roster.rosterEntry(me, searchMember);
		if (entry == null) {
			fail(listener, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO_STR);
		} else {
			answer(listener, entry);
		}
	}

	/** Adds the member to the signed-in account's friends; answers the member number. */
	public void addSocialFriend(Context context, SocialType socialType, String targetMemberId, WorkResultListener<String> listener) {
		String me = memberNo();
		if (me == null) {
			fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
		} else if (roster.findMember(targetMemberId) == null) {
			fail(listener, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO, CommonState.MESSENGER_NOT_FOUND_ACCOUNT_INFO_STR);
		} else if (targetMemberId.equals(me)) {
			fail(listener, CommonState.MESSENGER_NO_VALID_ERROR, CommonState.MESSENGER_NO_VALID_ERROR_STR);
		} else if (roster.isCurrentAccountFriend(me, targetMemberId)) {
			fail(listener, CommonState.MESSENGER_CONFLICT_ERROR, CommonState.MESSENGER_CONFLICT_ERROR_STR);
		} else {
			roster.addFriend(me, targetMemberId);
			answer(listener, targetMemberId);
		}
	}

	/** For a single room openRoomId is the other member's number; opening the room reads it. */
	public void openMessengerRoomWindow(Context context, String openRoomId, RoomType roomType, OpenRoomType openRoomType,
			ViewCloseListener viewCloseListener) {
		readRoom(openRoomId, roomType);
		closeWindow(context, viewCloseListener);
	}

	/** How many of the contacts (CONTACT) or last synced Facebook friends (FACEBOOK) are members. */
	public void getSocialCount(Context context, SocialType socialType, String socialAccountId, WorkResultListener<Integer> listener) {
		if (memberNo() == null) {
			fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		List<String> keys;
		if (socialType == SocialType.CONTACT) {
			keys = ContactManager.getInstance().getLocalContacts(context);
		} else {
			synchronized (this) {
				keys = syncedKeys.get(socialType);
			}
		}
		answer(listener, socialMembers(socialType, keys).size());
	}

	/** Friends of the account's friends who are not yet its friends. */
	public void getRecommendFriendList(Context context, WorkResultListener<ArrayList<BaseRosterModel>> listener) {
		String me = memberNo();
		if (me == null) {
			fail(listener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		Set<String> recommended = new LinkedHashSet<String>();
		List<String> myFriends = roster.friendsOf(me);
		for (String friend : myFriends) {
			for (String candidate : roster.friendsOf(friend)) {
				if (!candidate.equals(me) && !myFriends.contains(candidate)) {
					recommended.add(candidate);
				}
			}
		}
		ArrayList<BaseRosterModel> result = new ArrayList<BaseRosterModel>();
		for (String memberNo : recommended) {
			BaseRosterModel entry = roster.rosterEntry(me, memberNo);
			if (entry != null) {
				result.add(entry);
			}
		}
		answer(listener, result);
	}

	/** A null value leaves that part of the profile as it is; the image is given by its URL key. */
	public synchronized void updateUserPlatformInfo(Context context, String nickname, String profileImageUrl) {
		if (account == null) {
			return;
		}
		BaseRosterModel member = roster.findMember(account.getMemberNo());
		if (nickname != null) {
			member.setDisplayName(nickname);
			account.setPlatformName(nickname);
		}
		if (profileImageUrl != null) {
			member.setProfileUrlKey(profileImageUrl);
			account.setProfileUrl(member.getProfileUrl());
		}
	}

	/**
	 * The members among the social keys (phone numbers for CONTACT, null meaning the device's
	 * contacts; Facebook ids for FACEBOOK); the keys are kept as the last synced ones.
	 */
	public void getSocialSyncList(Context context, SocialType socialType, ArrayList<String> socialKey, String socialToken,
			WorkResultListener<List<SocialModel>> workResultListener) {
		if (memberNo() == null) {
			fail(workResultListener, CommonState.MESSENGER_NOT_CONNECTED_ERROR, CommonState.MESSENGER_NOT_CONNECTED_ERROR_STR);
			return;
		}
		List<String> keys = socialKey;
		if (keys == null && socialType == SocialType.CONTACT) {
			keys = ContactManager.getInstance().getLocalContacts(context);
		}
		synchronized (this) {
			syncedKeys.put(socialType, keys != null ? new ArrayList<String>(keys) : null);
		}
		List<SocialModel> result = new ArrayList<SocialModel>();
		for (Map.Entry<String, BaseRosterModel> match : socialMembers(socialType, keys).entrySet()) {
			BaseRosterModel member = match.getValue();
			SocialModel model = new SocialModel();
			model.setSocialType(socialType);
			model.setSocialKey(match.getKey());
			model.setSocialName(member.getDisplayName());
			model.setMemberNo(member.getMemberNo());
			model.setPlatformName(member.getDisplayName());
			model.setPlatformProfileUrl(member.getProfileUrl());
			result.add(model);
		}
		answer(workResultListener, result);
	}

	/** The other members among the keys, by key. */
	private Map<String, BaseRosterModel> socialMembers(SocialType socialType, List<String> keys) {
		Map<String, BaseRosterModel> result = new LinkedHashMap<String, BaseRosterModel>();
		String me = memberNo();
		if (keys != null) {
			for (String key : keys) {
				String memberNo = roster.findMemberBySocialKey(socialType, key);
				if (memberNo != null && !memberNo.equals(me)) {
					result.put(key, roster.findMember(memberNo));
				}
			}
		}
		return result;
	}

	/** The character set for this game goes into the member's game list. */
	private void applyCharacter() {
		account.setCharacterName(characterName);
		account.setCharacterNo(characterNo);
		String gameId = account.getGameId();
		if (gameId == null || characterName == null) {
			return;
		}
		List<GameListInfoModel> games = roster.findMember(account.getMemberNo()).getGameList();
		for (GameListInfoModel game : games) {
			if (gameId.equals(game.getGameId())) {
				game.setCharacterNames(Arrays.asList(characterName));
				return;
			}
		}
		GameListInfoModel game = new GameListInfoModel();
		game.setGameId(gameId);
		game.setCharacterNames(Arrays.asList(characterName));
		games.add(game);
	}

	private void readRoom(String roomId, RoomType roomType) {
		MessengerListener target;
		int total;
		synchronized (this) {
			if (account == null || roomId == null) {
				return;
			}
			if (!roomTypes.containsKey(roomId)) {
				roomTypes.put(roomId, roomType != null ? roomType : RoomType.Single);
			}
			unread.put(roomId, 0);
			total = totalUnread();
			target = listener;
		}
		if (target != null) {
			reportUnread(target, total);
		}
	}

	private int totalUnread() {
		int total = 0;
		for (int count : unread.values()) {
			total += count;
		}
		return total;
	}

	private void reportUnread(final MessengerListener target, final int total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.updateUnreadCount(total);
			}
		});
	}

	private void closeWindow(Context context, final ViewCloseListener viewCloseListener) {
		final View window = new View(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				viewCloseListener.onClose(window);
			}
		});
	}

	private synchronized String memberNo() {
		return account != null ? account.getMemberNo() : null;
	}

	/** Answers on the main thread, as the messenger does (RosterManager answers through it too). */
	public <T> void answer(final WorkResultListener<T> listener, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result);
			}
		});
	}

	public void fail(final WorkResultListener<?> listener, final int code, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFail(code, message);
			}
		});
	}
}
