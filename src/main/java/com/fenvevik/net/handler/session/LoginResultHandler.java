/*
 * Reacts to LoginRequest results for handler type 21. Code 0 stores the session ID and login flag,
 * saves the credentials if they changed, and dispatches a UserInfo request for the new session.
 * When the context is ServiceCore it then calls onLoggedIn. Codes 100, 7 and any unlisted code
 * show a toast, and 121 sets ServiceCore state 2. Other task types are ignored.
 */
package com.fenvevik.net.handler.session;

import android.content.Context;
import android.widget.Toast;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.UserInfo;
import com.fenvevik.surface.R;
import com.fenvevik.surface.ServiceCore;

public final class LoginResultHandler implements ResponseHandler
{
	private UserSettings preferences;
	private Context context;
	
	public LoginResultHandler()
	{
		
	}
	
	public LoginResultHandler(Context context, UserSettings preferences)
	{
		super();
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public final int getType()
	{
		return 21;
	}

	@Override
	public final int handle(ApiResponse task)
	{
		if (task != null && task instanceof LoginRequest)
		{
			LoginRequest loginTask = (LoginRequest) task;
			switch (loginTask.getResultCode())
			{
				case 100:
				{
					Toast.makeText(context, 
							   context.getText(R.string.response_error_login_incorrect_message), 
							   Toast.LENGTH_SHORT).show();
				}break;
				case 7:
				{
					Toast.makeText(context,
								   context.getText(R.string.response_error_login_null_data),
								   Toast.LENGTH_SHORT).show();
				}break;
				case 121:
				{
					ServiceCore.setState(2);
				}break;
				case 0:
				{
					if (preferences == null)
						preferences = new UserSettings(context);
					
					// 存入会话ID及已经登录的Flag.
					if (loginTask.getSessionId() != null)
					{
						// A code-0 result without a session ID returns -1 before any credentials
						// are stored or user info is fetched.
						preferences.putString("sid", loginTask.getSessionId());
						preferences.setLoginState(true);
					}
					else
					{
						// 异常
						return -1;
					}
					
					// Credentials are rewritten only when either stored value differs, and a
					// missing stored value counts as different; the login ID is also saved as
					// phone_number.
					String userInputLoginId = preferences.getString("login_id", null);
					String userInputUserPwd = preferences.getString("password", null);
					if (!loginTask.getPassword().equals(userInputUserPwd) || !loginTask.getLoginId().equals(userInputLoginId))
					{
						// 存储密码
						preferences.putString("password", loginTask.getPassword());
						// 存储登录帐号
						preferences.putString("login_id", loginTask.getLoginId());
						preferences.putString("phone_number", loginTask.getLoginId());
					}
					
					// The UserInfo request is dispatched before onLoggedIn runs.
					ServiceCore.dispatch(new UserInfo(loginTask.getSessionId()));
					
					// onLoggedIn is called only when this handler was built with the ServiceCore
					// itself as context.
					if (context instanceof ServiceCore)
					{
						ServiceCore daemon = (ServiceCore) context;
						daemon.onLoggedIn();
					}
				}break;
				default:
					Toast.makeText(context, context.getText(R.string.response_error_login_fault)	, Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}
}
