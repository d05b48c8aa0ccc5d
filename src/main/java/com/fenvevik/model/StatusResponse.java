package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 7. Only sid is sent.
 */
public final class StatusResponse extends ApiRequest {
	public StatusResponse(String sid) {
		super(7);
		url = "https://203.0.113.10/user/status";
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
