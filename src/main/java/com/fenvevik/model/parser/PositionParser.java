package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.Message2;
import com.fenvevik.model.PositionReport;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PositionParser implements ResponseParser {

	@Override
	public final int getCode() {
		return 2;
	}

	@Override
	public final ApiResponse parse(ApiResponse task, JSONObject json) {
		// Null comes back unless the response is a PositionReport.
		PositionReport response = null;
		if(task != null && task instanceof PositionReport) {
     			response = (PositionReport) task;
    			response.setReq(json.optInt("req", -1));
    			response.setUpdate(json.optInt("updt"));

    			// Messages are read only when req is 0, and a missing req becomes -1. Success is
    			// set either way.
    			if (response.getReq() == 0) {
    				JSONArray msgTypes = json.optJSONArray("msgt");
    				if (msgTypes != null)
    					for (int i = 0; i < msgTypes.length(); i++) {
    						int type = msgTypes.optInt(i);
    						if (type != 0) {
    							 // "msgt" and "msg" are parallel arrays matched by index. Type 0,
    							 // or a missing object at that index, skips the entry.
    							 JSONArray messages = json.optJSONArray("msg");
    							 if (messages != null) {
    								JSONObject msgJson = messages.optJSONObject(i);
    								Message2 msg = null;
    								if (msgJson != null) {
    										msg = Message2.fromJson(type, msgJson);
    										if (msg != null) {
    											response.addMessage(msg);
    										}
    								}
    							}
    						}
    					}
    			}
    			response.setSuccess(true);
		}
		return response;
}
		
}
