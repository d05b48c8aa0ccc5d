/*
 * Updates the main screen from two broadcasts. The sport-info action writes a formatted duration
 * into the walking, running or idle view and shows that activity's name. The renew action reloads
 * the displayed name, today's weather, the message icon and the emergency phone from settings.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

final class MainReceiver extends BroadcastReceiver{
	private MainActivity activity;
	MainReceiver(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.fenvevik.sportinfo"))
		{
			// A missing type gives -1, which matches no case, so no view changes.
			int type = intent.getIntExtra("type", -1);
			switch (type)
			{
			case 1:
				//walking
				activity.walkingTimeView.setText(MainActivity.formatDuration(intent.getLongExtra("time", 0l)));
				activity.sportTypeView.setText(activity.getText(R.string.walking));
				break;
			case 2:
				//running
				activity.runningTimeView.setText(MainActivity.formatDuration(intent.getLongExtra("time", 0l)));
				activity.sportTypeView.setText(activity.getText(R.string.running));
				break;
			case 3:
				//idle
				activity.idleTimeView.setText(MainActivity.formatDuration(intent.getLongExtra("time", 0l)));
				activity.sportTypeView.setText(activity.getText(R.string.idle));
				break;
			}
		}
		if (intent.getAction().equals("com.fenvevik.main.ui.renew"))
		{
			// A non-empty nick name wins. Otherwise the user name is shown if it is not null, and
			// if neither exists the view keeps its old text.
			if (activity.settings.getString("nick_name", null) != null && activity.settings.getString("nick_name", null).length() > 0)
			{
				activity.userIdView.setText(activity.settings.getString("nick_name", null));
			}else if (activity.settings.getUserName() != null)
			{
				activity.userIdView.setText(activity.settings.getUserName());
			}
			Map<String, String> hash = activity.settings.getTodayWeatherMap();

			if (hash != null)
			{

				// Example: weather "Sunny", dayTemp "25" and nightTemp "18" give "Sunny 25℃ ~18℃
				// ".
				activity.weatherView.setText(hash.get("weather") + " " + hash.get("dayTemp") +"℃ ~" + hash.get("nightTemp") + "℃ ");
			}
			// The new_message flag defaults to false and selects the highlighted icon when true.
			if (activity.settings.getBoolean("new_message", false))
			{
				activity.messageImage.setImageResource(R.drawable.new_message_btn);
			}else{
				activity.messageImage.setImageResource(R.drawable.message_btn);
			}
			activity.emergencyPhoneView.setText(activity.settings.getEmergencyTel());
		}
	}

}
