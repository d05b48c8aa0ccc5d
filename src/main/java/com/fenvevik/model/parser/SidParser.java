package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class SidParser implements ResponseParser {
	@Override
	public final int getCode() {
		return 21;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {

		// Any other response type is returned unchanged.
		if (response != null && response instanceof LoginRequest) {
			LoginRequest login = (LoginRequest) response;
			try {
				// If req is missing, sid keeps its old value and success is false.
				login.setReq(json.getInt("req"));
				// A missing sid becomes "".
				login.setSessionId(json.optString("sid"));
				login.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				login.setSuccess(false);
			}
		}

		return response;
	}

}
