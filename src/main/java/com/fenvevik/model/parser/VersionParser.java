package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.VersionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 26;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {
		// Null comes back for anything other than a VersionResponse.
		VersionResponse v = null;
		if (response != null && response instanceof VersionResponse) {
			v = (VersionResponse) response;
			try {
				// Success is set only after req reads as an int. Without req, no other field is
				// filled.
				v.setReq(json.getInt("req"));
				v.setSuccess(true);
			} catch (JSONException e) {
				return v;
			}
			// Missing keys give "" or 0.
			v.setDownloadUrl(json.optString("dwurl"));
			
			v.setNowVersion(json.optInt("nowver"));
			v.setForce(json.optInt("force"));
			v.setRemark(json.optString("reme"));
			v.setName(json.optString("name"));
		}
		return v;
	}

}
