/*
 * Carries the login phone and password to the fixed login address set in the constructor; unlike
 * ApiRequest's toJson, this one sends only phone and pwd, with no sid.
 */
package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 21, the value SidParser.getCode returns. The reply's session id is kept as sid.
 */
public final class LoginRequest extends ApiRequest {
	private String loginId;
	private String password;

	public LoginRequest(String loginId, String password) {
		super(21);
		url = "https://203.0.113.10/user/login";
		this.loginId = loginId;
		this.password = password;
	}

	public final String getLoginId() {
		return loginId;
	}

	public final String getPassword() {
		return password;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// loginId goes out under the key phone.
			json.put("phone", loginId);
			json.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
