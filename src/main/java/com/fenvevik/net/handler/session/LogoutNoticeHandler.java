/*
 * Acts only on StatusResponse tasks, for handler type 7. Result code 4 clears the stored login
 * flag, broadcasts the logout action and starts Login. Code 5 also wipes ServiceCore's session,
 * login ID and logged-in flag and the stored sid before starting Login. Other codes and task types
 * do nothing, and 0 is always returned.
 */
package com.fenvevik.net.handler.session;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.StatusResponse;
import com.fenvevik.surface.Login;
import com.fenvevik.surface.R;
import com.fenvevik.surface.ServiceCore;

public final class LogoutNoticeHandler implements ResponseHandler
{

	private UserSettings preferences;
	private Context context;
	
	
	public LogoutNoticeHandler()
	{
	}
	
	public LogoutNoticeHandler(Context context, UserSettings preferences)
	{
		super();
		this.preferences = preferences;
		this.context = context;
	}


	@Override
	public final int getType()
	{
		return 7;
	}

	@Override
	public final int handle(ApiResponse task)
	{
		if (task != null && task instanceof StatusResponse)
		{
			switch (task.getResultCode())
			{
			case 4: {
				Toast.makeText(context, context.getText(R.string.response_error_no_login), Toast.LENGTH_SHORT).show();
					
				if (preferences == null)
					preferences = new UserSettings(context);
					
				preferences.setLoginState(false);

				Intent intent = new Intent();
				intent.setAction("com.fenvevik.logout.activity");
				context.sendBroadcast(intent);
					
				Intent loginIntent = new Intent(context, Login.class);
				// Only NEW_TASK is set here, while code 5 also adds REORDER_TO_FRONT.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(loginIntent);
			}break;
			case 5:
			{
				Toast.makeText(context, context.getText(R.string.response_error_login_other_phone), Toast.LENGTH_SHORT).show();
					
				// The in-memory session is cleared first, then the stored sid and login flag, and
				// Login opens last.
				ServiceCore.setSessionId(null);
				ServiceCore.setLoginId(null);
				ServiceCore.setLoggedIn(false);
					
				if (preferences == null)
					preferences = new UserSettings(context);
					
				preferences.putString("sid", null);
				preferences.setLoginState(false);
					
				Intent intent = new Intent(context, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}break;
			default: {
			}break;
		}
			}
		return 0;
	}
}
