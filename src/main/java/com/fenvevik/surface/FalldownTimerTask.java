/*
 * Runs on the Timer thread when the fall-down countdown ends. It stops the sound and vibration,
 * then posts message 1 through warning.handler so that the alert work runs off this thread.
 */
package com.fenvevik.surface;

import android.os.Message;

import java.util.TimerTask;

final class FalldownTimerTask extends TimerTask {
	private FalldownWarning warning;
    FalldownTimerTask(FalldownWarning base) {
		warning = base;
	}
	@Override
    public final void run() {
        if (warning.player.isPlaying()) {
            warning.player.stop();
        }
        warning.vibrator.cancel();
        // The active flag is checked both here and again in the handler, because a dismiss can
        // land between the two checks.
        if (warning.active) {
            Message message = warning.handler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        }
    }
}
