/*
 * Tapping any item in the reminders list brings MainActivity and then MessageActivity to the front
 * and closes the reminders screen. The tapped position and id are not used.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MessageRemindClickListener implements
android.widget.AdapterView.OnItemClickListener {
	private MsgReminds reminds;
	MessageRemindClickListener(MsgReminds messageReminds)
	{
		this.reminds = messageReminds;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(reminds, MessageActivity.class);
		Intent mainIntent = new Intent(reminds, MainActivity.class);
		// REORDER_TO_FRONT moves an existing instance forward instead of stacking a new one.
		// Starting the main screen first leaves the messages screen on top of it.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		reminds.startActivity(mainIntent);
		reminds.startActivity(intent);
		reminds.finish();

	}

}
