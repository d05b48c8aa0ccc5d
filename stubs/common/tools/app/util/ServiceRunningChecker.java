/*
 * Stand-in for the small utility library the app was built with: tells whether ServiceCore runs
 * (as ServiceKeeperThread checks ServiceProtection) and formats a message date.
 */
package common.tools.app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ServiceRunningChecker {
	private ServiceRunningChecker() {
	}

	public static boolean isRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals("com.fenvevik.surface.ServiceCore")) {
				return true;
			}
		}
		return false;
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
