package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 3, the value ActivityAckParser.getCode returns.
 */
public final class ActivityReport extends ApiRequest {
	private long run;
	private long walk;
	private long stand;
	private long unknown;
	private int calories;
	
	public ActivityReport() {
		super(3);
		url = "https://203.0.113.10/user/activities";
	}
	
	public ActivityReport(String sid, long date, long run, long walk, long stand, long sleep, int cal) {
		super(3);
		url = "https://203.0.113.10/user/activities";
		this.sid = sid;
		this.run = run;
		this.walk = walk;
		this.stand = stand;
		// This constructor always sends 0 for the unknown count.
		this.unknown = 0;
		this.calories = cal;
	}
	
	@Override
	public final JSONObject toJson() {
	    	JSONObject json = null;
		JSONObject data = new JSONObject();
		// With a null sid, nothing is built and null is returned.
		if (sid != null)
			try {
				data.put("sid", sid);
				data.put("run", run);
				data.put("walk", walk);
				data.put("stand", stand);
				data.put("unknow", unknown);
				data.put("cal", calories);
				json = data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return json;
	}
}
