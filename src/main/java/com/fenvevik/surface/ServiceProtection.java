/*
 * Pairs with ServiceCore through two broadcast actions. While it lives, it starts ServiceCore
 * again on the core-closed action; when it is destroyed, it unregisters and sends its own closed
 * action. START_STICKY asks the system to recreate it after it is killed.
 */
package com.fenvevik.surface;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 守护服务：运行看守线程，核心服务关闭时重启它，自身关闭时通知核心服务
 */
public class ServiceProtection extends Service {

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startService(new Intent(ServiceProtection.this, ServiceCore.class));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(closeReceiver, new IntentFilter("com.fenvevik.service.service_a_isclose"));
		// A new watchdog thread is started on each create.
		new ProtectionWatchdogThread(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		sendBroadcast(new Intent("com.fenvevik.service.service_b_isclose"));
	}
}
