/*
 * Handles broadcasts for the login screen. The logout action closes the screen. The login action
 * carries a LoginRequest result: on success it stores the session and opens the main screen, and
 * otherwise it shows a toast chosen by the result code. After every LoginRequest result the button
 * is unlocked, the timer is cancelled and ready is set to true.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.UserInfo;

final class LoginReceiver extends BroadcastReceiver{
	private Login login;
	LoginReceiver(Login login)
	{
		this.login = login;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() is used without a null check, so every broadcast delivered here has to carry
		// an action.
		if (intent.getAction().equals("com.fenvevik.logout.activity"))
		{
			login.finish();
		}
		if (intent.getAction().equals("com.fenvevik.login"))
		{
			Object o = intent.getSerializableExtra("content");
			if (o instanceof LoginRequest)
			{
				LoginRequest request = (LoginRequest) o;
				switch (request.getResultCode())
				{
				case 0:
					// Result 0 without a session id is reported as a network error.
					if (request.getSessionId() != null)
					{
						// Marks the user as logged in and stores the session id under "sid". It
						// then broadcasts a UserInfo built from that id and opens MainActivity
						// before closing this screen.
						login.settings.setLoginState(true);
						login.settings.putString("sid", request.getSessionId());
						Intent i = new Intent();
						i.setAction("com.fenvevik.sendHttpsBeans");
						i.putExtra("bean", new UserInfo(request.getSessionId()));
						login.sendBroadcast(i);
						Intent intent2 = new Intent(login, MainActivity.class);
						login.startActivity(intent2);
						login.timer.cancel();
						login.ready = true;
						login.loginButton.setText(R.string.login_botton);
						login.finish();

					}else{
						Toast.makeText(login, login.getText(R.string.login_net_error), Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
				case 2:
					Toast.makeText(login, login.getText(R.string.login_net_error), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(login, login.getText(R.string.login_info_error), Toast.LENGTH_SHORT).show();
					break;
				// Codes 3, 6 and 7 show no toast but still reach the button reset below.
				case 3:
				case 6:
				case 7:
					break;
				default:
					Toast.makeText(login, login.getText(R.string.login_incredible_error), Toast.LENGTH_SHORT).show();
					break;
				}
				// Runs after every result code, including success. A second Timer.cancel has no
				// effect.
				login.loginButton.setClickable(true);
				login.timer.cancel();
				login.ready = true;
				login.loginButton.setText(R.string.login_botton);
				login.loginButton.setText(R.string.login);
			}
		}
	}
}
