/*
 * Any broadcast this receiver gets starts ServiceCore if it is not already running.
 */
package com.fenvevik.surface;

import common.tools.app.util.ServiceRunningChecker;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ServiceRunningChecker.isRunning(context)) {
			Intent serviceintent = new Intent(context, ServiceCore.class);
			context.startService(serviceintent);
		}
	}
}
