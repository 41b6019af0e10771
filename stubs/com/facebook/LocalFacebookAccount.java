/*
 * Stand-in only, no class of the Facebook SDK: the Facebook account signed in on this device and
 * its friends who use the app. The LoginManager stand-in signs this account in; the GraphRequest
 * stand-in answers from it. Tests may replace it with set(...) and addFriend(...).
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class LocalFacebookAccount {

	/** Sixty days, the life of a long-lived token. */
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static String id = "100000000000001";
	private static String name = "Local Player";
	private static String email = "player@example.com";
	/** Friends who use the app: {id, name} pairs. */
	private static final List<String[]> friends = new ArrayList<String[]>();

	/** Puts another account on the device (without friends); a null id leaves the device without one. */
	public static synchronized void set(String accountId, String accountName, String accountEmail) {
		id = accountId;
		name = accountName;
		email = accountEmail;
		friends.clear();
	}

	public static synchronized void addFriend(String friendId, String friendName) {
		friends.add(new String[]{friendId, friendName});
	}

	/**
	 * Signs the device's account in with the given read permissions: a new token made on this
	 * machine, or null when the device has no account (the user cannot but cancel).
	 */
	public static synchronized AccessToken logIn(Collection<String> permissions) {
		if (id == null) {
			return null;
		}
		String token = new BigInteger(256, RANDOM).toString(36);
		return new AccessToken(token, id, new HashSet<String>(permissions),
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
	}

	/** The same token with a new expiry, or null when it no longer belongs to the device's account. */
	static synchronized AccessToken refresh(AccessToken token) {
		if (id == null || !id.equals(token.getUserId())) {
			return null;
		}
		return new AccessToken(token.getToken(), id, token.getPermissions(),
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
	}

	/**
	 * The Graph API answer to a GET of graphPath with the given token, or null (an error) when the
	 * token is not the current valid one of this account or the path is unknown.
	 */
	static synchronized JSONObject answer(AccessToken token, String graphPath) {
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (token == null || current == null || !current.getToken().equals(token.getToken())
				|| current.isExpired() || id == null || !id.equals(current.getUserId())) {
			return null;
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			JSONObject result = new JSONObject();
			if (path.equals("me")) {
				result.put("id", id);
				result.put("name", name);
				if (email != null && current.getPermissions().contains("email")) {
					result.put("email", email);
				}
			} else if (path.equals("me/ids_for_business")) {
				// The user's id in each app of the business; this machine knows one app, the running one.
				JSONArray data = new JSONArray();
				if (FacebookSdk.applicationId != null) {
					JSONObject app = new JSONObject();
					app.put("id", FacebookSdk.applicationId);
					JSONObject entry = new JSONObject();
					entry.put("id", id);
					entry.put("app", app);
					data.put(entry);
				}
				result.put("data", data);
			} else if (path.equals("me/friends")) {
				JSONArray data = new JSONArray();
				if (current.getPermissions().contains("user_friends")) {
					for (String[] friend : friends) {
						JSONObject entry = new JSONObject();
						entry.put("id", friend[0]);
						entry.put("name", friend[1]);
						data.put(entry);
					}
				}
				result.put("data", data);
			} else {
				return null;
			}
			return result;
		} catch (JSONException e) {
			return null;
		}
	}
}
