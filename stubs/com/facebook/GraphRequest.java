/*
 * Stand-in for the Facebook SDK's GraphRequest: GET requests that LocalFacebookAccount answers
 * (me, me/ids_for_business, me/friends); the answer is delivered on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	/** Only GET is served; parameters are not used by the stand-in. */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object != null ? object.optJSONArray("data") : null, response);
			}
		});
	}

	/**
	 * Unlike the SDK, which sends the request to the Graph API, this stub makes no network call.
	 * It posts to the main looper an answer built by LocalFacebookAccount, and ignores the
	 * request's parameters and HTTP method.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = new GraphResponse(LocalFacebookAccount.answer(accessToken, graphPath));
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
