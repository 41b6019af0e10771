/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer's JSON object, null on an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Unlike the SDK, an error gives no FacebookRequestError, only null.
	 */
	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
