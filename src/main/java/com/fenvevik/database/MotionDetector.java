/*
 * Owns the state shared by the accelerometer listener and the option receiver, and controls when
 * both are active. The constructor restores the stored sample rate and fall option and registers
 * the receiver at once. start() registers the listener, then restores today's stored activity
 * totals or zeroes them, and stop() unregisters both. The activity totals and last activity type
 * are static, so every instance and the static getters see the same values.
 */
package com.fenvevik.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.fenvevik.model.SportDuration;

public final class MotionDetector {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Latest reading with gravity included; the fall detector uses its magnitude.
     */
    float rawX;
    float rawY;
    float rawZ;
    /**
     * Reading minus filtered gravity; the activity averaging uses its magnitude.
     */
    float linearX;
    float linearY;
    float linearZ;
    SportDuration startDate;
    long currentSampleTime;
    long lastSampleTime;
    /**
     * Start times of the three fall stages in ms, where 0 means the stage has not started.
     */
    long stepStartTime;
    long walkStartTime;
    long runStartTime;
    long currentTime;
    float[] gravity;
    double magnitudeSum;
    double magnitude;
    int sampleCount;
    int saveCounter;
    boolean resting;
    boolean walkPending;
    boolean fallPending;
    boolean impactSeen;
    long candidateMillis;
    long walkMillis;
    long fallMillis;
    int initCount;
    long initElapsed;
    long initStartTime;
    long initTimestamp;
    /**
     * Events per second learned by calibration, where 0 means not yet known.
     */
    int sampleNumber;
    int peakCount;
    int walkCount;
    int fallRangeCount;
    int walkHits;
    int fallHits;
    boolean fallEnabled;
    boolean sportEnabled;
    static long walkTime;
    static long runTime;
    static long standTime;
	static int activityType;
    private SensorEventListener sensorListener;
    private BroadcastReceiver actionReceiver;
	Context context;
	UserSettings settings;
	public static long getWalkTime() {
		return MotionDetector.walkTime;
	}

	public static long getRunTime() {
		return MotionDetector.runTime;
	}

	public static long getStandTime() {
		return MotionDetector.standTime;
	}

	public static int getActivityType() {
		return MotionDetector.activityType;
	}

	/**
	 * The stored values overwrite the defaults above, so fallEnabled and sampleNumber come from
	 * settings. The receiver stays registered until stop().
	 */
	public MotionDetector(Context context, Handler handler) {
		this.startDate = null;
		this.currentSampleTime = System.currentTimeMillis();
		this.lastSampleTime = System.currentTimeMillis();
		this.stepStartTime = 0;
		this.walkStartTime = 0;
		this.runStartTime = 0;
		this.currentTime = System.currentTimeMillis();
		this.gravity = new float[3];
		this.magnitudeSum = 0.0;
		this.magnitude = 0.0;
		this.sampleCount = 0;
		this.saveCounter = 0;
		this.resting = true;
		this.walkPending = false;
		this.fallPending = false;
		this.impactSeen = false;
		this.candidateMillis = 0;
		this.walkMillis = 0;
		this.fallMillis = 0;
		this.initCount = 0;
		this.initElapsed = 0;
		this.initStartTime = 0;
		this.initTimestamp = System.currentTimeMillis();
		this.sampleNumber = 0;
		this.peakCount = 0;
		this.walkCount = 0;
		this.fallRangeCount = 0;
		this.walkHits = 0;
		this.fallHits = 0;
		this.fallEnabled = true;
		this.sportEnabled = true;
		this.sensorListener = new DetectorSensorListener(this);
		this.actionReceiver = new ActionReceiver(this);
		this.context = context;
		this.settings = new UserSettings(this.context);
		this.sampleNumber = this.settings.getAccelerationSampleNumber();
		this.fallEnabled = this.settings.isFalldownOption();
		this.sportEnabled = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("SportDetection");
		filter.addAction("FallDetection");
		filter.addAction("com.fenvevik.option.FALL_DOWN_CHANGED");
		this.context.registerReceiver(this.actionReceiver, filter);

	}

	final void reset() {
		MotionDetector.walkTime = 0;
		MotionDetector.runTime = 0;
		MotionDetector.standTime = 0;
		this.counter = 0;
	}
    private int counter;
    /**
     * Returns -1 without an accelerometer, 0 if registration fails, and 1 on success. Stored
     * totals are kept only when isSameDay matches the stored sport time against now. Otherwise, or
     * when none is stored, they are zeroed.
     */
    public final int start() {
    	this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(
				Sensor.TYPE_ACCELEROMETER
		);
		if(this.accelerometer == null) {
			return -1;
		} else {
			if(this.sensorManager.registerListener(
					this.sensorListener,
					this.accelerometer, 
					SensorManager.SENSOR_DELAY_GAME
			)) {
				this.initStartTime = System.currentTimeMillis();
				this.startDate = new SportDuration(System.currentTimeMillis());
				SportDuration openingDate = this.settings.getSportTime();
				if(openingDate != null) {
					if(this.startDate.isSameDay(openingDate)) {
						this.startDate = openingDate;
						MotionDetector.walkTime = this.settings.getWalkTime();
						MotionDetector.runTime = this.settings.getRunTime();
						MotionDetector.standTime = this.settings.getStandTime();
					} else {
						this.reset();
					}
				} else {
					this.reset();
				}
				return 1;
			} else {
				return 0;
			}
		}
	}

    /**
     * Requires a prior start(), because sensorManager is only assigned there.
     */
    public final void stop() {
    	sensorManager.unregisterListener(this.sensorListener);
    	this.context.unregisterReceiver(this.actionReceiver);
    }
}
