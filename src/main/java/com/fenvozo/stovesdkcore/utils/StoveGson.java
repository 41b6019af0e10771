package com.fenvozo.stovesdkcore.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The one Gson instance of the SDK. Fields are (de)serialized by their own names, and null fields
 * are left out of the JSON.
 */
public class StoveGson {
	public static Gson gson = new Gson();

	public static JSONObject hashMapToJSON(HashMap<String, String> map) {
		return new JSONObject(map);
	}

	public static String hashMapToString(HashMap<String, String> map) {
		return gson.toJson(map);
	}
}
