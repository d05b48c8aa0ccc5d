/*
 * Dispatches messages on the service's handler. 3 triggers auto login and 4 triggers logout. 1000
 * routes an ApiResponse to the handler registered for its type, or else to the default handler.
 * 1003 drops the connection, marks the user as logged out and opens the login screen.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.net.handler.session.ResponseHandler;

final class ServiceCoreResultHandler implements Handler.Callback{

	private ServiceCore core;
	ServiceCoreResultHandler(ServiceCore core)
	{
		this.core = core;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case 3:
			core.autoLogin();
			break;
		case 4:
			core.logout();
			break;
		case 1000:
		{
			if (msg.obj != null && msg.obj instanceof ApiResponse)
			{

				ApiResponse response = (ApiResponse) msg.obj;
				// If neither a handler for the type nor a default handler exists, the response is
				// dropped.
				ResponseHandler handler = (ResponseHandler) core.handlers.get(response.getType());
				if (handler != null)
				{
					handler.handle(response);
				}else if (core.defaultHandler != null){
					core.defaultHandler.handle(response);
				}
			}
			break;
		}
		case 1003:
		{
			ServiceCore.connection = null;
			ServiceCore.setLoggedIn(false);
			Toast.makeText(core, core.getText(R.string.servicecore_no_certificate_error), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(core, Login.class);
			// NEW_TASK is required because a Service, not an Activity, starts this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			core.startActivity(intent);
			break;
		}

		}
		return true;
	}

}
