package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success becomes true only when req is present as an int.
 */
public final class BasicResponseParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 10000;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {
		if (response != null) {
			try {
				response.setReq(json.getInt("req"));
			} catch (JSONException e) {
				e.printStackTrace();
				// On this path the response comes back with req and success untouched.
				return response;
			}
			response.setSuccess(true);
		}
		return response;
	}

}
