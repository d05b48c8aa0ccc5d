/*
 * Screen showing the stored emergency profile: height, weight, blood type, address, emergency
 * phone, medical and allergy notes, name, sex and birth date, all read from UserSettings. onCreate
 * looks up the views, creates the settings helper and registers a LogoutReceiver for the logout
 * broadcast, and onDestroy unregisters it. Values are read in onResume rather than onCreate, so
 * edits made on other screens show when this one comes back. A field with no stored value (zero or
 * null) keeps whatever text the layout already holds.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevik.database.UserSettings;

import java.sql.Timestamp;

/**
 * 急救档案界面类，用于在紧急情况之下让救助者了解采集对象的身体情况以实行有效的救助
 *
 */
public class EmergencyVeterinaryActivity extends BaseActivity {

	/**
	 * 内容设置项界面管理参数类
	 */
	private UserSettings settings;
	
	/**
	 * 显示急救档案的基础界面
	 */
	private TextView heightView;
	private TextView weightView;
	private TextView bloodView;
	private TextView addressView;
	private TextView phoneView;
	private TextView medicalInfoView;
	private TextView allergyView;
	private TextView nameView;
	private TextView sexView;
	private TextView ageView;
	private ImageView portraitView;
	
	/**
	 * 注销广播接收器
	 */
	private BroadcastReceiver receiver = new LogoutReceiver(this);
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_veterinary_activity);
		
		// 获取显示被采集者相关信息的控件
		heightView = (TextView) findViewById(R.id.setup_user_height);
		weightView = (TextView) findViewById(R.id.setup_user_weight);
		bloodView = (TextView) findViewById(R.id.setup_user_blood);
		addressView = (TextView) findViewById(R.id.setup_user_address);
		phoneView = (TextView) findViewById(R.id.setup_emergency_phone);
		medicalInfoView = (TextView) findViewById(R.id.setup_medical_info);
		allergyView = (TextView) findViewById(R.id.setup_user_allergic);
		nameView = (TextView) findViewById(R.id.setup_user_name);
		sexView = (TextView) findViewById(R.id.setup_user_sex);
		ageView = (TextView) findViewById(R.id.setup_user_age);
		portraitView = (ImageView) findViewById(R.id.setup_portrait);
		
		// Must be created before the first onResume, which reads every displayed value through it.
		settings = new UserSettings(this);
		
		// Pairs with the unregisterReceiver in onDestroy; the LogoutReceiver gets this activity so
		// it can act on the logout broadcast.
		registerReceiver(receiver,
				new IntentFilter("com.fenvevik.logout.activity"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(receiver);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	
		// Height and weight use 0 to mean unset, so a stored 0 leaves the view untouched instead
		// of showing "0 cm".
		int height = settings.getHeight();
		int weight = settings.getWeight();
		String blood = settings.getBlood();
		String address = settings.getAddress();
		String emergencyPhone = settings.getEmergencyTel();
		String medicalInfo = settings.getMedicalInfo();
		String allergy = settings.getAllergic();
		// A missing nickname comes back as null here, and an empty one is handled by the length
		// check below.
		String nickName = settings.getString("nick_name", null);
		int sex = settings.getSex();
		// With no stored "birth" the default 0L yields the epoch instant, so the date view then
		// shows the epoch date in the device time zone.
		Timestamp birth = new Timestamp(settings.getLong("birth", 0L));
		
		if (height != 0) {
			heightView.setText(String.valueOf(height) + " cm");
		}
		if (weight != 0) {
			weightView.setText(String.valueOf(weight) + " kg");
		}
		if (blood != null) {
			// The stored marker "NA" is shown to the user as 未知 (unknown); any other blood value
			// is shown as stored.
			if (blood.equals("NA")) {
				blood = "未知";
			}
			bloodView.setText(blood);
		}
		if (address != null) {
			addressView.setText(address);
		}
		if (emergencyPhone != null) {
			phoneView.setText(emergencyPhone);
		}
		if (medicalInfo != null) {
			medicalInfoView.setText(medicalInfo);
		}
		if (allergy != null) {
			allergyView.setText(allergy);
		}
		// The nickname wins when it is non-empty; otherwise the account user name is used, and if
		// that is also null the view keeps its layout text.
		if (nickName != null && nickName.length() > 0) {
			nameView.setText(nickName);
		} else {
			if (settings.getUserName() != null) {
				nameView.setText(settings.getUserName());
			}
		}
		// Sex code 1 selects the male text and portrait, 2 the female ones; any other code leaves
		// both views as they are.
		if (sex == 1) {
			sexView.setText("男");
			portraitView.setImageResource(R.drawable.medical_card_figure_male);
		} else if (sex == 2) {
			sexView.setText("女");
			portraitView.setImageResource(R.drawable.medical_card_figure_female);
		}
		// Timestamp.toString has the form "yyyy-mm-dd hh:mm:ss.f…", so splitting on the space and
		// keeping element 0 leaves only the date, and the age view shows the birth date rather
		// than a computed age.
		String[] parsedBirth = birth.toString().split(" ");
		ageView.setText(parsedBirth[0]);
	}
	
}
