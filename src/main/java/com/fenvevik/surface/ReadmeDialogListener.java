/*
 * Dismisses the readme dialog when its button is pressed; which button was pressed is not checked.
 */
package com.fenvevik.surface;

import android.content.DialogInterface;

final class ReadmeDialogListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
