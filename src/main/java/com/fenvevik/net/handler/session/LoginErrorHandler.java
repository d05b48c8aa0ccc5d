/*
 * Reacts to server responses reporting a missing login (result code 4) or a login from another
 * phone (result code 5) by showing a toast, marking the user logged out in UserSettings and
 * bringing up the Login screen. Other result codes do nothing, and handle returns 0 in every case.
 */
package com.fenvevik.net.handler.session;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.surface.Login;
import com.fenvevik.surface.R;
import com.fenvevik.surface.ServiceCore;

/**
 * 处理未登录和在其他手机登录的错误响应.
 */
public final class LoginErrorHandler implements ResponseHandler {
	private UserSettings settings;
	private Context context;

	public LoginErrorHandler() {
	}

	public LoginErrorHandler(Context context, UserSettings preferences) {
		this.settings = preferences;
		this.context = context;
	}

	@Override
	public final int getType() {
		return 3;
	}

	@Override
	public final int handle(ApiResponse response) {
		if (response != null) {
			switch (response.getResultCode()) {
			case 4:
				Toast.makeText(this.context,
						this.context.getText(R.string.response_error_no_login), Toast.LENGTH_SHORT)
						.show();
				// Settings is created from the context only when a null preference object was
				// supplied.
				if (settings == null) {
					settings = new UserSettings(this.context);
				}
				settings.setLoginState(false);
				// Broadcasts the logout action so registered receivers learn that the user is
				// logged out.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.fenvevik.logout.activity");
				this.context.sendBroadcast(broadcastIntent);
				Intent intent = new Intent(this.context, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// NEW_TASK is required because the context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
				break;
			case 5:
				Toast.makeText(
						this.context,
						this.context.getText(R.string.response_error_login_other_phone),
						Toast.LENGTH_SHORT).show();
				// Unlike code 4, code 5 also clears the session and login ids held statically in
				// ServiceCore, as well as the stored sid.
				ServiceCore.setSessionId(null);
				ServiceCore.setLoginId(null);
				ServiceCore.setLoggedIn(false);
				if (settings == null) {
					settings = new UserSettings(this.context);
				}
				settings.putString("sid", null);
				settings.setLoginState(false);
				Intent intent2 = new Intent(this.context, Login.class);
				
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent2);
				break;
			}
		}
		return 0;
	}
}
