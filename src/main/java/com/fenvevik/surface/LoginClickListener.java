/*
 * Handles taps on the login screen. The login button starts the countdown, locks the button, sends
 * a login request carrying the screen's sync handler and shows the progress dialog. The readme
 * link opens a dialog that explains the account setup needed before this app can log in.
 */
package com.fenvevik.surface;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.fenvevik.model.LoginRequest;

import java.util.Timer;

final class LoginClickListener implements android.view.View.OnClickListener{

	private Login login;

	LoginClickListener(Login login)
	{
		this.login = login;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId())
		{
		case R.id.login_btn:
			String phone = login.phoneInput.getText().toString();
			String pass = login.passwordInput.getText().toString();
			// Both fields must be non-empty; otherwise only a toast is shown and no request is
			// sent.
			if (phone.length() != 0 && pass.length() != 0)
			{
				login.timer = new Timer();
				// Each valid tap creates a new Timer, and the countdown starts after 1 ms.
				login.timer.schedule(new CountdownTask(login), 1);
				login.loginButton.setClickable(false);
				// Clearing ready lets LoginCountdownHandler apply countdown messages. The login
				// receivers set it back to true once a result arrives.
				login.ready = false;
				LoginRequest loginReq = new LoginRequest(phone, pass);
				loginReq.setHandler(login.syncHandler);
				//发送登陆请求
				ServiceCore.send(loginReq);

				login.progressDialog.show();
			}else{
				Toast.makeText(login, login.getText(R.string.login_no_login_info_error), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_readme:
			AlertDialog.Builder dialog = new AlertDialog.Builder(login);
			dialog.setTitle("使用说明");
			dialog.setMessage("先用子女版APP注册一个子女用户(用户名就是子女用户的手机号)；"
					+ "登录后，进入设置界面，选择“注册被关注人”替老人注册，给老人设置一个登录码。"
					+ "最后运行老人版APP,用子女注册的手机号和设置的登录码就可以登录使用了。");
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setPositiveButton("确定", new ReadmeDialogListener());
			dialog.create().show();
			break;
		}
	}

}
