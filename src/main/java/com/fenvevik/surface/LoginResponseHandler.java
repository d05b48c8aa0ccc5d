/*
 * Handles what=1000 results on the login screen's handler for two payload types. A LoginRequest
 * always unlocks the button, sets ready and closes the progress dialog. It then opens the main
 * screen on result 0, or shows a toast chosen by error code when no response came. A responded
 * VersionResponse records a timestamp. On result 0 it swaps the version dialog for an
 * UpdateManager update dialog when a version code is given, and resets the service state.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvevik.database.UpdateManager;
import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.VersionResponse;

final class LoginResponseHandler implements Handler.Callback{
	private Login login;
	LoginResponseHandler(Login login)
	{
		this.login = login;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case 1000:
			if (msg.obj instanceof LoginRequest)
			{
				LoginRequest req = (LoginRequest) msg.obj;
				login.loginButton.setClickable(true);
				// Setting ready stops LoginCountdownHandler from applying later countdown messages
				// to the label.
				login.ready = true;
				login.loginButton.setText(R.string.login_botton);
				if (login.progressDialog.isShowing())
					login.progressDialog.cancel();
				// isResponded separates a server answer, read through the result code, from a
				// local failure, read through the error code.
				if (req.isResponded())
				{
					// Only result 0 triggers an action; other result codes leave just the reset
					// above.
					switch (req.getResultCode())
					{
					case 0:
						Intent intent = new Intent(login, MainActivity.class);
						login.startActivity(intent);
						if (login.progressDialog != null && login.progressDialog.isShowing())
						{
							login.progressDialog.dismiss();
						}
						login.finish();
						break;
					default:
						break;
					}
				}else{
					// Error codes 0 to 3 each map to their own toast; any other code shows
					// nothing.
					switch(req.getErrorCode())
					{
					case 0:
						Toast.makeText(login, login.getText(R.string.noresponse_unknown_error), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(login, login.getText(R.string.noresponse_exceed_maxtask), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(login, login.getText(R.string.noresponse_no_response), Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(login, login.getText(R.string.noresponse_logout), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			if (msg.obj instanceof VersionResponse)
			{
				VersionResponse response = (VersionResponse) msg.obj;
				if (response.isResponded())
				{
					// The timestamp is recorded for every responded version check, whatever its
					// result code.
					ServiceCore.setTimestamp(System.currentTimeMillis());
					switch(response.getResultCode())
					{
					case 0:
					{
						if (response.getVersionCode() > 0)
						{
							if (login.versionDialog.isShowing())
								login.versionDialog.dismiss();
							UpdateManager um = new UpdateManager(login);
							um.setDownloadUrl(response.getDownloadUrl());
							um.setApkFileName(response.getApkFileName());
							// The description holds the app name, then "\n版本：" and the version
							// name, then the update notes only when they are non-empty.
							StringBuffer description = new StringBuffer(login.getText(R.string.app_name).toString());
							description.append("\n版本：");
							description.append(response.getVersionName());
							if (response.getUpdateContent() != null && response.getUpdateContent().length() > 0)
							{
								description.append("\n更新内容：\n");
								description.append(response.getUpdateContent());
							}
							um.showUpdateDialog(description.toString());
						}

						// State 0 is set on result 0 whether or not a newer version was offered.
						ServiceCore.setState(0);

						break;
					}

					}
				}
			}
			break;
		}
		return true;
	}

}
