/*
 * Appends incoming system and user messages to the message screen's list. Each message becomes a
 * map with time, content and name keys; then the adapter is notified and the list scrolls to the
 * last row.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvevik.model.SystemMessage;
import com.fenvevik.model.UserMessage;

import common.tools.app.util.ServiceRunningChecker;

import java.util.HashMap;
import java.util.Map;

final class MessageReceiver extends BroadcastReceiver {
	private MessageActivity activity;

	MessageReceiver(MessageActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.fenvevik.message.system"))
		{
			Object content = intent.getSerializableExtra("content");
			// A missing content extra ends the call, and content of another type is ignored.
			if (content == null) return;
			if (content instanceof SystemMessage)
			{
				SystemMessage message = (SystemMessage)content;
				// Both message types are flattened to the same three keys, so one list can show
				// them together.
				Map<String, String> map = new HashMap<String, String>();
				map.put("time", ServiceRunningChecker.formatDate(message.getDate()));
				map.put("content",message.getContent());
				map.put("name",message.getUserName());
				activity.messages.add(map);
				activity.adapter.notifyDataSetChanged();
				// Selecting count - 1 scrolls to the newest row; an empty list selects 0 instead
				// of -1.
				activity.listView.setSelection(activity.listView.getCount() == 0 ? 0 : activity.listView.getCount() - 1);
			}
		}
		if (intent.getAction().equals("com.fenvevik.message.user"))
		{
			Object content = intent.getSerializableExtra("content");
			if (content == null) return;
			if (content instanceof UserMessage)
			{
				UserMessage message = (UserMessage)content;
				Map<String, String> map = new HashMap<String, String>();
				// Same mapping as for system messages, with the date formatted by
				// ServiceRunningChecker.formatDate.
				map.put("time", ServiceRunningChecker.formatDate(message.getDate()));
				map.put("content",message.getContent());
				map.put("name",message.getUserName());
				activity.messages.add(map);
				activity.adapter.notifyDataSetChanged();
				activity.listView.setSelection(activity.listView.getCount() == 0 ? 0 : activity.listView.getCount() - 1);
			}
		}
	}

}
