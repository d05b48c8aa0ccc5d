package com.fenvevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 4, the value SimpleAckParser.getCode returns.
 */
public final class SosAlert extends ApiRequest {	
	private long date;
	private double longitude;
	private double latitude;
	private String address;
	private int accuracy;
	
	public SosAlert() {
		super(4);
		url = "https://203.0.113.10/user/sos";
	}

	/**
	 * Leaves address null; the public constructor sets it afterwards.
	 */
	private SosAlert(String sid, long date, double la, double lo, int accuracy) {
		super(4);
		url = "https://203.0.113.10/user/sos";
		this.sid = sid;
		this.date = date;
		latitude = la;
		longitude = lo;
		this.accuracy = accuracy;
	}
	
	public SosAlert(String sid, long date, double la, double lo, String address, int accuracy) {
		this(sid, date, la, lo, accuracy);
		this.address = address;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("date", date);
			json.put("sid", sid);
			json.put("la", latitude);
			json.put("lo", longitude);
			json.put("acc", accuracy);
			// A null address leaves the adr key out, because org.json's put with null removes the
			// key.
			json.put("adr", address);	
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers must handle null when a put fails.
			json = null;
		}
  		return json;
	}
}
