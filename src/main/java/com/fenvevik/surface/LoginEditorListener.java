/*
 * Starts a login when the keyboard's Done action is pressed in a login field.
 */
package com.fenvevik.surface;

import common.tools.app.util.ServiceRunningChecker;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import com.fenvevik.model.LoginRequest;

final class LoginEditorListener implements
		android.widget.TextView.OnEditorActionListener {

	private Login login;

	LoginEditorListener(Login base) {
		login = base;
	}
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Starts the service first, so there is a request worker. Even without one, dispatch
			// would queue the request.
			if (!ServiceRunningChecker.isRunning(login)) {
				Intent intent = new Intent(login, ServiceCore.class);
				login.startService(intent);
			}

			// The inputs are checked for empty fields and for a login already in progress before
			// anything is sent.
			String phoneNo = login.phoneInput.getText().toString();
			String password = login.passwordInput.getText().toString();

			if (phoneNo.length() == 0 || password.length() == 0) {
				Toast.makeText(
						login,
						login.getText(R.string.login_no_login_info_error),
						Toast.LENGTH_SHORT).show();
				return true;
			}

			// While a login is pending the button is not clickable, and Done waits the same way.
			if (!login.loginButton.isClickable()) {
				return true;
			}

			// A fresh Timer for each attempt, stored on the login screen, runs CountdownTask after
			// 1 ms.
			login.timer = new Timer();
			login.timer.schedule(new CountdownTask(login), 1);
			login.loginButton.setClickable(false);

			login.ready = false;

			LoginRequest request = new LoginRequest(phoneNo, password);
			// The reply is routed to the login screen's syncHandler.
			request.setHandler(login.syncHandler);

			ServiceCore.dispatch(request);
			login.progressDialog.show();
		} else {
			// Returning false leaves every other editor action to the default handling.
			return false;
		}
		return true;
	}
}
