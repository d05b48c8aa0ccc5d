/*
 * Receives the detector's broadcast actions. For the fall option change, it copies the "content"
 * extra (true when absent) into the detector's fallEnabled flag, which gates the fall branch of
 * the accelerometer listener.
 */
package com.fenvevik.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionReceiver extends BroadcastReceiver {
	private MotionDetector detector;

	ActionReceiver(MotionDetector detector) {
		super();
		this.detector = detector;
	}
	public final void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("SportDetection")) {
		} else if(intent.getAction().equals("FallDetection")) {
		} else if(intent.getAction().equals(
				"com.fenvevik.option.FALL_DOWN_CHANGED"
		)) {
			this.detector.fallEnabled = intent.getBooleanExtra(
					"content", true
			);
		}
	}
}
