/*
 * Home screen that shows the user name, today's weather, the emergency phone and today's walking,
 * running and idle times, and has buttons for emergency call, history, setup and messages. Clicks
 * go to MainClickListener, a long press on the emergency button goes to
 * EmergencyLongClickListener, and both receive this activity so they can use its package-visible
 * views and settings. While in the foreground it registers MainReceiver for live sport and refresh
 * broadcasts and reads the current durations from ServiceCore; on pause it unregisters that
 * receiver and broadcasts that the screen closed. A logout receiver lives from onCreate to
 * onDestroy, and a daily version check is sent when ServiceCore's state is 1.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevik.model.VersionResponse;
import com.fenvevik.database.UserSettings;

import java.util.Calendar;
import java.util.Map;

import common.tools.app.util.ServiceRunningChecker;

/**
 * 主界面类，在屏幕上显示用户名称、天气信息及运动时长等
 *
 */
public class MainActivity extends BaseActivity {
	
	/**
	 * 用户设置参数类的引用
	 */
	UserSettings settings;
	
	/**
	 * 用户名，步行时长，跑步时长，静止时长，最近运动，天气内容和紧急联系电话显示控件的引用
	 */
	TextView userIdView;
	TextView walkingTimeView;
	TextView runningTimeView;
	TextView idleTimeView;
	TextView sportTypeView;
	TextView weatherView;
	TextView emergencyPhoneView;
	
	/**
	 * 紧急呼叫，活动记录，基础设置和消息记录按钮控件的引用
	 */
	private LinearLayout emergencyCallButton;
	private LinearLayout historyButton;
	private LinearLayout setupButton;
	private LinearLayout messageHistoryButton;
	
	ImageView messageImage;
	
	private Handler handler;
	
	/**
	 * 接收注销广播的Receiver
	 */
	private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	
	/**
	 * 实时获取运动信息的Receiver
	 */
	private BroadcastReceiver sportReceiver = new MainReceiver(this);
	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new MainClickListener(this);
	
	/**
	 * 紧急呼叫按钮的长按事件监听器
	 */
	private View.OnLongClickListener longClickListener = new EmergencyLongClickListener(this);
	
	/**
	 * 回调函数接口，用来处理到达的消息
	 */
	private Handler.Callback callback = new MainResultHandler(this);
	  
