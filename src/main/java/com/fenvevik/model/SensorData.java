package com.fenvevik.model;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fenvevik.database.SensorSample;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with 27. Each sample becomes one nested object, keyed by its sensor type.
 */
public final class SensorData extends ApiRequest {
	private List sensors = new ArrayList();
	
	public SensorData() {
		super(27);
		url = "https://203.0.113.10/user/sensor";
	}

	public SensorData(String sid, List rawData) {
		super(27);
		url = "https://203.0.113.10/user/sensor";
		// Keeps the caller's list rather than a copy.
		sensors = rawData;
 		this.sid = sid;
	}
	
	@Override
	public final JSONObject toJson() {
		// Stays null when sid is null, so no JSON comes back without a session id.
		JSONObject mainJson = null;
		JSONObject json = new JSONObject();
		if (sid != null) {
			try {
				json.put("sid", sid);
				mainJson = json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (Iterator i = sensors.iterator(); i.hasNext();) {
				SensorSample sample = (SensorSample) i.next();
				float values[] = sample.getValues();
				JSONObject eventJson;
				// Accelerometer, magnetic field and gyroscope need at least three values; light,
				// temperature and proximity need at least one. Any other type is skipped.
				// JSONObject.put replaces, so only the last sample of each type survives. For
				// example, two accelerometer samples leave just the second under "acc".
				switch (sample.getSensorType()) {
					case Sensor.TYPE_ACCELEROMETER:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("data1", values[1]);
							eventJson.put("data2", values[2]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("acc", eventJson);
						} catch (JSONException e) {
						}
						break;
					
					case Sensor.TYPE_MAGNETIC_FIELD:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("data1", values[1]);
							eventJson.put("data2", values[2]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("mag", eventJson);
						} catch (JSONException e) {
						}
						break;
					 
					case Sensor.TYPE_GYROSCOPE:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("data1", values[1]);
							eventJson.put("data2", values[2]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("gyr", eventJson);
						} catch (JSONException e) {
						}
						break;
					
					case Sensor.TYPE_LIGHT:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("lig", eventJson);
						} catch (JSONException e) {
						}
						break;
					
					case Sensor.TYPE_PROXIMITY:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("pro", eventJson);
						} catch (JSONException e) {
						}
						break;
					
					case Sensor.TYPE_TEMPERATURE:
						eventJson = new JSONObject();
						try {
							eventJson.put("data0", values[0]);
							eventJson.put("date", sample.getTimestamp());
							mainJson.put("tem", eventJson);
						} catch (JSONException e) {
						}
						break;

					default:
						break;
				}
			}
		}
		// An empty list gives an object holding only sid.
		return mainJson;
	}

}
