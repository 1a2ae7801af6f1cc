package com.facebook.model;

import org.json.JSONObject;

/**
 * Plain stand-in for the Facebook SDK: a Graph user read from its JSON.
 */
public class GraphUser {
	private final JSONObject mJson;

	public GraphUser(JSONObject json) {
		mJson = json;
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getFirstName() {
		return mJson.optString("first_name", null);
	}

	public String getLastName() {
		return mJson.optString("last_name", null);
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}
}
