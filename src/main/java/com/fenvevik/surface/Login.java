/*
 * Login screen that starts the core service if needed, goes straight to MainActivity when
 * UserSettings reports a logged-in state, and otherwise pre-fills the saved phone number and
 * password. Clicks, keyboard actions and broadcasts are handled by helper classes built with this
 * activity, which work on its package-visible fields (inputs, settings, progress dialog, timer,
 * ready flag, handlers). On each resume it announces itself as alive, and while ServiceCore's
 * state is positive it asks for a version check at most once per calendar day, with the reply
 * going to syncHandler; state 2 shows a dialog asking for the newest version.
 */
package com.fenvevik.surface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevik.model.VersionResponse;
import com.fenvevik.database.UserSettings;

import java.util.Calendar;
import java.util.Timer;

import common.tools.app.util.ServiceRunningChecker;

/**
 * 登录界面类，启动时检查软件版本，版本不可用时提示下载最新版本
 *
 */
public class Login extends BaseActivity {

	/**
	 * 电话输入框、登录密码输入框/识别码输入框、登录按钮和阅读信息按钮控件的引用
	 */
	EditText phoneInput;
	EditText passwordInput;
	Button loginButton;
	private TextView readmeView;
	
	/**
	 * 用户设置参数类的引用
	 */
	UserSettings settings;
	
	/**
	 * 等待界面的引用
	 */
	ProgressDialog progressDialog;
	
	/**
	 * 计时器
	 */
	protected Timer timer;
	
	/**
	 * 状态开关
	 */
	protected boolean ready = true;
	
	/**
	 * 软件版本号异常界面
	 */
	Dialog versionDialog;
	
	/**
	 * 更新界面的handler
	 */
	Handler updateHandler;
	
	/**
	 * 处理版本检查返回数据的handler
	 */
	Handler syncHandler;

	/**
	 * 回调函数接口，用来处理接收到的版本检查返回信息
	 */
	private Handler.Callback syncCallback = new LoginResponseHandler(this);
	
	/**
	 * 回调函数接口，用来处理更新界面的消息
	 */
	private Handler.Callback updateCallback = new LoginCountdownHandler(this);

	/**
	 * 按钮点击事件监听类
	 */
	private View.OnClickListener clickListener = new LoginClickListener(this);

	/**
	 * 接收登录及注销广播的Receiver
	 */
	private BroadcastReceiver receiver = new LoginReceiver(this);
	
	/**
	 * 输入框键盘操作事件监听类
	 */
	private TextView.OnEditorActionListener editorListener = new LoginEditorListener(this);
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// Settings must exist before the login-state check and the pre-fill below, both of which
		// read from it.
		settings = new UserSettings(this);

		// 启动时隐藏输入法窗口
		Window window = getWindow();
		window.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 启动服务
		if (!ServiceRunningChecker.isRunning(this)) {
			Intent intent = new Intent(this, ServiceCore.class);
	    	startService(intent);
		}
		
		// 如果已经登录了，返回主界面
		if (settings.isLoginState()) {
			Intent intent = new Intent(this, MainActivity.class);
	    	startActivity(intent);
	    	// finish does not leave onCreate, so the handlers, views, receivers and dialog below
	    	// are still set up for this instance.
	    	finish();
		}
		
		// The handlers are created on the UI thread, so replies posted to them are handled there
		// by LoginCountdownHandler and LoginResponseHandler.
		updateHandler = new Handler(updateCallback);
		syncHandler = new Handler(syncCallback);
		
		// 获取电话输入控件、密码输入控件、登录按钮和阅读信息按钮对象
		phoneInput = (EditText) findViewById(R.id.login_input);
		passwordInput = (EditText) findViewById(R.id.senior_id);
		loginButton = (Button) findViewById(R.id.login_btn);
		readmeView = (TextView) findViewById(R.id.login_readme);
		
		// 显示曾经登录过的账号和密码
		if (settings.getString("phone_number", null) != null) {
			phoneInput.setText(settings.getString("phone_number", null));
		}
		if (settings.getString("password", null) != null) {
			passwordInput.setText(settings.getString("password", null));
		}
		// 给按钮添加点击事件监听器
		loginButton.setOnClickListener(clickListener);
		readmeView.setOnClickListener(clickListener);
		
		// 监听登录和注销的广播
		registerReceiver(receiver,
				new IntentFilter("com.fenvevik.login"));
		// One receiver is registered under two filters; the single unregisterReceiver in onDestroy
		// removes both registrations.
		registerReceiver(receiver,
				new IntentFilter("com.fenvevik.logout.activity"));
		
		// The dialog is only built here; showing and dismissing it is left to the listeners and
		// handlers that reach this field.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.login_dialog_netwait_title);
		progressDialog.setMessage(
				getText(R.string.login_dialog_netwait_content));
		
		// Keyboard actions on the password box go to LoginEditorListener.
		passwordInput.setOnEditorActionListener(editorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// The "type" extra 2 marks this screen in the isAlive/isClose broadcasts; MainActivity
		// sends 0 for itself.
		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isClose");
		intent.putExtra("type", 2);
		
		sendBroadcast(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = new Intent();
		intent.setAction("com.fenvevik.isAlive");
		intent.putExtra("type", 2);

		sendBroadcast(intent);
		
		// Checked again on resume because the service may have stopped while the screen was in the
		// background.
		if (!ServiceRunningChecker.isRunning(this)) {
			Intent livingIntent = new Intent(this, ServiceCore.class);
	    	startService(livingIntent);
		}
		
		// A positive state is treated as a previous login; with 0 or less no version check or
		// dialog happens.
		if (ServiceCore.getState() > 0) {
			// 以前登陆过

			Calendar current = Calendar.getInstance();
			Calendar previous = Calendar.getInstance();
			previous.setTimeInMillis(ServiceCore.getTimestamp());
			// The version check runs only when year, month or day differ between now and the
			// ServiceCore timestamp, so it runs at most once per calendar day in the device time
			// zone.
			if (current.get(Calendar.YEAR) != previous.get(Calendar.YEAR)
					|| current.get(Calendar.MONTH) != previous.get(Calendar.MONTH)
					|| current.get(Calendar.DAY_OF_MONTH) != 
						previous.get(Calendar.DAY_OF_MONTH)) {
				// 如果今天已经检查过版本号，就不用再查了，否则查一下版本号
				VersionResponse request = new VersionResponse();
				request.setHandler(syncHandler);
				// The request carries syncHandler, so the answer reaches LoginResponseHandler on
				// the UI thread.
				ServiceCore.dispatch(request);
			}
			
			// State 2 shows a dialog whose OK button goes to LoginDialogListener; the state is
			// read again here, so a change made during the check above is seen.
			if (ServiceCore.getState() == 2) {

				TextView view = new TextView(this);
				view.setText("\n因软件版本更新，您目前使用的软件版本已无法继续正常使用，"
		    			+ "请下载最新版本。");
				view.setGravity(Gravity.CENTER);
				view.setTextSize(18);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示").setIcon(R.drawable.ic_launcher);
				builder.setView(view);
				builder.setPositiveButton("确定", new LoginDialogListener(this));
				versionDialog = builder.create();
				versionDialog.show();
			}
		}
	}

}
