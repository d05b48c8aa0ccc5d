/*
 * Handles the prompt's update button: closes the prompt, then shows the progress dialog, which
 * also starts the download thread.
 */
package com.fenvevik.database;

import android.content.DialogInterface;

final class UpdateClickListener implements DialogInterface.OnClickListener {
	private UpdateManager manager;

	UpdateClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// 显示下载对话框
		manager.showProgressDialog();
	}
}
