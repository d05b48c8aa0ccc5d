/*
 * Finishes the activity it was built with on any broadcast it receives, without checking the
 * intent's action; the registration decides which broadcasts arrive.
 */
package com.fenvevik.surface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen on com.fenvevik.logout.activity.
 */
final class LogoutReceiver extends BroadcastReceiver {
	private Activity activity;

	LogoutReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
