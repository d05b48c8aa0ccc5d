/*
 * For handler type 26, acts on a completed ServiceStatusResponse with code 0 and service state 2:
 * if ServiceCore reports the user info as expired, it asks ServiceCore to refresh it. Always
 * returns 0.
 */
package com.fenvevik.net.handler.session;

import android.content.Context;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.ServiceStatusResponse;
import com.fenvevik.surface.ServiceCore;

public final class ServiceStatusHandler implements ResponseHandler
{
	private Context context;
	
	public ServiceStatusHandler()
	{
		
	}
	
	/**
	 * 主要是关注登录后更新的状态.
	 * @param context
	 * @param preferences
	 */
	public ServiceStatusHandler(Context context, UserSettings preferences)
	{
		super();
		this.context = context;
	}

	@Override
	public final int getType()
	{
		return 26;
	}

	@Override
	public final int handle(ApiResponse task)
	{
		if (task != null && task instanceof ServiceStatusResponse)
		{
			ServiceStatusResponse statusTask = (ServiceStatusResponse) task;
			// context must be a ServiceCore instance, or this cast throws ClassCastException.
			ServiceCore daemon = (ServiceCore) context;
			
			if (statusTask.isCompleted()) {
			switch (statusTask.getResultCode())
			{
				case 0:
				{
					if (statusTask.getServiceState() == 2 && ServiceCore.isUserInfoExpired())
					{
						// 已经失效的, 此处重新获取User Info
						daemon.refreshUserInfo();
					}
				}break;
			}}
		}
		return 0;
	}
}
