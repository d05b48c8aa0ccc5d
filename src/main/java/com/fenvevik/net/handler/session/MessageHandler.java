/*
 * Handles position reports from the server: it updates the service state, stores each delivered
 * system or user message in the local message database, and alerts the user by broadcast,
 * status-bar notification and, for user messages, a popup activity. Result codes 4 and 5 log the
 * user out and open the Login screen as LoginErrorHandler does, and code 5 also clears the
 * session. The context must be a ServiceCore, since it is cast to one whenever a position report
 * arrives. handle returns 0 in every case.
 */
package com.fenvevik.net.handler.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.fenvevik.database.MessageDbHelper;
import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.Message2;
import com.fenvevik.model.PositionReport;
import com.fenvevik.model.SystemMessage;
import com.fenvevik.model.UserInfo;
import com.fenvevik.model.UserMessage;
import com.fenvevik.surface.Login;
import com.fenvevik.surface.MessageActivity;
import com.fenvevik.surface.MsgReminds;
import com.fenvevik.surface.R;
import com.fenvevik.surface.ServiceCore;

/**
 * 消息报告响应处理类。收到消息报告后处理。
 *
 */
public final class MessageHandler implements ResponseHandler {

	private UserSettings settings;
	private Context context;

	public MessageHandler() {
	}

	public MessageHandler(Context context, UserSettings preferences) {
		this.settings = preferences;
		this.context = context;
	}

	@Override
	public final int getType() {
		return 2;
	}

	/**
	 * 处理消息报告:保存消息和提醒用户
	 */
	@Override
	public final int handle(ApiResponse response) {
		// Responses of any other class are ignored, even when they carry a login error code.
		if (response != null && response instanceof PositionReport) {
			ServiceCore context = (ServiceCore) this.context;
			PositionReport report = (PositionReport) response;
			// A positive update value is copied into ServiceCore's state; a value of 2 also logs
			// out through the service.
			if (report.getUpdate() > 0) {
				ServiceCore.setState(report.getUpdate());
				if (report.getUpdate() == 2) {
					context.logout();
				}
			}
			switch (response.getResultCode()) {
			case 0:
				// One writable connection serves every insert for this report and is closed after
				// the loop.
				SQLiteDatabase db = new MessageDbHelper(context)
						.getWritableDatabase();
				Intent notificationIntent = new Intent(context,
						MessageActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so every
				// notification opens MessageActivity.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Each message is handled by its type: 1 is a system message, 2 a user message,
				// and 5 triggers a user-info request or a logout; other types are skipped.
				for (Message2 m : report.getMessages()) {
					switch (m.getType()) {
					case 1:
						// Marks that new messages exist before the row is stored.
						settings.setNewMessage(true);
						SystemMessage systemMessage = (SystemMessage) m;
						ContentValues v = new ContentValues();
						v.put("type", 1);
						v.put("content", systemMessage.getContent());
						v.put("date", systemMessage.getDate());
						// The from key keeps its backticks because from is an SQL keyword and the
						// table column was created quoted.
						v.put("`from`", systemMessage.getFrom());
						v.put("uname", systemMessage.getUserName());
						// Tags the row with the login id that is current when the message arrives.
						v.put("belongs", ServiceCore.getLoginId());
						db.insert(MessageDbHelper.TABLE_NAME, null, v);
						Intent broadIntent = new Intent();
						broadIntent.setAction("com.fenvevik.message.system");
						// The broadcast carries the whole message object, which putExtra accepts
						// only as a Serializable or Parcelable.
						broadIntent.putExtra("content", systemMessage);
						context.sendBroadcast(broadIntent);
						// 状态栏通知:
						Notification.Builder systemBuilder = new Notification.Builder(context);
						systemBuilder.setContentTitle("微笑天天系统提示")
								.setContentText(systemMessage.getContent())
								.setContentIntent(pendingIntent)
								.setTicker("微笑天天系统提示" + ":" + systemMessage.getContent())
								.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
								.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
								.setSmallIcon(R.drawable.ic_launcher);
						// Both message types post with id 0, so each new notification replaces the
						// previous one.
						mNotificationManager.notify(0, systemBuilder.build());
						break;
					case 2:
						settings.setNewMessage(true);
						UserMessage userMessage = (UserMessage) m;
						ContentValues v1 = new ContentValues();
						v1.put("type", 2);
						v1.put("content", userMessage.getContent());
						v1.put("date", userMessage.getDate());
						v1.put("`from`", userMessage.getFrom());
						v1.put("uname", userMessage.getUserName());
						v1.put("belongs", ServiceCore.getLoginId());
						db.insert(MessageDbHelper.TABLE_NAME, null, v1);
						Intent userIntent = new Intent();
						userIntent.setAction("com.fenvevik.message.user");
						userIntent.putExtra("content", userMessage);
						context.sendBroadcast(userIntent);
						// A separate popup activity shows the sender, text and time; NO_HISTORY
						// and EXCLUDE_FROM_RECENTS keep it out of the back stack and the
						// recent-apps list.
						Intent intent  = new Intent(context,MsgReminds.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("name", userMessage.getUserName());
						intent.putExtra("content", userMessage.getContent());
						intent.putExtra("time", userMessage.getDate());
						context.startActivity(intent);
						// 状态栏通知:
						Notification.Builder userBuilder = new Notification.Builder(context);
						userBuilder.setContentTitle(userMessage.getUserName())
								.setContentText(userMessage.getContent())
								.setContentIntent(pendingIntent)
								.setTicker(userMessage.getUserName() + ":"
										+ userMessage.getContent())
								.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
								.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
								.setSmallIcon(R.drawable.ic_launcher);
						mNotificationManager.notify(0, userBuilder.build());
						break;
					case 5:
						// With a stored sid the handler requests fresh user info; without one, a
						// user still marked as logged in is logged out and sent to Login.
						if (settings.getSid() != null) {
							ServiceCore.dispatch(new UserInfo(settings.getSid()));
						} else {
							if (settings.isLoginState()) {
								settings.setLoginState(false);
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.fenvevik.logout.activity");
								context.sendBroadcast(broadcastIntent);
								Intent toLogin = new Intent(context, Login.class);
								toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(toLogin);
							}
						}

						break;
					}
				}
				db.close();
				break;
			// Codes 4 and 5 repeat LoginErrorHandler's handling, except that here code 4 starts
			// Login without REORDER_TO_FRONT, so a new Login instance may be created.
			case 4:
				Toast.makeText(this.context,
						this.context.getText(R.string.response_error_no_login), Toast.LENGTH_SHORT)
						.show();
				if (settings == null) {
					settings = new UserSettings(this.context);
				}
				settings.setLoginState(false);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.fenvevik.logout.activity");
				this.context.sendBroadcast(broadcastIntent);
				Intent intent = new Intent(this.context, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
				break;
			case 5:
				Toast.makeText(
						this.context,
						this.context.getText(R.string.response_error_login_other_phone),
						Toast.LENGTH_SHORT).show();
				// Clears the static session and login ids and the stored sid so that no earlier
				// session remains stored.
				ServiceCore.setSessionId(null);
				ServiceCore.setLoginId(null);
				ServiceCore.setLoggedIn(false);
				if (settings == null) {
					settings = new UserSettings(this.context);
				}
				settings.putString("sid", null);
				settings.setLoginState(false);
				Intent loginIntent = new Intent(this.context, Login.class);
				
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(loginIntent);
				break;
			}

		}
		return 0;
	}
}
