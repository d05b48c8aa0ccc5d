/*
 * One sensor reading: the sensor type, a three-slot value array and the event timestamp.
 * valueCount tells how many slots the type fills.
 */
package com.fenvevik.database;

import android.hardware.Sensor;

public final class SensorSample {
	private int sensorType;
	int valueCount;
	float[] values;
	long timestamp;

	public final int getSensorType() {
		return sensorType;
	}

	public final float[] getValues() {
		return values;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public SensorSample(SensorCollector collector, int sensorType) {
		super();
		valueCount = 1;
		this.sensorType = 0;
		values = new float[]{0, 0, 0};
		timestamp = 0L;
		this.sensorType = sensorType;
		// Light, temperature and proximity report one value; every other type is treated as
		// reporting three.
		switch(sensorType) {
		case Sensor.TYPE_LIGHT: case Sensor.TYPE_TEMPERATURE:
		case Sensor.TYPE_PROXIMITY:
		valueCount = 1;
		break;
		default: valueCount = 3; break;
		}
	}
}
