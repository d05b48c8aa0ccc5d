package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code 3 matches ActivityReport. Never sets success.
 */
public final class ActivityAckParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 3;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {
		if (response != null) {
			try {
				response.setReq(json.getInt("req"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

}
