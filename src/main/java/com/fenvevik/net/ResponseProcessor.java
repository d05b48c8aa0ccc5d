/*
 * Base chain of stages for handling an HTTP result. Each stage takes an HttpResult and returns
 * one, so an override can hand back a different instance. Every default returns its input
 * unchanged except parseResponse, which reads the response body as UTF-8 and stores it as a
 * JSONObject. Subclasses override only the stages they need.
 */
package com.fenvevik.net;

import android.content.Context;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.RequestQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常规的响应处理器, 可继承并实现具体处理逻辑.
 */
public abstract class ResponseProcessor {
	
	@SuppressWarnings("unused")
	public HttpResult prepare(RequestQueue pendingQueue, HttpResult prev)
	{
		return prev;
	}
	
	public HttpResult parseResponse(ApiResponse task, RequestQueue pendingQueue, Context context, HttpResult response)
	{
		if (response.getResponse() != null)
		{
			InputStream input = null;
			try
			{
				// If getting the stream fails, input stays null and the result is returned without
				// calling setJson, so any earlier JSON is kept.
				input = response.getResponse().getEntity().getContent();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				// HTTP请求异常
				e.printStackTrace();
			}
			
			// Lines are joined with no separator, so a body split as {"a": and 1} becomes {"a":1}.
			String json = "";
			if (input != null)
			{
				try
				{
					BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
					String line;
					while ((line = br.readLine()) != null)
					{
						json += line;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				
				// Empty or malformed text makes parsing fail, and setJson(null) then clears any
				// earlier JSON; TaskDispatcher treats a null b() as a failed parse.
				JSONObject jsonRes = null;
				try
				{
					jsonRes = new JSONObject(json);					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}	
				
				response = response.setJson(jsonRes);
			}
		}
		return response;
	}

	@SuppressWarnings("unused")
	public HttpResult manageQueue(ApiResponse task, RequestQueue pendingQueue, HttpResult response)
	{
		return response;
	}
	
	/**
	 * HTTP处理完成后调用.
	 * @param response 请求结果
	 * @return 最终结果.
	 */
	public HttpResult finish(HttpResult response)
	{
		return response;
	}
	
	@SuppressWarnings("unused")
	public HttpResult onError(Exception e, HttpResult response)
	{
		return response;
	}
	
	/**
	 * 解析完成后, 进行本地的处理.
	 */
	@SuppressWarnings("unused")
	public HttpResult onPostProcess(ApiResponse task, RequestQueue pendingQueue, Context context, HttpResult response)
	{
		return response;
	}

	@SuppressWarnings("unused")
	public HttpResult onComplete(HttpResult response)
	{
		return response;
	}
}
