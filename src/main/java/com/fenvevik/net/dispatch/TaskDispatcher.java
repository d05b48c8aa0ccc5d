/*
 * Ties HTTP results to the pending request queue and to the session state held in ServiceCore.
 * prepare drains the queue when the callback is a logout. parseResponse turns the body into task
 * fields through a parser chosen by the task's type. manageQueue removes duplicate login and
 * status requests, trims the queue to ServiceCore's maximum and stamps the session ID.
 * onPostProcess reacts to result codes by requeuing, logging in again or closing activities, then
 * notifies the task. Messages and notifications go through the shared Handler, which setHandler
 * must supply before any stage posts to it.
 */
package com.fenvevik.net.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiRequest;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.LogoutResponse;
import com.fenvevik.model.RequestQueue;
import com.fenvevik.model.StatusResponse;
import com.fenvevik.model.parser.BasicResponseParser;
import com.fenvevik.model.parser.ResponseParser;
import com.fenvevik.net.HttpResult;
import com.fenvevik.net.ResponseProcessor;
import com.fenvevik.surface.BaseActivity;
import com.fenvevik.surface.Login;
import com.fenvevik.surface.ServiceCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskDispatcher extends ResponseProcessor
{
	/**
	 * Receives what codes 3, 4 and 1003 and is attached to tasks before notifyResult; it stays
	 * null until setHandler is called.
	 */
	private Handler handler;
	/**
	 * 类型对应的解析器容器.
	 */
	private Map parsers = new HashMap();
	
	@Override
	public final HttpResult prepare(RequestQueue pendingQueue, HttpResult prev)
	{
		synchronized (prev)
		{
			// 退出消息需要清理全部的队列.
			if (prev.getCallback() != null)
			{
				ApiResponse callbackTask = prev.getCallback();
				// Any result that carries a callback is marked inactive, whatever the callback's
				// type.
				prev.setActive(false);
	 	
				if (callbackTask instanceof LogoutResponse)
				{
					// Each queued task is completed with false and code 3, notified through the
					// handler and removed.
					for (ApiResponse task : pendingQueue)
					{
						task.setResult(false, 3);
						task.setHandler(handler);
						task.notifyResult();
						pendingQueue.remove(task);
					}
				}
			}
		}
		
		return prev;
	}
	
	@Override
	public final HttpResult parseResponse(ApiResponse task, RequestQueue pendingQueue, Context context, HttpResult response)
	{
		if (task != null)
		{
			synchronized (response)
			{
				// The base class fills response.b() from the body; null means there was no body or
				// it was not valid JSON.
				response = super.parseResponse(task, pendingQueue, context, response);
	
				if (response.b() != null)
				{
					// 设置解析器.
					ResponseParser parser = (ResponseParser) parsers.get(task.getType());
					// A type with no registered parser falls back to a new BasicResponseParser on
					// each call.
					parser = (parser == null? new BasicResponseParser() : parser);
					parser.parse(task, response.b());
				}
				else
				{
					// 在任务里设置一个状态. 错误
					task.setResult(false, 2);
				}
				
				// The task is attached even when parsing failed, so later stages can read it
				// through getTask.
				response.setTask(task);
			}
		}
		
		return response;
	}
	
	/**
	 * 整理待发送队列: 清理重复的登录和状态请求, 超出上限时丢弃最早加入的任务,
	 * 并为请求填入会话ID.
	 */
	@Override
	public final HttpResult manageQueue(ApiResponse task, RequestQueue pendingQueue, HttpResult response)
	{
		if (task == null) return response;
		
		if (task instanceof LoginRequest)
		{
			synchronized (pendingQueue)
			{
				// 新的登录请求替换掉队列中旧的登录和状态请求.
				for (ApiResponse item : pendingQueue)
				{
					if (item instanceof LoginRequest || item instanceof StatusResponse)
					{
						pendingQueue.remove(item);
					}
				}
			}
		}
		
		if (task instanceof StatusResponse)
		{
			synchronized (pendingQueue)
			{
				// 有新的状态请求插入队列, 清理掉旧的未发出的.
				for (ApiResponse item : pendingQueue)
				{
					if (item instanceof StatusResponse)
					{
						pendingQueue.remove(item);
					}
				}
			}
		}
		
		synchronized (pendingQueue)
		{
			// Example: with a maximum of 10 and 13 queued, discard is 3, and the three tasks
			// polled first are completed with false and code 1 and notified.
			if (pendingQueue.size() > ServiceCore.getMaxQueueSize())
			{
				// 需要取消掉指定个数, 最早加入列表的.
				int discard = pendingQueue.size() - ServiceCore.getMaxQueueSize();
				for (int discarded = 0; discarded < discard; discarded++)
				{
					ApiResponse discardingTask = pendingQueue.poll();
					
					// poll returns null once the queue is empty, and such a null is skipped.
					if (discardingTask != null)
					{
						discardingTask.setResult(false, 1);
						discardingTask.setHandler(handler);
						discardingTask.notifyResult();
					}
				}
			}
		}
		
		if (task instanceof ApiRequest)
		{
			// 填入当前会话ID.
			if (ServiceCore.getSessionId() != null)
			{
				((ApiRequest)task).setSessionId(ServiceCore.getSessionId());
			}
			else
			{
				// Without a session ID, none is set; the handler gets what 3 and the task's
				// priority becomes 3.
				Message message = handler.obtainMessage();
				message.what = 3;
				message.sendToTarget();
				
				task.setPriority(3);
			}
		}
		return response;
	}
	
	@Override
	public final HttpResult finish(HttpResult response)
	{
		// While ServiceCore.canceled is set the result is returned untouched; otherwise flag bit 1
		// is added and the handled and retried markers are both set to 1.
		if (!ServiceCore.canceled)
		{
			synchronized (response)
			{
				response.addFlags(1);
				response.markHandled(1);
				// A result marked this way reports getRetryCount() 1, which makes onPostProcess
				// skip its notifyResult call.
				response.markRetried(1);
			}
		}
		
		return response;
	}
	
	@Override
	public final HttpResult onError(Exception e, HttpResult response)
	{
		// Posts what 1003 with the exception as obj; the result itself is not changed.
		Message message = handler.obtainMessage();
		message.what = 1003;
		message.obj = e;
		message.sendToTarget();
		return response;
	}


	/**
	 * @param handler the handler to set
	 */
	public final void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	public final void registerParser(ResponseParser parser)
	{
		parsers.put(parser.getCode(), parser);
	}
	
	@Override
	public final HttpResult onPostProcess(ApiResponse task, RequestQueue pendingQueue, Context context, HttpResult response)
	{

		if (task != null)
		{
			boolean taskConsumed = false;

			// 在解析完成之后进行内容的提前处理
			switch (task.getResultCode())
			{
				// Code -100 only marks the task invalid; the task is still notified further down.
				case -100:
				{
					task.setValid(false);
				}break;
				
				case 4:
				{
					UserSettings preferences = new UserSettings(context);
					// Both stored strings must be non-null; the task is enqueued before the
					// LoginRequest built from them.
					if (preferences.getString("login_id", null) != null && preferences.getString("password", null) != null)
					{
						// 保存的帐号可用: 重新排入此任务并发起登录.
						synchronized (pendingQueue)
						{
							pendingQueue.enqueue(task);
						}
						pendingQueue.enqueue(new LoginRequest(preferences.getString("login_id", null), preferences.getString("password", null)));
						
						// taskConsumed skips the final notifyResult, and the break leaves the
						// switch before the logout steps below run.
						taskConsumed = true;
						break;
					}
					
					// Without saved credentials the login state is cleared, every tracked activity
					// is finished, and Login is started only if at least one of them was visible.
					preferences.setLoginState(false);
					ServiceCore.setLoggedIn(false);
					boolean showLogin = false;
					for (BaseActivity activity : (List<BaseActivity>) ServiceCore.activities)
					{
						if (activity.isVisible())
						{
							showLogin = true;
						}
						activity.finish();
					}
					
					if (showLogin)
					{
						Intent intent = new Intent(context, Login.class);
						// Android requires NEW_TASK when an activity is started from a context
						// that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					
					synchronized (pendingQueue)
					{
						// Only queued ApiRequest items are notified and removed; other task types
						// stay in the queue.
						for (ApiResponse item : pendingQueue)
						{
							if (item instanceof ApiRequest)
							{
								item.setHandler(handler);
								item.notifyResult();
								pendingQueue.remove(item);
							}
						}
					}
				}break;
				case 6:
				{
					// Code 6 requeues the task and, when a session ID exists, queues a
					// StatusResponse for it; otherwise the handler gets what 3.
					synchronized (pendingQueue)
					{
						pendingQueue.enqueue(task);
					}
					
					if (ServiceCore.getSessionId() != null)
					{
						pendingQueue.enqueue(new StatusResponse(ServiceCore.getSessionId()));
					}
					else
					{
						Message message = handler.obtainMessage();
						message.what = 3;
						message.sendToTarget();
					}
					
					taskConsumed = true;
				}break;
			}
			
			synchronized (response)
			{
				// Code 0 copies the session ID and login ID into ServiceCore and marks the user
				// logged in; any other code posts what 4 and adds flag bit 1.
				if (task.isCompleted() && response.getTask() instanceof LoginRequest)
				{
					if (task.getResultCode() == 0)
					{
						LoginRequest loginTask = (LoginRequest) task;
						ServiceCore.setSessionId(loginTask.getSessionId());
						ServiceCore.setLoggedIn(true);
						ServiceCore.setLoginId(loginTask.getLoginId());
					}
					else
					{
						Message loginFail = handler.obtainMessage();
						loginFail.what = 4;
						loginFail.sendToTarget();
						
						response.addFlags(1);
					}
				}
				
				if (!taskConsumed)
				{
					// A result whose retry marker is 1 is not notified here; see finish.
					if (response.getRetryCount() != 1)
					{
						task.setHandler(handler);
						task.notifyResult();
					}
				}
			}
		}
		
		return response;
	}
	
}