	/**
	 * 格式化运动时长的函数
	 * @param duration 运动时长的数值（毫秒）
	 * @return 格式化的运动时长String，格式为：HH:mm:ss
	 */
	public static String formatDuration(final long duration) {
	    // Dividing by 1000 turns milliseconds into whole seconds (the variable name says
	    // millisecond, but it holds seconds); the fraction is dropped.
	    long millisecond = duration / 1000;
	    long second = millisecond % 60;
	    long minute = millisecond / 60 % 60;
	    // Hours wrap at 24, e.g. 90000000 ms is 25 h and formats as "01:00:00".
	    long hour = millisecond / 3600 % 24;
	 
	    StringBuffer result = new StringBuffer();
	 
	    // Each part below 10 gets a leading zero, e.g. 3725000 ms gives 3725 s, so hour 1, minute
	    // 2, second 5, and the result is "01:02:05".
	    if (hour < 10) {
	        result.append("0");
	        result.append(hour);
	    } else  {
	        result.append(hour);
	    }
	    if (minute < 10) {
	       result.append(":0");
	       result.append(minute);
	    } else {
	        result.append(":");
	        result.append(minute);
	    }
	    if (second < 10) {
	        result.append(":0");
	        result.append(second);
	    } else {
	        result.append(":");
	        result.append(second);
	    }
	    return result.toString();
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		settings = new UserSettings(this);
		
		// Messages sent to this handler, such as the version-check reply, are handled by
		// MainResultHandler on the UI thread.
		handler = new Handler(callback);
			
		// 获取用户ID、天气内容、步行时长、跑步时长、静止时长、最近运动和紧急呼叫电话
		// 显示控件的实例，以供更新显示内容
		userIdView = (TextView) findViewById(R.id.user_id);
		weatherView = (TextView) findViewById(R.id.weather_content);
		walkingTimeView = (TextView) findViewById(R.id.walking_time);
		runningTimeView = (TextView) findViewById(R.id.running_time);
		idleTimeView = (TextView) findViewById(R.id.idle_time);
		sportTypeView = (TextView) findViewById(R.id.sport_type);
		emergencyPhoneView = (TextView) findViewById(R.id.display_emergency_call_content_phone);
		
		// 获取紧急呼叫、活动记录、应用设置和消息记录按钮实例，以供添加按下事件
		emergencyCallButton = (LinearLayout) findViewById(R.id.emergency_call_btn);
		historyButton = (LinearLayout) findViewById(R.id.history_btn);
		setupButton = (LinearLayout) findViewById(R.id.setup_btn);
		messageHistoryButton = (LinearLayout) findViewById(R.id.main_message_history_btn);
		messageImage = (ImageView) findViewById(R.id.main_message_image);
		
		emergencyCallButton.setOnClickListener(clickListener);
		historyButton.setOnClickListener(clickListener);
		setupButton.setOnClickListener(clickListener);
		messageHistoryButton.setOnClickListener(clickListener);
		
		// Only the emergency button gets a long-press listener in addition to the shared click
		// listener.
		emergencyCallButton.setOnLongClickListener(longClickListener);
		
		// 显示应用相关信息
		emergencyPhoneView.setText(settings.getEmergencyTel());
	
		// 启动服务
		if (!ServiceRunningChecker.isRunning(this)) {
			Intent intent = new Intent(this, ServiceCore.class);
	    	startService(intent);
		}
		
		// Pairs with the unregister in onDestroy; the sport receiver is handled separately in
		// onPause/onResume.
		registerReceiver(logoutReceiver,
				new IntentFilter("com.fenvevik.logout.activity"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(logoutReceiver);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// sportReceiver is registered in every onResume and removed here, so the two calls must
		// stay paired; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		unregisterReceiver(sportReceiver);
		
		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isClose");
		// "type" 0 identifies this screen in the isClose/isAlive broadcasts, matching the value
		// sent in onResume.
		intent.putExtra("type", 0);
		
		sendBroadcast(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The user name is read on each resume, so changes made on other screens show when
		// returning.
		this.userIdView.setText(settings.getUserName());
		
		// The "new_message" flag picks the icon with the new-message mark; when it is missing the
		// plain icon is used.
		if (settings.getBoolean("new_message", false)) {
			messageImage.setImageResource(R.drawable.new_message_btn);
		} else {
			messageImage.setImageResource(R.drawable.message_btn);
		}
		
		// 如果走到前台，就实时更新UI
		registerReceiver(sportReceiver,
				new IntentFilter("com.fenvevik.sportinfo"));
		registerReceiver(sportReceiver,
				new IntentFilter("com.fenvevik.main.ui.renew"));
		
		Map<String,String> todayWeather = settings.getTodayWeatherMap();
		// A null map means no weather is stored, and the view keeps its current text.
		if (todayWeather != null) {
			weatherView.setText(todayWeather.get("weather") + " " + 
					todayWeather.get("dayTemp") + "℃ ~" + 
					todayWeather.get("nightTemp") + "℃ ");
		}
		
		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isAlive");
		intent.putExtra("type", 0);
		
		sendBroadcast(intent);
		
		// The durations are read straight from ServiceCore's static getters and shown in HH:mm:ss
		// through formatDuration.
		walkingTimeView.setText(formatDuration(ServiceCore.getWalkTime()));
		runningTimeView.setText(formatDuration(ServiceCore.getRunTime()));
		idleTimeView.setText(formatDuration(ServiceCore.getStandTime()));
	
		if (!ServiceRunningChecker.isRunning(this)) {
			Intent livingIntent = new Intent(this, ServiceCore.class);
	    	startService(livingIntent);
		}
		
		// Only state 1 triggers the check here, while Login checks any positive state.
		if (ServiceCore.getState() == 1) {
			// 以前登陆过
			Calendar current = Calendar.getInstance();
			Calendar previous = Calendar.getInstance();
			previous.setTimeInMillis(ServiceCore.getTimestamp());
			// A new version request goes out only when year, month or day differ from the
			// ServiceCore timestamp, so at most once per calendar day.
			if (current.get(Calendar.YEAR) != previous.get(Calendar.YEAR)
					|| current.get(Calendar.MONTH) != previous.get(Calendar.MONTH)
					|| current.get(Calendar.DAY_OF_MONTH) !=
					previous.get(Calendar.DAY_OF_MONTH)) {
				VersionResponse request = new VersionResponse();
				// The reply comes back to this activity's handler and is handled by
				// MainResultHandler.
				request.setHandler(handler);
				ServiceCore.dispatch(request);
			}
		}
	}

}
