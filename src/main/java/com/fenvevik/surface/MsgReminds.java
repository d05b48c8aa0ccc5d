/*
 * Shows incoming message reminders as a growing list. The launch intent adds the first row, and
 * each later intent delivered to this instance adds one more. Both paths read the same extras:
 * name, time and content. Tapping a row goes to MessageRemindClickListener.
 */
package com.fenvevik.surface;

import common.tools.app.util.ServiceRunningChecker;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgReminds extends BaseActivity{
	private MsgListView listView;
	private SimpleAdapter adapter;
	
	private List messages = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		listView = (MsgListView) findViewById(R.id.list);

		listView.setMaxHeight(200);
		adapter = new SimpleAdapter(this, messages,
				R.layout.activity_msg_reminds_list, new String[] { "name",
						"time", "content" }, new int[] {
						R.id.message_list_name_text,
						R.id.message_list_time_text,
						R.id.message_list_content_text });
		listView.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listView.setAdapter(adapter);
		// The listener receives this activity so that it can act on the screen when a row is
		// tapped.
		listView.setOnItemClickListener(new MessageRemindClickListener(this));
		
		Intent intent = getIntent();
		Map map = new HashMap<String, String>();
		map.put("name", intent.getStringExtra("name"));
		long time = intent.getLongExtra("time", 0);
		// A missing time extra reads as 0 and shows an empty time instead of a formatted date.
		map.put("time", ((time == 0) ? "" : ServiceRunningChecker.formatDate(time)));
		map.put("content", intent.getStringExtra("content"));
		// Rows build up for the life of the activity. Nothing shown here clears them.
		messages.add(map);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Map map = new HashMap<String, String>();
		map.put("name", intent.getStringExtra("name"));
		long time = intent.getLongExtra("time", 0);
		map.put("time", ((time == 0) ? "" : ServiceRunningChecker.formatDate(time)));
		map.put("content", intent.getStringExtra("content"));
		messages.add(map);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
