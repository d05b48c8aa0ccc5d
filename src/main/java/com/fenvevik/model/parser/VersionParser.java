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
		VersionResponse version = null;
		if (response != null && response instanceof VersionResponse) {
			version = (VersionResponse) response;
			try {
				// Success is set only after req reads as an int. Without req, no other field is
				// filled.
				version.setReq(json.getInt("req"));
				version.setSuccess(true);
			} catch (JSONException e) {
				return version;
			}
			// Missing keys give "" or 0.
			version.setDownloadUrl(json.optString("dwurl"));
			
			version.setNowVersion(json.optInt("nowver"));
			version.setForce(json.optInt("force"));
			version.setRemark(json.optString("reme"));
			version.setName(json.optString("name"));
		}
		return version;
	}

}
