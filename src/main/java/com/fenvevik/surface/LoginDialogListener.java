/*
 * Dialog button listener that only dismisses the dialog; the Login passed in is not kept.
 */
package com.fenvevik.surface;

import android.content.DialogInterface;

final class LoginDialogListener implements DialogInterface.OnClickListener{

	LoginDialogListener(Login login)
	{}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
