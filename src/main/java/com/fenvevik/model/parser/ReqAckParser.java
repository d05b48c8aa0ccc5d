package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never sets success. A missing req leaves req as it was.
 */
public final class ReqAckParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 5;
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
