/*
 * Receives the service's broadcast actions and routes each one to its work: restarting the
 * companion process, logging out, opening screens, sending emergency SMS and SOS alerts,
 * forwarding outgoing requests to the worker, and handling server responses. Each action is tested
 * in its own if block against a distinct string, so one intent runs at most one block. Screens
 * report themselves open or closed through the isAlive and isClose actions, which set flags in the
 * service's shared activeScreens array. The response handling reads those flags to decide whether
 * to rebroadcast messages or refresh notices.
 */
package com.fenvevik.surface;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.fenvevik.database.MessageDbHelper;
import com.fenvevik.database.SmsSender;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.LogoutResponse;
import com.fenvevik.model.PositionReport;
import com.fenvevik.model.SosAlert;
import com.fenvevik.model.SystemMessage;
import com.fenvevik.model.UserInfo;
import com.fenvevik.model.UserMessage;

import java.util.List;

/**
 * 注册接收各个Activity的action，分派处理
 * 
 */
final class ServiceReceiver extends BroadcastReceiver {

	/**
	 * Owning service: its preferences, fall monitor, activeScreens flags and broadcast and start
	 * methods are used by the branches below.
	 */
	private ServiceCore service;

	ServiceReceiver(ServiceCore service) {
		this.service = service;
	}

	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// 拉起B进程
		if (intent.getAction().equals("com.weif.interprocess.CHILDREN_SERVICE_CLOESD")) {
			// Answers the close notice by broadcasting a wake-up action for the other process to
			// pick up.
			Intent intent2 = new Intent();
			intent2.setAction("com.wefi.interprocess.FORCHILD_WAKEUP");
			service.sendBroadcast(intent2);
		}

		// 退出登录
		if (intent.getAction().equals("com.fenvevik.logout.activity")) {
			service.logout();
		}
		
