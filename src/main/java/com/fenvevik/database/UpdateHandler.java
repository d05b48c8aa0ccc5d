package com.fenvevik.database;

import android.os.Handler;
import android.os.Message;

/**
 * Applies download messages on the handler's thread: 1 shows progress, 2 installs, and 3 closes
 * the dialog after a failure. Returning false lets the Handler run its own handleMessage too.
 */
final class UpdateHandler implements Handler.Callback {
	private UpdateManager manager;
	UpdateHandler(UpdateManager manager) {
		this.manager = manager;
	}
	public final boolean handleMessage(Message message) {
		switch(message.what) {
		case 1: manager.progressDialog.setProgress(manager.progress); break;
		case 2: manager.installApk(); break;
		case 3: manager.progressDialog.dismiss(); break;
		}
		return false;
	}
}
