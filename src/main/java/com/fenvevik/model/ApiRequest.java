package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that carries the session id. Unless a subclass sends more, only sid is sent.
 */
public class ApiRequest extends ApiResponse {
	protected String sid;

	public ApiRequest(int type) {
		super(type);
	}

	public final void setSessionId(String sid) {
		this.sid = sid;
	}

	public final String getSessionId() {
		return sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
