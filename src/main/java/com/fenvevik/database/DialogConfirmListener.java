/*
 * Click listener that ignores which dialog button was pressed and only sets the cancelled flag on
 * the UpdateManager handed to its constructor, where that manager can read it.
 */
package com.fenvevik.database;

import android.content.DialogInterface;

/**
 * 对话框点击监听类
 */
final class DialogConfirmListener implements DialogInterface.OnClickListener {

    private UpdateManager mUpdateManager;

    DialogConfirmListener(UpdateManager manager) {
        mUpdateManager = manager;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Writing the flag is the whole reaction; the dialog is not dismissed or otherwise touched
        // here.
        mUpdateManager.cancelled = true;
    }

}
