package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 5. Only sid is sent.
 */
public final class LogoutResponse extends ApiRequest {
	public LogoutResponse(String sid) {
		super(5);
		url = "https://203.0.113.10/user/logout";
		this.sid = sid;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
