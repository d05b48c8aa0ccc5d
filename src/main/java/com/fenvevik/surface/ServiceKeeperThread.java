/*
 * Endless background thread owned by ServiceCore that every two minutes looks up running services,
 * starts ServiceProtection when it is not among them, and sends the FORCHILD_WAKEUP broadcast.
 * Together with the thread that ServiceProtection runs, each service restarts the other if it
 * stops.
 */
package com.fenvevik.surface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 本类用于看护守护服务不被停止，并定时发送跨进程唤醒广播
 *
 */
final class ServiceKeeperThread extends Thread {
	
	/**
	 * 核心服务的引用
	 */
	private ServiceCore service;
	
	/**
	 * 创建定时检查并重启的线程
	 * @param service 核心服务
	 */
	ServiceKeeperThread(final ServiceCore service) {
		super();
		
		this.service = service;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		super.run();
		
		while (true) {
			// 检查看守服务是否在正常运行。如果运行中止，那么重启看守服务
	        ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the first 100 running services are returned, so ServiceProtection is found only
	        // if it is among them.
	        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
	        boolean isServiceRunning = false;
			for (int i = 0; i < serviceList.size(); i++) {
				// 如果看守服务存在，则终止服务的检索
				if (serviceList.get(i).service.getClassName().equals("com.fenvevik.surface.ServiceProtection")) {
					isServiceRunning = true;
					break;
				}
			}
			if (!isServiceRunning) {
				// 如果服务没有在运行，则启动服务
				Intent intent = new Intent(service, ServiceProtection.class);
		    	service.startService(intent);
			}

			// The wakeup broadcast is sent every cycle, whether or not a restart was needed.
			Intent intent = new Intent();
			intent.setAction("com.wefi.interprocess.FORCHILD_WAKEUP");
        	service.sendBroadcast(intent);
			// 每两分钟检查一次定时服务是否在运行中
			try {
				// An interrupt only ends the current sleep; the loop goes on.
				sleep(120000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
