/*
 * Fall alert screen with a single cancel button that loops the default ringtone, vibrates in a
 * repeating pattern and arms a 10-second timer. The fall time, address and coordinates arrive as
 * Intent extras and are kept in fields next to the handler, player, vibrator and timer, so
 * FalldownHandler, FalldownTimerTask and FalldownClickListener, which are built with this
 * activity, can reach them. onDestroy cancels the timer and stops sound and vibration.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摔倒警告界面类，弹出摔倒告警信息，同时发出铃声和震动，用户可以取消
 *
 */
public class FalldownWarning extends BaseActivity {
	
	protected String address;
	
	protected String time;
	
	/**
	 * 本警告窗口是否处于活动状态的开关
	 */
	protected volatile boolean active = true;
	
	/**
	 * 经纬度信息
	 */
	protected double latitude;
	protected double longitude;
	
	/**
	 * 用于处理到达的消息的Handler
	 */
	protected Handler handler;
	
	/**
	 * 警告信息的标题、内容与按钮
	 */
	private TextView titleView;
	private TextView contentView;
	private Button sureButton;
	private Button cancelButton;
	
	/**
	 * 播放铃声的类
	 */
	MediaPlayer player;
	
	/**
	 * 震动控制类
	 */
	Vibrator vibrator;
	
	/**
	 * 用于自动关闭警告信息的计时器
	 */
	Timer timer;
	
	/**
	 * 回调函数接口，用来处理到达的消息
	 */
	private Handler.Callback callback = new FalldownHandler(this);
	
	/**
	 * 计时器到时执行的TimerTask
	 */
	private TimerTask task = new FalldownTimerTask(this);
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_activity);
		
		titleView = (TextView) findViewById(R.id.warning_title);
		// The title and cancel views are hidden, so sureButton, relabelled as a cancel button
		// below, is the only control the user sees.
		titleView.setVisibility(View.GONE);
		contentView = (TextView) findViewById(R.id.warning_content);
		sureButton = (Button) findViewById(R.id.warning_sure_btn);
		cancelButton = (Button) findViewById(R.id.warning_cancel_btn);
		cancelButton.setVisibility(View.GONE);
		
		setTitle(R.string.fall_down_warning_title);
		contentView.setText(R.string.fall_down_warning_content);
		sureButton.setText(R.string.fall_down_cancel_btntext);
		
		// The handler is created during onCreate on the UI thread, so messages posted to it from
		// other threads are handled there by FalldownHandler.
		handler = new Handler(callback);
		
		sureButton.setOnClickListener(new FalldownClickListener(this));
		
		Intent intent = getIntent();
		time = intent.getStringExtra("time");
		address = intent.getStringExtra("address");
		// -100 is outside the valid latitude and longitude range, so it marks a missing coordinate
		// extra.
		latitude = intent.getDoubleExtra("la", -100);
		longitude = intent.getDoubleExtra("lo", -100);
		
		// 播放铃声
		player = new MediaPlayer();
		Uri ringdown = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		try {
			player.setDataSource(this.getApplicationContext(), ringdown);
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// Looping keeps the ringtone sounding until the player is stopped or released.
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 震动
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		// Pattern: wait 1000 ms, vibrate 1200 ms, pause 1000 ms, vibrate 1300 ms; repeat index 1
		// restarts from the 1200 ms entry, so vibration runs until vibrator.cancel is called.
		vibrator.vibrate(new long[] { 1000, 1200, 1000, 1300 }, 1);
		
		// 创建计时器，10秒后执行定时任务
		timer = new Timer();
		// FalldownTimerTask runs once on the timer's background thread 10000 ms after the screen
		// is created.
		timer.schedule(task, 10000);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the timer keeps the pending task from running after the activity is gone.
		timer.cancel();
		
		// stop is only called while playing, and release always follows, so the player cannot be
		// reused after this.
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		vibrator.cancel();
	}
	
}
