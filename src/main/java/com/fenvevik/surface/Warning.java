/*
 * Generic alert screen driven by intent extras. It shows a title and content, shows or hides the
 * confirm and cancel buttons by type, and can loop the ringtone and vibrate. When vibrating, it
 * schedules WarningDismissTask after two minutes. onDestroy stops whatever was started, based on
 * the same ringing and shaking flags.
 */
package com.fenvevik.surface;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Warning extends BaseActivity {
	Timer timer;
	boolean ringing;
	boolean shaking;
	private Button sureButton;
	private Button cancelButton;
	private TextView titleView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_activity);
		
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		ringing = getIntent().getBooleanExtra("ringing", false);
		shaking = getIntent().getBooleanExtra("shaking", false);
		int type = getIntent().getIntExtra("type", 0);
		
		titleView = (TextView) findViewById(R.id.warning_title);
		contentView = (TextView) findViewById(R.id.warning_content);
		sureButton = (Button) findViewById(R.id.warning_sure_btn);
		cancelButton = (Button) findViewById(R.id.warning_cancel_btn);
		sureButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		// Type 1 hides cancel and type 2 hides confirm; any other type, including the default 0,
		// shows both.
		if (type == 1) {
			cancelButton.setVisibility(View.INVISIBLE);
		} else if (type == 2) {
			sureButton.setVisibility(View.INVISIBLE);
		}
		
		// RESULT_CANCELED is set up front, so it stands if the screen closes without a button press.
		setResult(RESULT_CANCELED);
		if (contentView != null) {
			if (titleView != null) {
				titleView.setText(title);
			}
			contentView.setText(content);
		} else {
			// Without a content view the layout is unusable, so the screen closes at once.
			finish();
		}

		if (ringing) {
			player = new MediaPlayer();
			// The ringtone, played on the notification stream below.
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			try {
				player.setDataSource(getApplicationContext(), uri);
				// The ringtone is routed to the notification stream and looped, so it plays until
				// onDestroy stops it. If setup fails, the stack trace is printed and the screen
				// stays without sound.
				player.setAudioStreamType(android.media.AudioManager.STREAM_NOTIFICATION);
				player.setLooping(true);
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (shaking) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// By the Vibrator pattern rules: wait 1000 ms, vibrate 1200 ms, pause 1000 ms, vibrate
			// 1300 ms. A repeat index of 1 restarts from the first vibration, so the initial wait
			// happens only once.
			vibrator.vibrate(new long[] { 1000, 1200, 1000, 1300 }, 1);
			timer = new Timer();
			// WarningDismissTask runs once, 120000 ms (two minutes) later, unless onDestroy
			// cancels the timer first.
			timer.schedule(vibrateTask, 120000L);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The try keeps super.onDestroy running even if stopping the player throws, as MediaPlayer
		// does when called in a state where stop is not allowed.
		try {
			if (ringing) {
				player.stop();
				player.release();
			}
			if (shaking) {
				vibrator.cancel();
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	MediaPlayer player;
	Vibrator vibrator;
	
	private TimerTask vibrateTask = new WarningDismissTask(this);

	private View.OnClickListener clickListener = new WarningClickListener(this);
}
