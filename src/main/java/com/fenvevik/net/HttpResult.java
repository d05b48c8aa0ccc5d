/*
 * Mutable holder for one HTTP exchange: the raw response, the JSON parsed from it, the task it
 * belongs to, a callback task, a bit set of flags, and retry, handled and active markers. Setters
 * return this so processor stages can chain them. reset() restores all eight fields to their
 * initial values, so one instance can be reused as a fresh result.
 */
package com.fenvevik.net;

import b.a.a.a.i;

import com.fenvevik.model.ApiResponse;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 请求的结果.
 */
public final class HttpResult implements i
{
	/**
	 * 处理标志.
	 */
	private int flags = 252;
	
	/**
	 * 如果是异常, 此处为null.
	 */
	private JSONObject json = null;

	/**
	 * HTTP Response.
	 */
	private HttpResponse response = null;
	
	/**
	 * 当前HTTP任务.
	 */
	private ApiResponse task = null;
	
	/**
	 * A non-null callback makes TaskDispatcher.prepare mark this result inactive.
	 */
	private ApiResponse callback = null;
	
	/**
	 * 是否已经重试过了.
	 */
	private int retryCount = 0;
	
	private boolean active = true;
	
	private int handled = 0;
	
	/**
	 * 获得处理标志.
	 */
	public final int getFlags()
	{
		return flags;
	}
	
	
	/**
	 * 设置标志位.
	 */
	public final HttpResult setFlags(int pFlags)
	{
		flags = pFlags;
		return this;
	}
	
	
	/**
	 * 设置当前HTTP任务.
	 * @param task
	 */
	public final HttpResult setTask(ApiResponse task)
	{
		this.task = task;
		return this;
	}
	
	public final HttpResult setResponse(HttpResponse response)
	{
		this.response = response;
		return this;
	}
	
	
	public final HttpResult setJson(JSONObject json)
	{
		this.json = json;
		return this;
	}


	/**
	 * 活跃表示该结果还需要继续处理. 默认设置为true.
	 * @param active
	 */
	public final void setActive(boolean active)
	{
		this.active = active;
	}
	
	
	/**
	 * 增加标志位.
	 */
	public final HttpResult addFlags(int flag)
	{
		// Sets only the given bits, e.g. flags 252 with addFlags(1) becomes 253.
		flags |= flag;
		return this;
	}
	
	public final HttpResult setCallback(ApiResponse callback)
	{
		// When a callback is already set, the swap and the new callback's getContent() call run
		// while holding the old callback's monitor; the first assignment takes no lock.
		if (this.callback != null)
		{
			synchronized (this.callback)
			{
				this.callback = callback;
				if (callback != null)
				{
					callback.getContent();
				}
			}
		}
		else
		{				
			this.callback = callback;
		}
		return this;
	}
	
	@Override
	public final JSONObject b()
	{
		return json;
	}
	
	/**
	 * 清除标志位.
	 * @param flag
	 */
	public final HttpResult clearFlags(int flag)
	{
		// Clears only the given bits, e.g. 253 with clearFlags(1) goes back to 252.
		flags &= ~flag;
		return this;
	}
	
	public final HttpResponse getResponse()
	{
		return response;
	}
	
	public final ApiResponse getTask()
	{
		return task;
	}
	
	
	public final HttpResult markRetried(int retry)
	{
		// Stores 1 whatever value is passed, so getRetryCount only reports 0 or 1.
		retryCount = 1;
		return this;
	}
	
	public final HttpResult markHandled(int handled)
	{
		// Like markRetried, the argument is ignored and 1 is stored.
		this.handled = 1;
		return this;
	}
	
	
	/**
	 * 重置后, 相当于新的结果.
	 */
	public final void reset()
	{
		json = null;
		response = null;
		task = null;
		callback = null;
		active = true;
		flags = 252;
		retryCount = 0;
		handled = 0;
	}
	
	
	/**
	 * @return the retryCount
	 */
	public final int getRetryCount()
	{
		return retryCount;
	}
	
	/**
	 * @return the active
	 */
	public final boolean isActive()
	{
		return active;
	}
	
	
	public final ApiResponse getCallback()
	{
		return callback;
	}
	
	
	/**
	 * @return the handled
	 */
	public final int getHandled()
	{
		return handled;
	}


	@Override
	public final b.a.a.a.a_2 j()
	{
		return this.task;
	}
}
