package com.fenvevik.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 2, the value PositionParser.getCode returns. PositionParser also fills the update
 * flag and messages.
 */
public final class PositionReport extends ApiRequest {
	private double longitude;
	private double latitude;
	private long date = 0;
	/**
	 * Stays -100 until PositionParser calls setUpdate, which gives 0 when "updt" is absent.
	 */
	private int updateFlag = -100;
	private int state;
	private List messages = new ArrayList();
	
	public PositionReport() {
		super(2);
		url = "https://203.0.113.10/user/position";
	}

	/**
	 * state keeps its default 0 here.
	 */
	public PositionReport(String sid, long date,
                            double la, double lo) {
		super(2);
		url = "https://203.0.113.10/user/position";
		longitude = lo;
		latitude = la;
		this.sid = sid;
		this.date = date;
	}
	
	public PositionReport(String sid, long date,
			double latitude, double longitude, int state) {
		this(sid, date, latitude, longitude);
		this.state = state;
	}
	
	public final void addMessage(Message2 msg) {
		messages.add(msg);
	}
	
	public final void setUpdate(int update) {
		updateFlag = update;
	}
	
	@Override
	public final JSONObject toJson() {
		// Starts from the base JSON and adds the position fields to it.
		JSONObject json = super.toJson();
		if (sid != null)
			try {
				json.put("sid", sid);
				json.put("date", date);
				json.put("lo", longitude);
				json.put("la", latitude);
				json.put("state", state);
	  			return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Null when sid is null or a put failed.
		return null;
	}

	public final int getUpdate() {
		return updateFlag;
	}

	public final List<Message2> getMessages() {
		return messages;
	}	
}
