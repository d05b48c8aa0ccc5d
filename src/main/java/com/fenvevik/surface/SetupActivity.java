/*
 * Settings screen with toggles for auto-login and the fall-down option, plus a logout entry. One
 * SetupClickListener handles every button, and the check images show the current values from
 * UserSettings. The screen closes itself when it receives the logout broadcast.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvevik.database.UserSettings;

public class SetupActivity extends BaseActivity {

	private LinearLayout autoLoginButton;
	private LinearLayout logoutButton;
	private LinearLayout falldownOptionButton;
	ImageView autoLoginImage;
	ImageView falldownOptionImage;

	UserSettings preferences;
	
	private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_activity);
		
		autoLoginButton = (LinearLayout) findViewById(R.id.setup_auto_login_btn);
		logoutButton = (LinearLayout) findViewById(R.id.setup_logout_btn);
		falldownOptionButton = (LinearLayout) findViewById(R.id.setup_falldown_option_btn);

		autoLoginImage = (ImageView) findViewById(R.id.setup_auto_login_image);
		falldownOptionImage = (ImageView) findViewById(R.id.setup_falldown_option_image);
	
		preferences = new UserSettings(this);
		// The fall-down image is set only here at creation, while the auto-login image is
		// refreshed on every resume.
		if (preferences.isFalldownOption()) {
			falldownOptionImage.setImageResource(R.drawable.btn_check_buttonless_on);
		} else {
			falldownOptionImage.setImageResource(R.drawable.btn_check_buttonless_off);
		}
		
		// All six clickable views share one listener, which gets the clicked view to tell them
		// apart.
		autoLoginButton.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		falldownOptionButton.setOnClickListener(clickListener);
		
        //test-function---------------------------
        Button msgUserButton = (Button) findViewById(R.id.test_user_message);
        Button msgSystemButton = (Button) findViewById(R.id.test_system_message);
        Button userInforButton = (Button) findViewById(R.id.test_userInfo);
        msgUserButton.setOnClickListener(clickListener);
        msgSystemButton.setOnClickListener(clickListener);
        userInforButton.setOnClickListener(clickListener);
        // The test buttons stay wired to the listener but are hidden with GONE, so they take no
        // space and cannot be tapped.
        msgUserButton.setVisibility(View.GONE);
        msgSystemButton.setVisibility(View.GONE);
        userInforButton.setVisibility(View.GONE);
        //test-------------------------------
        
        registerReceiver(logoutReceiver, new IntentFilter("com.fenvevik.logout.activity"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so a change made while the screen was away shows on return.
		if (preferences.isAutoLogin()) {
			autoLoginImage.setImageResource(R.drawable.btn_check_buttonless_on);
			
		} else {
			autoLoginImage.setImageResource(R.drawable.btn_check_buttonless_off);
		}
	}
	
	/**
	 * Field initializers run when the object is constructed, before onCreate, so this listener is
	 * already set when onCreate attaches it even though it is declared last.
	 */
	private View.OnClickListener clickListener = new SetupClickListener(this);
}
