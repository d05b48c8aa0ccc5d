package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 6;
	}

	@Override
	public final ApiResponse parse(ApiResponse response, JSONObject json) {
		// Both name and req are required. getString throws first, so a missing name also leaves
		// req unread and success unset.
		ApiResponse userInfo = null;
		if (response != null && response instanceof UserInfo) {
			UserInfo info = (UserInfo) response;
			userInfo = info;
			try {
				info.setName(json.getString("name"));
				info.setReq(json.getInt("req"));
			} catch (JSONException e) {
				// no name, bad news
				e.printStackTrace();
				return userInfo;
			}
		
			// These overwrite the defaults: missing strings become "" and missing numbers become
			// 0, replacing the -100 markers.
			info.setAddress(json.optString("address"));
			info.setAllergic(json.optString("allergic"));
			info.setBirth(json.optLong("birth"));
			info.setBlood(json.optString("blood"));
			info.setHeight(json.optInt("height"));
			info.setMedical(json.optString("medical"));
			info.setNick(json.optString("nick"));
			info.setSosPhone(json.optString("sosphone"));
			info.setSex(json.optInt("sex"));
			info.setWeight(json.optInt("weight"));
			info.setSuccess(true);
		}
		return response;
	}

}
