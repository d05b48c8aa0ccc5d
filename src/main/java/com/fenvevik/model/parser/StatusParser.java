package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.StatusResponse;

import org.json.JSONObject;

public final class StatusParser implements ResponseParser {
	@Override
	public final int getCode() {
		return 7;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {
		// Null comes back for anything other than a StatusResponse.
		StatusResponse status = null;
		if (response != null && response instanceof StatusResponse) {
			status = (StatusResponse) response;
			// A missing req becomes -1, yet success is still set true.
			status.setReq(json.optInt("req", -1));
			status.setSuccess(true);
		}
		return status;
	}
}
