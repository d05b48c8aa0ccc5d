/*
 * One-shot listener: on its first event it records the reading as a SensorSample in the
 * collector's list and unregisters itself, so that sensor sends no more.
 */
package com.fenvevik.database;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class SensorSampleListener
	implements SensorEventListener {
	private SensorCollector collector;

	SensorSampleListener(SensorCollector collector) {
		this.collector = collector;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	public final void onSensorChanged(SensorEvent event) {
		if(event != null) {
			SensorSample sample = new SensorSample(collector, event.sensor.getType());
			collector.sensorManager.unregisterListener(this);
			// Copies only valueCount values, so the event must carry at least that many.
			for(int i = 0; i < sample.valueCount; i++) {
				sample.values[i] = event.values[i];
			}
			sample.timestamp = event.timestamp;
			this.collector.samples.add(sample);
		}
		collector.sensorManager.unregisterListener(this);
	}

}
