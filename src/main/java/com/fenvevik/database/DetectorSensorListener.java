/*
 * Turns each accelerometer event into state on the shared MotionDetector, which owns every field
 * read and written here. A low-pass filter splits gravity from linear acceleration. Until a sample
 * rate is known, events only calibrate it. After that, raw magnitude drives a three-stage fall
 * detector whose stages hand over through walkPending and fallPending and end in a fall broadcast.
 * Separately, linear magnitude is averaged over 50-sample windows to credit walk, stand or run
 * time and broadcast it.
 */
package com.fenvevik.database;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class DetectorSensorListener
	implements SensorEventListener {
	private MotionDetector detector;
	DetectorSensorListener(MotionDetector detector) {
		this.detector = detector;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
        // low-pass filter separates gravity from linear acceleration
        final float alpha = 0.8f;
        detector.gravity[0] = alpha * detector.gravity[0] +
        		(1 - alpha) * event.values[0];
        detector.gravity[1] = alpha * detector.gravity[1] +
        		(1 - alpha) * event.values[1];
        detector.gravity[2] = alpha * detector.gravity[2] +
        		(1 - alpha) * event.values[2];

        detector.linearX = event.values[0] - detector.gravity[0];
        detector.linearY = event.values[1] - detector.gravity[1];
        detector.linearZ = event.values[2] - detector.gravity[2];
        detector.rawX = event.values[0];
        detector.rawY = event.values[1];
        detector.rawZ = event.values[2];

        // A sample number of 0 means no rate is stored, so calibration runs instead of fall
        // detection. The activity averaging below runs either way.
        if(detector.sampleNumber == 0) {
        	this.initSampleNumber();
        } else if(detector.fallEnabled) {
			// Raw magnitude includes gravity, so a still device reads about 9.8, and a value below
			// 0.25 means near weightlessness.
			detector.magnitude = Math.pow(Math.pow(detector.rawX, 2) + Math.pow(detector.rawY, 2) + Math.pow(detector.rawZ, 2), 0.5);
			detector.currentTime = System.currentTimeMillis();
			long candidateInterval = detector.currentTime - detector.stepStartTime;
			// Limits scale with the learned rate. At 50 events per second the threshold is 40,
			// allowing under 40 non-low samples in stage one, under 32 out-of-band samples in
			// stage two and under 40 in stage three.
			float impactThreshold = (float) (detector.sampleNumber * 0.8);
			// A candidate open longer than 10 s is abandoned before this sample is judged.
			if (detector.stepStartTime != 0l && candidateInterval > 10000) {
				detector.stepStartTime = 0l;
				detector.resting = true;
				detector.walkPending = false;
				detector.fallPending = false;
				detector.candidateMillis = 0l;
				detector.walkMillis = 0l;
				detector.fallMillis = 0l;
			}
			// Stage one: a low-g sample, or any sample while the window's non-low count is under
			// the threshold, extends a window that is under 1 s old. A window lasting 300 to 1000
			// ms arms stage two.
			if (((detector.magnitude < 0.25) || (detector.peakCount < impactThreshold && detector.impactSeen)) && detector.resting && detector.candidateMillis < 1000l) {
				if (detector.stepStartTime == 0l) {
					detector.stepStartTime = System.currentTimeMillis();
				}
				if (detector.magnitude >= 0.30) {
					detector.peakCount++;
				}
				detector.impactSeen = true;
				detector.currentTime = System.currentTimeMillis();
				detector.candidateMillis = detector.currentTime - detector.stepStartTime;
				if (detector.candidateMillis < 1000l && detector.candidateMillis > 300) {
					detector.walkPending = true;
				}
			} else if (detector.stepStartTime != 0l) {
				detector.stepStartTime = 0l;
				detector.resting = true;
				detector.candidateMillis = 0l;
				detector.peakCount = 0;
				detector.impactSeen = false;
			}

				// Stage two: readings between 3 and 17, or any sample while walkCount stays under
				// 0.8 of the threshold, extend a window of up to 1.5 s. A window lasting 450 to
				// 1500 ms arms stage three.
				if (((detector.magnitude > 3 && detector.magnitude < 17) || (detector.walkCount < impactThreshold * 0.8 && detector.walkStartTime != 0l)) && detector.walkPending && detector.walkMillis < 1500l) {
					detector.walkHits++;
					if (detector.walkStartTime == 0l) {
						detector.walkStartTime = System.currentTimeMillis();
					}
					detector.currentTime = System.currentTimeMillis();
					detector.walkMillis = detector.currentTime - detector.walkStartTime;
					// With resting false, the next sample skips stage one and takes its else
					// branch, which clears the stage-one window and restores resting.
					if (detector.walkHits > 3) {
						detector.resting = false;
						detector.candidateMillis = 0l;
						detector.peakCount = 0;
						detector.stepStartTime = System.currentTimeMillis();
					}
					// Readings in (8, 8.5] or [10.5, 20) are not counted. Others, such as a still
					// 9.8, raise walkCount.
					if (detector.magnitude > 8.0 && detector.magnitude < 20.0 && (detector.magnitude <= 8.5 || detector.magnitude >= 10.5)) {

					} else {
						detector.walkCount++;
					}
					if (detector.walkMillis < 1500l && detector.walkMillis > 450) {
						detector.fallPending = true;
					}
				} else if (detector.walkPending && detector.walkStartTime != 0l) {
					detector.stepStartTime = 0l;
					detector.walkStartTime = 0l;
					detector.resting = true;
					detector.walkPending = false;
					detector.candidateMillis = 0l;
					detector.walkMillis = 0l;
					detector.peakCount = 0;
					detector.walkCount = 0;
					detector.impactSeen = false;
					detector.walkHits = 0;
				}
				// Stage three: readings between 7.5 and 12.5, about one g, or any sample while
				// fallRangeCount is under the threshold, extend a window of up to 2 s.
				if (((detector.magnitude > 7.5 && detector.magnitude < 12.5) || (detector.fallRangeCount < impactThreshold && detector.runStartTime != 0l)) && detector.fallPending && detector.fallMillis < 2000l) {
					detector.fallHits++;
					if (detector.runStartTime == 0l) {
						detector.runStartTime = System.currentTimeMillis();
					}
					detector.currentTime = System.currentTimeMillis();
					detector.fallMillis = detector.currentTime - detector.runStartTime;
					// With resting and walkPending false, stages one and two stay blocked until
					// this stage ends.
					if (detector.fallHits > 3) {
						detector.resting = false;
						detector.walkPending = false;
						detector.candidateMillis = 0l;
						detector.walkMillis = 0l;
						detector.peakCount = 0;
						detector.walkCount = 0;
						detector.stepStartTime = 0l;
						detector.walkStartTime = 0l;
					}
					if (detector.magnitude > 7.5 && detector.magnitude < 12.5) {

					} else {
						detector.fallRangeCount++;
					}

					// A window lasting 600 to 2000 ms completes the sequence: the fall broadcast
					// goes out and every stage returns to rest.
					if (detector.fallMillis < 2000l && detector.fallMillis > 600) {
						Intent intent = new Intent();
						intent.setAction("com.fenvevik.user.fall");
						detector.context.sendBroadcast(intent);
						detector.resting = true;
						detector.walkPending = false;
						detector.fallPending = false;
						detector.stepStartTime = 0l;
						detector.walkStartTime = 0l;
						detector.runStartTime = 0l;
						detector.candidateMillis = 0l;
						detector.walkMillis = 0l;
						detector.fallMillis = 0l;
						detector.peakCount = 0;
						detector.walkCount = 0;
						detector.fallRangeCount = 0;
						detector.impactSeen = false;
						detector.walkHits = 0;
						detector.fallHits = 0;
					}
				} else if (detector.fallPending && detector.runStartTime != 0l) {
					detector.resting = true;
					detector.walkPending = false;
					detector.fallPending = false;
					detector.stepStartTime = 0l;
					detector.walkStartTime = 0l;
					detector.runStartTime = 0l;
					detector.candidateMillis = 0l;
					detector.walkMillis = 0l;
					detector.fallMillis = 0l;
					detector.peakCount = 0;
					detector.walkCount = 0;
					detector.fallRangeCount = 0;
					detector.impactSeen = false;
					detector.walkHits = 0;
					detector.fallHits = 0;
				}
			}
        if(detector.sportEnabled) {
        	detector.sampleCount++;
    		detector.magnitudeSum += Math.pow(
 	               Math.pow(detector.linearX, 2) +
 	               Math.pow(detector.linearY, 2) +
 	               Math.pow(detector.linearZ, 2), 0.5);
    		if(detector.sampleCount >= 50) {
            	detector.currentSampleTime = System.currentTimeMillis();
    			double mean = detector.magnitudeSum / detector.sampleCount;
                    // The wall time since the previous window is credited whole to the single
                    // activity that the window's mean selects.
                    long interval = detector.currentSampleTime - detector.lastSampleTime;
                    detector.lastSampleTime = detector.currentSampleTime;
                    detector.sampleCount = 0;
                    if(!detector.startDate.containsTime(System.currentTimeMillis())) {
                    	detector.reset();
                    }
                    detector.startDate.refresh();
            		Intent sportInfoBroadcast = new Intent();
            		sportInfoBroadcast.setAction("com.fenvevik.sportinfo");
        			// Example: a mean of 2.0 credits walking (type 1), a mean of 1.5 or less
        			// credits standing (type 3), and a mean of 4 or more credits running (type 2).
        			// activityType uses its own codes: 1 run, 2 walk, 3 stand.
        			if (mean > 1.5 && mean < 4) {
        				MotionDetector.walkTime += interval;
        				sportInfoBroadcast.putExtra("type", 1);
        				sportInfoBroadcast.putExtra("time", MotionDetector.walkTime);
        				MotionDetector.activityType = 2;
        			} else if (mean <= 1.5) {
        				MotionDetector.standTime += interval;
        				sportInfoBroadcast.putExtra("type", 3);
        				sportInfoBroadcast.putExtra("time", MotionDetector.standTime);
        				MotionDetector.activityType = 3;
        			} else {
        				MotionDetector.runTime += interval;
        				sportInfoBroadcast.putExtra("type", 2);
        				sportInfoBroadcast.putExtra("time", MotionDetector.runTime);
        				MotionDetector.activityType = 1;
        			}
        			// Totals are written once every 50 windows, about 2500 events, so stored
        			// values trail the live ones.
        			detector.saveCounter++;
        			if(detector.saveCounter >= 50) {
        				detector.saveCounter = 0;
        				detector.settings.setRunTime(MotionDetector.runTime);
        				detector.settings.setWalkTime(MotionDetector.walkTime);
        				detector.settings.setStandTime(MotionDetector.standTime);
        				detector.settings.setCalorie(0);
        				detector.settings.setSportTime(detector.startDate);
        			}
                    detector.magnitudeSum = 0;
        			detector.context.sendBroadcast(sportInfoBroadcast);
        	}
        }
	}

	/**
	 * Counts events until the last counted one is more than 1000 ms after the initStartTime set by
	 * start(), then stores the count as the sample number. At 50 events per second it ends near
	 * 50.
	 */
	private void initSampleNumber() {
		if(detector.sampleNumber == 0) {
			detector.initElapsed = detector.initTimestamp - detector.initStartTime;
			if(detector.initElapsed <= 1000) {
				detector.initCount++;
				detector.initTimestamp = System.currentTimeMillis();
			} else {
				detector.settings.setAccelerationSampleNumber(detector.initCount);
				detector.sampleNumber = detector.initCount;
			}
		}
	}
}
