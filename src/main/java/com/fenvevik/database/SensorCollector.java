/*
 * Takes one reading from each available sensor of six types and uploads them together.
 * startCollecting() clears the list and registers a separate listener for each sensor found; each
 * listener removes itself after its first event. It then schedules one SampleUploadTask 5 s later
 * to send whatever the list holds.
 */
package com.fenvevik.database;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class SensorCollector {
	/**
	 * Written by the sensor listeners and read by the upload task on the timer's thread.
	 */
	protected List<SensorSample> samples;
	protected SensorManager sensorManager;
	private Sensor gyroscope;
	private Sensor light;
	private Sensor magneticField;
	private Sensor temperature;
	private Sensor accelerometer;
	private Sensor proximity;
	private Timer timer;

	public SensorCollector(Context context) {
    	this.samples = new ArrayList<SensorSample>();
		this.sensorManager = (SensorManager) context.
    			getSystemService(
    					Context.SENSOR_SERVICE
    			);
	}

    /**
     * A repeat call clears earlier readings, but listeners from a previous call that have not
     * fired yet stay registered and add to the new list.
     */
    public final void startCollecting() {
    	samples.clear();
		gyroscope = sensorManager.getDefaultSensor(
				Sensor.TYPE_GYROSCOPE
		);
		light = sensorManager.getDefaultSensor(
				Sensor.TYPE_LIGHT
		);
		magneticField = sensorManager.getDefaultSensor(
				Sensor.TYPE_MAGNETIC_FIELD
		);
		temperature = sensorManager.getDefaultSensor(
				Sensor.TYPE_TEMPERATURE
		);
		accelerometer = sensorManager.getDefaultSensor(
				Sensor.TYPE_ACCELEROMETER
		);
		proximity = sensorManager.getDefaultSensor(
				Sensor.TYPE_PROXIMITY
		);

		// A missing sensor is skipped, so the list can hold fewer than six readings.
		if(gyroscope != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				gyroscope,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		if(light != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				light,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		if(magneticField != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				magneticField,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		if(temperature != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				temperature,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		if(accelerometer != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		if(proximity != null)
		sensorManager.registerListener(
				new SensorSampleListener(this),
				proximity,
				SensorManager.SENSOR_DELAY_NORMAL
		);
		// One upload timer at a time: the one a previous call left is cancelled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// schedule with only a delay runs the task once, not repeatedly.
		timer.schedule(new SampleUploadTask(this), 5000l);
    }
}
