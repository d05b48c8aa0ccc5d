/*
 * Handler type 5 ignores the task and always returns 0; the two-argument constructor discards its
 * arguments.
 */
package com.fenvevik.net.handler.session;

import android.content.Context;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;

public final class NoopHandler implements ResponseHandler
{

	public NoopHandler()
	{
	}
	public NoopHandler(Context context, UserSettings preferences)
	{
		super();
	}
	
	
	@Override
	public final int getType()
	{
		return 5;
	}

	@Override
	public final int handle(ApiResponse task)
	{
		return 0; 
	}
}
