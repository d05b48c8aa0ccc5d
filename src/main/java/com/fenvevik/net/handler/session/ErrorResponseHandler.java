/*
 * Turns a task's result code into user-facing reactions for handler type 0. Code 0 does nothing.
 * Codes 4 and 5 clear the login state and open Login, and every other code shows the
 * response_error_sendvalid_fault text. A null task returns -100, and any other call returns 0.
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

public final class ErrorResponseHandler implements ResponseHandler
{
	/**
	 * Both fields are null after the no-argument constructor; every non-zero code path needs
	 * context, while preferences is built on demand.
	 */
	private Context context;
	private UserSettings preferences;
	
	public ErrorResponseHandler()
	{
		
	}
	
	public ErrorResponseHandler(Context context, UserSettings preferences)
	{
		super();
		this.context = context;
		this.preferences = preferences;
		
	}

	@Override
	public final int getType()
	{
		return 0;
	}

	@Override
	public final int handle(ApiResponse task)
	{
		if (task != null)
		{
			switch (task.getResultCode())
			{
				case 0: {
				}break;
				
				case 4: {
					Toast.makeText(context, context.getText(R.string.response_error_no_login), Toast.LENGTH_SHORT).show();
					
					// Built lazily from context when the constructor was given none.
					if (preferences == null)
						preferences = new UserSettings(context);
					
					preferences.setLoginState(false);
					
					// The com.fenvevik.logout.activity broadcast goes out before Login is started.
					Intent intent = new Intent();
					intent.setAction("com.fenvevik.logout.activity");
					context.sendBroadcast(intent);

					// 需要重新登录
					Intent loginIntent = new Intent(context, Login.class);
					// REORDER_TO_FRONT brings an existing Login activity forward; NEW_TASK permits
					// starting it from a context that is not an Activity.
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loginIntent);
				}break;
				
				case 5: {
					// 此处需要强制重新登录.
					Toast.makeText(context, context.getText(R.string.response_error_login_other_phone), Toast.LENGTH_SHORT).show();
					
					// Unlike code 4, code 5 also clears the in-memory session in ServiceCore and
					// the stored sid.
					ServiceCore.setSessionId(null);
					ServiceCore.setLoginId(null);
					ServiceCore.setLoggedIn(false);
					
					if (preferences == null)
						preferences = new UserSettings(context);
					
					preferences.putString("sid", null);
					preferences.setLoginState(false);

					// 需要重新登录
					Intent intent = new Intent(context, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}break;

				default: {
					Toast.makeText(context, context.getText(R.string.response_error_sendvalid_fault), Toast.LENGTH_SHORT).show();
				}break;
			}
		}
		else
		{
			return -100;
		}
		
		return 0;
	}
}
