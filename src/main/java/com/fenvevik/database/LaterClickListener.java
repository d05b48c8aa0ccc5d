/*
 * Dismisses the update prompt and does nothing else, so no download starts.
 */
package com.fenvevik.database;

import android.content.DialogInterface;

final class LaterClickListener implements DialogInterface.OnClickListener {
	LaterClickListener(UpdateManager manager) {
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
