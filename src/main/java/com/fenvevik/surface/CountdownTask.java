/*
 * Runs on a Timer thread and posts countdown messages to the login screen's update handler, which
 * applies them to the button.
 */
package com.fenvevik.surface;

import android.os.Message;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	private Login login;
	CountdownTask(Login login)
	{
		this.login = login;
	}
	@Override
	public void run() {
		// Sends what=1 with arg1 from 60 down to 0, one per second: 61 messages over about 61
		// seconds.
		for (int i = 60; i >= 0; i--)
		{
			Message msg = login.updateHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = i;
			msg.sendToTarget();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The final what=0, arg1=1 message tells the handler to re-enable the button.
		Message msg = login.updateHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = 1;
		msg.sendToTarget();
	}
}
