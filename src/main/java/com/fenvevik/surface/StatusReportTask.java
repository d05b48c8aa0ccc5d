/*
 * While logged in, builds an activity report from MotionDetector's accumulated times and
 * broadcasts it as an outgoing request bean for the service's receiver to forward.
 */
package com.fenvevik.surface;

import android.content.Intent;

import com.fenvevik.database.MotionDetector;
import com.fenvevik.model.ActivityReport;

import java.util.TimerTask;

/**
 * 状态上报线程
 * 
 */
final class StatusReportTask extends TimerTask {

	private ServiceCore service;
	
	StatusReportTask(ServiceCore service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		if (service.preferences.isLoginState()) {// 登录状态下请求
			String sessionId = service.preferences.getSid();
			
			// The last value is a weighted sum truncated to int: run 100000 and walk 200000 give
			// 18.19 + 14.16 = 32.35, stored as 32.
			ActivityReport bean = new ActivityReport(sessionId,
					System.currentTimeMillis(), 
					MotionDetector.getRunTime()/1000, 
					MotionDetector.getWalkTime()/1000, 
					MotionDetector.getStandTime()/1000,
					0L,
					(int)(MotionDetector.getRunTime() * 0.0001819 + MotionDetector.getWalkTime() * 0.0000708));
			Intent intent = new Intent();
			intent.setAction("com.fenvevik.sendHttpsBeans");
			intent.putExtra("bean", bean);
			service.sendBroadcast(intent);
		}
	}
}
