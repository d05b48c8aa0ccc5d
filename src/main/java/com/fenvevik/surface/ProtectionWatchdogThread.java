/*
 * Background thread that, every two minutes and for the life of the process, uses
 * ServiceRunningChecker with the given ServiceProtection as context and starts ServiceCore
 * whenever it is not running.
 */
package com.fenvevik.surface;

import android.content.Intent;

import common.tools.app.util.ServiceRunningChecker;

/**
 * 本类用于看护核心服务不被停止
 *
 */
final class ProtectionWatchdogThread extends Thread {
	
	/**
	 * 服务类的引用
	 */
	private ServiceProtection service;
	
	/**
	 * 创建定时检查并重启的线程
	 * @param protection 守护服务
	 */
	ProtectionWatchdogThread(final ServiceProtection protection) {
		super();
		
		this.service = protection;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		super.run();
		
		// The loop has no exit, so once started the thread runs until the process ends.
		while (true) {
			if (!ServiceRunningChecker.isRunning(service)) {
				// 如果服务没有在运行，则启动服务
				Intent intent = new Intent(service, ServiceCore.class);
		    	service.startService(intent);
			}

			// 每两分钟检查一次定时服务是否在运行中
			try {
				// An interrupt only cuts the current two-minute sleep short; the exception is
				// printed and checking resumes at once.
				sleep(120000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
