/*
 * Maps three main-screen buttons to activities: message history, the emergency screen and
 * settings. Any other view id is ignored.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.view.View;

final class MainClickListener implements android.view.View.OnClickListener{

	private MainActivity activity;
	MainClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		switch (v.getId())
		{
		case R.id.main_message_history_btn:
			Intent intent = new Intent(activity, MessageActivity.class);
			activity.startActivity(intent);
			break;
		// The history_btn id opens EmergencyVeterinaryActivity, the same screen the emergency long
		// press opens.
		case R.id.history_btn:
			Intent i = new Intent(activity, EmergencyVeterinaryActivity.class);
			activity.startActivity(i);
			break;
		case R.id.setup_btn:
			Intent it = new Intent(activity, SetupActivity.class);
			activity.startActivity(it);
			break;
		}
	}

}
