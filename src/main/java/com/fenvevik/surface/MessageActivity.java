/*
 * Shows the stored messages of the logged-in user as a list. It reloads the list from the database
 * each time the screen comes to the front. While resumed, it listens for the system and user
 * message broadcasts. It tells ServiceCore about its own foreground state with isAlive and isClose
 * broadcasts of type 4, and it closes on the logout broadcast.
 */
package com.fenvevik.surface;

import common.tools.app.util.ServiceRunningChecker;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvevik.database.MessageDbHelper;
import com.fenvevik.database.MessageStore;
import com.fenvevik.database.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity{
	
	private MessageStore messageDatabase;
	private UserSettings preferences;
	/**
	 * The adapter's backing list. Rows are maps keyed "name", "time" and "content", matching the
	 * adapter's from-keys, and it must be changed in place for notifyDataSetChanged to show the
	 * changes.
	 */
	protected List messages = new ArrayList();
	protected ListView listView;
	protected SimpleAdapter adapter;
	
	private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	
	private BroadcastReceiver systemReceiver = new MessageReceiver(this);
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
 
        messageDatabase = new MessageStore(this);
		listView = (ListView) findViewById(R.id.message_activity_list);
		adapter = new SimpleAdapter(this, messages,
				R.layout.message_list_content, new String[] { "name", "time",
						"content" }, new int[] { R.id.message_list_name_text,
						R.id.message_list_time_text,
						R.id.message_list_content_text });
		listView.setAdapter(adapter);
		
		preferences = new UserSettings(this);
		
		// Paired with the unregister in onDestroy. It stays active while the screen is in the
		// background.
		registerReceiver(logoutReceiver, new IntentFilter("com.fenvevik.logout.activity"));
    }
    
    private List loadMessages(){
		// The belongs column is matched against the login id. Rows stored with the password after
		// the login id are given the login id alone first.
		SQLiteDatabase db = new MessageDbHelper(this).getWritableDatabase();
		// A separate helper opens a writable connection for this rewrite and closes it before the
		// read, which goes through MessageStore.
		ContentValues owner = new ContentValues();
		owner.put("belongs", ServiceCore.getLoginId());
		db.update(MessageDbHelper.TABLE_NAME, owner, "belongs = ?", new String[] { ServiceCore.getLoginId()
				+ preferences.getString("password", null) });
		db.close();
		// Only rows whose belongs column equals the current login id are read.
		Cursor cursor = messageDatabase.query(null, "belongs = ?",
				new String[] { String.valueOf(ServiceCore.getLoginId()) });
		while (cursor.moveToNext()) {
			Map map = new HashMap<String, String>();
			// The date column holds a millisecond time, which is turned into display text here.
			map.put("time",
					ServiceRunningChecker.formatDate(cursor.getLong(cursor.getColumnIndex("date"))));
			map.put("content", cursor.getString(cursor.getColumnIndex("content")));
			map.put("name", cursor.getString(cursor.getColumnIndex("uname")));
			messages.add(map);
		}
		cursor.close();
		// Rows are appended to the shared list rather than to a new one, so the caller must clear
		// it first. The return value is not used.
		return messages;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted under id 0 when the screen goes away.
		notificationManager.cancel(0);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isClose");
		intent.putExtra("type", 4);
		// ServiceCore's event receiver listens for this isClose action.
		sendBroadcast(intent);
        // One unregister removes the receiver for both actions it was registered with in onResume.
        unregisterReceiver(systemReceiver);
	}
	@Override
	protected void onResume(){
		super.onResume();
		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isAlive");
		intent.putExtra("type", 4);
		sendBroadcast(intent);
        // Opening the screen clears the new-message flag in the settings.
        preferences.setNewMessage(false);
		// The same receiver is registered for two actions, and the register and unregister calls
		// are paired across onResume and onPause.
		registerReceiver(systemReceiver, new IntentFilter("com.fenvevik.message.system"));
		registerReceiver(systemReceiver, new IntentFilter("com.fenvevik.message.user"));
		// Clearing the list first keeps rows from being doubled on each resume.
		messages.clear();
		loadMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, for example position 11 when there are 12 rows. An empty list
		// keeps position 0 instead of -1.
		listView.setSelection(listView.getCount() == 0 ? 0 : listView.getCount() - 1);
	}
}
