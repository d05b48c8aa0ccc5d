/*
 * Handles the dismiss button on the fall-down warning: it disarms the alert, cancels the countdown
 * timer and closes the screen.
 */
package com.fenvevik.surface;

import android.view.View;

final class FalldownClickListener implements View.OnClickListener {
	private FalldownWarning warning;
	FalldownClickListener(FalldownWarning base){
		warning = base;
	}
    @Override
    public final void onClick(View v) {
        // Cleared before anything else so that a countdown which has already fired, or its queued
        // message, sends nothing.
        warning.active = false;
        warning.timer.cancel();
        warning.finish();
    }
}
