/*
 * Handles long presses on the main screen. A long press on the emergency call button broadcasts a
 * help request, shows a toast and opens the emergency screen.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class EmergencyLongClickListener implements View.OnLongClickListener{
	private MainActivity activity;
	EmergencyLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final boolean onLongClick(View view) {
		switch (view.getId())
		{
		case R.id.emergency_call_btn:
			//发送主动求救信息
			Intent intent= new Intent();
			// This class only sends the broadcast and does not wait for any reply.
			intent.setAction("com.fenvevik.emergencyphone");
			activity.sendBroadcast(intent);
			Toast.makeText(activity, "已发出主动求救信息", Toast.LENGTH_SHORT).show();
			Intent it = new Intent(activity, EmergencyVeterinaryActivity.class);
			activity.startActivity(it);
			break;
		}
		// Returns true for every view id, so the long press counts as handled even when no case
		// matched.
		return true;
	}

}