		if (intent.getAction().equals("com.fenvevik.service.service_b_isclose")) {
			/*  接收到B进程关闭的消息后直接启动B进程 */
			Intent intent2 = new Intent(service, ServiceProtection.class);
			// Restarts ServiceProtection directly rather than by broadcast; starting a service
			// that is already running only delivers another start command to it.
			service.startService(intent2);
		}
		
		
		if (intent.getAction().equals("com.fenvevik.show.EMERGENCY_VETERINARY_ACTIVITY")) {
			// 点击进入紧急求助画面
			Intent i = new Intent(service,
					EmergencyVeterinaryActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// NEW_TASK is needed because the activity is started from a service context, which has
			// no task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(i);
		}

		if (intent.getAction().equals("com.fenvevik.emergencyphone")) {
			// 手动求助紧急呼叫
			String phoneNo = service.preferences.getEmergencyTel();
			// Without a fall monitor the address stays null.
			String address = service.falldownMonitor == null ? null : service.falldownMonitor.getAddress();

			String s = "安宁生活用户主动求助，位置：" + address;
			// The SMS is sent before the login check, so it goes out even when no session exists;
			// only the server alert needs a session.
			SmsSender.sendSms(phoneNo, s);
			// Both the session id and the fall monitor are needed, since the alert's coordinates
			// and address come from the monitor.
			if (ServiceCore.getSessionId() == null
					|| service.falldownMonitor == null) {
				CharSequence error = service.getText(
						R.string.response_error_no_login);
				Toast.makeText(service, error, Toast.LENGTH_SHORT).show();
			} else {
				ServiceCore.dispatch(new SosAlert(ServiceCore.getSessionId(),
						System.currentTimeMillis(),
						service.falldownMonitor.getLatitude(),
						service.falldownMonitor.getLongitude(),
						service.falldownMonitor.getAddress(), 11));
			}
		}

		if (intent.getAction().equals("com.fenvevik.emergencysms")) {
			// 手动发送紧急短信
			SmsSender smsSender = new SmsSender(service);
			smsSender.sendEmergencyMessage();
		}

		if (intent.getAction().equals("com.fenvevik.user.fall")) {
			// 用户跌倒，启动警告画面
			Intent i = new Intent(service, FalldownWarning.class);
			// Passes the fall time, address and coordinates under the keys time, address, la and
			// lo for FalldownWarning to read.
			i.putExtra("time", service.falldownMonitor.getTime().toString());
			i.putExtra("address", service.falldownMonitor.getAddress());
			i.putExtra("la", service.falldownMonitor.getLatitude());
			i.putExtra("lo", service.falldownMonitor.getLongitude());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(i);
		}

		// 转发网络请求数据
		if (intent.getAction().equals("com.fenvevik.sendHttpsBeans")) {
			Object obj = intent.getExtras().get("bean");
			if (obj instanceof ApiResponse) {
				ApiResponse request = (ApiResponse) obj;
				// Type 21 passes while logged out because it carries the login itself; any other
				// request is dropped without notice until login state is set.
				if (service.preferences.isLoginState() || request.getType() == 21) { // 已经登录，或者请求中包括了登录信息（即正在登录）
					ServiceCore.worker.dispatch(request);
				}
			}
		}

		// 转发网络响应数据
		if (intent.getAction().equals("com.fenvevik.response")) {
			// The instanceof test below both filters out other types and excludes a null extra.
			Object obj = intent.getSerializableExtra("bean");
			
			if (obj instanceof ApiResponse) {
				ApiResponse response = (ApiResponse) obj;
				
				if (response != null) {
					// Only types 2, 21, 5 and 6 are handled; any other response type is ignored.
					switch (response.getType()) {
						case 2://定位
							PositionReport positionReport = null;
							try {
								// If a type-2 response is not a PositionReport, the failed cast is
								// caught and logged, and positionReport stays null so the block is
								// skipped.
								positionReport = (PositionReport) response;
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							if (positionReport != null) {
								List<com.fenvevik.model.Message2> messages = positionReport.getMessages();
								// An empty list opens nothing; otherwise one writable database,
								// one PendingIntent and the notification manager are shared by
								// every message in the batch.
								if (messages.size()>0) {
									MessageDbHelper dbHelper = new MessageDbHelper(service);
									SQLiteDatabase dbW = dbHelper.getWritableDatabase();
	
									Intent startACT = new Intent(service,
											MessageActivity.class);
									startACT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
									// Request code 0 with FLAG_UPDATE_CURRENT reuses one
									// PendingIntent for MessageActivity across calls.
									PendingIntent contentIntent = PendingIntent.getActivity(service, 0, startACT,
											PendingIntent.FLAG_UPDATE_CURRENT);
	
									NotificationManager notificationManager = (NotificationManager) service
											.getSystemService(Context.NOTIFICATION_SERVICE);
									
								    for (com.fenvevik.model.Message2 message : messages) {
								    	switch (message.getType()) {
										case 1: //系统消息
											service.preferences.setNewMessage(true);
											SystemMessage sysMsg = (SystemMessage)message;
											
											ContentValues mapValues = new ContentValues();
									    	mapValues.put("type", 1);
									    	mapValues.put("content", sysMsg.getContent());
									    	mapValues.put("date", sysMsg.getDate());
									    	// The column name is back-quoted because from is an
									    	// SQL keyword.
									    	mapValues.put("`from`", sysMsg.getFrom());
									    	mapValues.put("uname", sysMsg.getUserName());
									    	dbW.insert(MessageDbHelper.TABLE_NAME, null, mapValues);
									    	
									    	// Index 4 is the message screen's flag; the live
									    	// broadcast goes out only while that screen reports
									    	// itself open, but the row is stored either way.
									    	if(service.activeScreens[4]){
												Intent intent2 = new Intent();
												intent2.setAction("com.fenvevik.message.system");
												intent2.putExtra("content", sysMsg);
												service.sendBroadcast(intent2);
											}
											
											Notification.Builder mBuilder = new Notification.Builder(
													service);
											mBuilder.setContentTitle("乐龄宝系统提示")
											.setContentText(sysMsg.getContent())
											.setContentIntent(contentIntent)
											.setTicker("乐龄宝系统提示:"+sysMsg.getContent())
											.setWhen(System.currentTimeMillis())
											.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(
													Notification.DEFAULT_VIBRATE).setSmallIcon(
													R.drawable.ic_launcher);
											
											// Every message uses notification id 0, so each notify
											// replaces the previous one: a batch of three messages
											// leaves only the third visible.
											notificationManager.notify(0, mBuilder.build());
											break;
										case 2: //用户消息
											service.preferences.setNewMessage(true);
											UserMessage uMsg = (UserMessage)message;
											
											ContentValues mapValues2 = new ContentValues();
											mapValues2.put("type", 2);
											mapValues2.put("content", uMsg.getContent());
											mapValues2.put("date", uMsg.getDate());
											mapValues2.put("`from`", uMsg.getFrom());
											mapValues2.put("uname", uMsg.getUserName());
									    	dbW.insert(MessageDbHelper.TABLE_NAME, null, mapValues2);
											
											if(service.activeScreens[4]){
												Intent intent2 = new Intent();
												intent2.setAction("com.fenvevik.message.user");
												intent2.putExtra("content", uMsg);
												service.sendBroadcast(intent2);
											}
											
											Notification.Builder mBuilder2 = new Notification.Builder(
													service);
											// Unlike system messages, user messages are titled
											// with the sender's user name and also request a
											// full-screen intent.
											mBuilder2.setContentTitle(uMsg.getUserName())
											.setContentText(uMsg.getContent())
											.setContentIntent(contentIntent)
											.setFullScreenIntent(contentIntent, true)
											.setTicker(uMsg.getUserName()+":"+uMsg.getContent())
											.setWhen(System.currentTimeMillis())
											.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(
													Notification.DEFAULT_VIBRATE).setSmallIcon(
														R.drawable.ic_launcher);
	
											
											notificationManager.notify(0, mBuilder2.build());
											break;
										case 5: //退出指令
											// With a stored session id, a UserInfo request for it
											// is sent to the worker; without one, a client still
											// marked logged in is reset locally.
											String sid = service.preferences.getSid();
											if(sid!=null){
												UserInfo bean = new UserInfo(sid);
										    	ServiceCore.worker.dispatch(bean);
											}else{
												if(service.preferences.isLoginState()){
													// Clears login state first, then broadcasts the
													// logout action and opens Login in a new task.
													service.preferences.setLoginState(false);
													
													Intent logoutIntent = new Intent();
												  	logoutIntent.setAction("com.fenvevik.logout.activity");
												  	service.sendBroadcast(logoutIntent);
												  	Intent intent2 = new Intent(service,Login.class);
												  	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												  	service.startActivity(intent2);
												}
											}
											break;
										}
								    }
								    // Closed after the loop so all inserts in the batch share one
								    // connection.
								    dbW.close();
								}
	
							}
							break;

						case 21:
							Intent loginIntent = new Intent();
							loginIntent.setAction("com.fenvevik.login");
							// The whole login response is forwarded as the content extra for the
							// login screen to handle.
							loginIntent.putExtra("content", response);
							service.sendBroadcast(loginIntent);
							break;

						case 5:
							LogoutResponse responseLogOutBean = null;
							try {
								responseLogOutBean = (LogoutResponse) response;
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (responseLogOutBean != null) {
								switch (responseLogOutBean.getResultCode()) {
								case 0:
									break;
								default:
									break;
								}
							}
							break;

						case 6:
							UserInfo userInfo = null;
							try {
								userInfo = (UserInfo) response;
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (userInfo != null) {
								// Copies each profile field into preferences, including the
								// emergency phone that the emergencyphone action later reads.
								service.preferences.setAddress(userInfo.getAddress());
								service.preferences.setSex(userInfo.getSex());
								service.preferences.putString("nick_name", userInfo.getNick());
								service.preferences.setBirth(userInfo.getBirth());
								service.preferences.setAllergic(userInfo.getAllergic());
								service.preferences.setMedicalInfo(userInfo.getMedical());
								service.preferences.setHeight(userInfo.getHeight());
								service.preferences.setWeight(userInfo.getWeight());
								service.preferences.setBlood(userInfo.getBlood());
								service.preferences.setEmergencyTel(userInfo.getSosPhone());

								// 通知主页和紧急求助画面刷新
								if (service.activeScreens[0]) {
									// Only screens flagged active are told to refresh: index 0 for
									// the main screen, index 3 for the emergency screen.
									Intent intent2 = new Intent();
									intent2.setAction("com.fenvevik.main.ui.renew");
									service.sendBroadcast(intent2);
								}

								if (service.activeScreens[3]) {
									// EmergencyVeterinaryActivity
									Intent intent3 = new Intent();
									intent3.setAction("com.fenvevik.emergency.ui.renew");
									service.sendBroadcast(intent3);
								}

							}
							break;
					}
				}
			}
		}
			
		// 画面激活
		if (intent.getAction().equals("com.fenvevik.isAlive")) {
			// A missing type extra defaults to -1, which matches no case, so the flags stay
			// unchanged; only indices 0 to 4 are ever set.
			switch(intent.getIntExtra("type", -1)){
			 case 0: // 主界面的活动状态
				service.activeScreens[0] = true;
				break;
			 case 1:
				service.activeScreens[1] = true;
				break;
			 case 2:
				service.activeScreens[2] = true;
				break;
			 case 3:
				service.activeScreens[3] = true;
				 break;
			 case 4: //消息转发系统的活动状态
				service.activeScreens[4] = true;
				break;
			}

		}

		// 画面关闭
		if (intent.getAction().equals("com.fenvevik.isClose")) {
			// Mirrors the isAlive switch, clearing the same flag for the same type value.
			switch(intent.getIntExtra("type", -1)){
			case 0: // 主界面的活动状态
				service.activeScreens[0] = false;
				break;
			case 1:
				service.activeScreens[1] = false;
				break;
			case 2:
				service.activeScreens[2] = false;
				break;
			case 3:
				service.activeScreens[3] = false;
				break;
			case 4: //消息转发系统的活动状态
				service.activeScreens[4] = false;
				break;
			}
		}
	}
}
