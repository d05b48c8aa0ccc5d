/*
 * Runs once when the collector's timer fires and sends the collected samples with the current
 * session id, but only when a session id exists and login is active.
 */
package com.fenvevik.database;

import com.fenvevik.model.SensorData;
import com.fenvevik.surface.ServiceCore;

import java.util.TimerTask;

final class SampleUploadTask
	extends TimerTask {

	private SensorCollector collector;
	SampleUploadTask(SensorCollector collector) {
		super();
		this.collector = collector;
	}

	public final void run() {
		if(ServiceCore.getSessionId() != null && ServiceCore.isLoggedIn())
		ServiceCore.dispatch(new SensorData(
				ServiceCore.getSessionId(),
				this.collector.samples
		));
	}
}
