/*
 * Marks the manager's download as cancelled when its progress dialog is dismissed, which ends the
 * DownloadTask read loop after the current chunk.
 */
package com.fenvevik.database;

import android.content.DialogInterface;

final class DismissListener
	implements DialogInterface.OnDismissListener {
    private UpdateManager manager;
    DismissListener(UpdateManager manager) {
    	this.manager = manager;
    }

	public final void onDismiss(DialogInterface dialog) {
		manager.cancelled = true;
	}
}
