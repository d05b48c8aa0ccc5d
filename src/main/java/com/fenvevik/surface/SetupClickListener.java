/*
 * Click handler for the setup screen: it toggles the auto-login and fall-detection options stored
 * through the activity's preferences and updates their check images, broadcasts a logout, and
 * fires three test broadcasts that imitate server responses. Each test case builds a
 * PositionReport or UserInfo with fixed sample values and sends it on the "com.fenvevik.response"
 * action under the "bean" extra, so receivers handle it like real data. Unknown view ids are
 * ignored.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.view.View;

import com.fenvevik.model.PositionReport;
import com.fenvevik.model.SystemMessage;
import com.fenvevik.model.UserInfo;
import com.fenvevik.model.UserMessage;

/**
 * 设置界面图片按钮的响应事件监听类
 *
 */
final class SetupClickListener implements View.OnClickListener {
	
	/**
	 * 设置界面Activity的引用
	 */
	private SetupActivity activity;

	/**
	 * 设置界面图片按钮的响应事件
	 * @param instance 设置界面的引用
	 */
	SetupClickListener(final SetupActivity instance) {
		activity = instance;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// Dispatch is by view id, so each handled view must be a button that has this listener
		// attached.
		switch (view.getId()) {
		// 自动登录按钮
		case R.id.setup_auto_login_btn:
			// The stored value, not the image, decides the new state: the image and preference are
			// both flipped to its opposite.
			if (activity.preferences.isAutoLogin()) {
				// 如果用户原来选择了自动登录，则关闭选择
				activity.autoLoginImage.
					setImageResource(R.drawable.btn_check_buttonless_off);
				activity.preferences.setAutoLogin(false);
			} else {
				// 否则选择自动登录
				activity.autoLoginImage.
					setImageResource(R.drawable.btn_check_buttonless_on);
				activity.preferences.setAutoLogin(true);
			}
			break;
		// 摔倒检测开关按钮
		case R.id.setup_falldown_option_btn:
			// Fall-detection changes are broadcast with the new state as the boolean "content"
			// extra so other components can react.
			Intent falldownIntent = new Intent();
			falldownIntent.setAction("com.fenvevik.option.FALL_DOWN_CHANGED");
			if (activity.preferences.isFalldownOption()) {
				activity.falldownOptionImage.
					setImageResource(R.drawable.btn_check_buttonless_off);
				activity.preferences.setFalldownOption(false);
				falldownIntent.putExtra("content", false);
			} else {
				activity.falldownOptionImage.
					setImageResource(R.drawable.btn_check_buttonless_on);
				activity.preferences.setFalldownOption(true);
				falldownIntent.putExtra("content", true);
			}
			// The broadcast is sent after the preference is saved, so a receiver reading the
			// preference sees the new value.
			activity.sendBroadcast(falldownIntent);
			// 发送摔倒检测的开关状态
			break;
		// Logout is only a broadcast; the activities that registered LogoutReceiver or
		// LoginReceiver for this action handle it.
		case R.id.setup_logout_btn:
			Intent cancel = new Intent();
			cancel.setAction("com.fenvevik.logout.activity");
			activity.sendBroadcast(cancel);
		// return here works the same as break, since nothing follows the switch.
		return;
			
		case R.id.test_user_message:
			Intent in = new Intent();
			in.setAction("com.fenvevik.response");
			// Test message: a position report with request 0, update 1 and a single user message,
			// stamped with the current time.
			PositionReport report =new PositionReport("test123", System.currentTimeMillis(), 0.0, 0.0);
			report.setReq(0);
			report.setUpdate(1);
			report.addMessage(new UserMessage(System.currentTimeMillis(), 2, "sampletest", "this is a user message test"));
			in.putExtra("bean", report);
			activity.sendBroadcast(in);
		return;
		case R.id.test_system_message:
			Intent intent = new Intent();
			intent.setAction("com.fenvevik.response");
			PositionReport r2 =new PositionReport("test123", System.currentTimeMillis(), 0.0, 0.0);
			r2.setReq(0);
			r2.setUpdate(1);
			// Same as the user-message test but carrying a SystemMessage instead.
			r2.addMessage(new SystemMessage(System.currentTimeMillis(), 1, "test", "this is a system message test"));
			intent.putExtra("bean", r2);
			activity.sendBroadcast(intent);
		return;
		// Test profile: a successful UserInfo filled with fixed sample values and the current time
		// as birth.
		case R.id.test_userInfo:
			Intent intent1 = new Intent();
			intent1.setAction("com.fenvevik.response");
			UserInfo userInfo = new UserInfo("test123");
			userInfo.setReq(0);
			userInfo.setSuccess(true);
			userInfo.setAddress("harbin");
			userInfo.setAllergic("qing mei su");
			userInfo.setBirth(System.currentTimeMillis());
			userInfo.setBlood("ab");
			userInfo.setHeight(178);
			userInfo.setMedical("painick");
			userInfo.setNick("sampletest");
			userInfo.setSosPhone("10000000000");
			userInfo.setSex(1);
			userInfo.setWeight(55);
			intent1.putExtra("bean", userInfo);
			activity.sendBroadcast(intent1);
		return;
		default:
		
		}
	}

}
