/*
 * On each timer tick, asks the shared service's sensor collector to start collecting.
 */
package com.fenvevik.surface;

import java.util.TimerTask;

/**
 * 心跳线程
 * 
 */
final class HeartbeatTask extends TimerTask {

	private ServiceCore service;
	
	HeartbeatTask(ServiceCore service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		service.sensorCollector.startCollecting();
	}
}
