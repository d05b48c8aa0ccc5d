/*
 * Applies CountdownTask messages to the login button only while ready is false, so a result that
 * arrives first stops later label changes.
 */
package com.fenvevik.surface;

import android.os.Handler;
import android.os.Message;

final class LoginCountdownHandler implements Handler.Callback{
	private Login login;
	LoginCountdownHandler(Login login)
	{
		this.login = login;
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1  && !login.ready)
		{
			login.loginButton.setText(String.valueOf(msg.arg1) + "秒后再次点击");
		}
		if (msg.what == 0  && !login.ready)
		{
			// arg1 == 1 on the final message re-enables the button and restores its label.
			if (msg.arg1 == 1)
			{
				login.loginButton.setClickable(true);
				login.loginButton.setText(R.string.login_botton);
			}
		}
		return true;
	}

}
