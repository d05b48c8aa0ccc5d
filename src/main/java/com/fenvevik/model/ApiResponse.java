package com.fenvevik.model;

import android.os.Handler;
import android.os.Message;

import b.a.a.a.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A request and, once answered, its result. req is the backend's result code, -100 until a reply
 * is parsed. Every handler set on it hears notifyResult, so the screen that sent it and the
 * service both see the result.
 */
public class ApiResponse implements a_2, Serializable {
	protected String url;
	private int type;
	private int req = -100;
	private boolean success = false;
	/**
	 * 0 unknown, 1 dropped from a full queue, 2 no reply, 3 logged out.
	 */
	private int errorCode = 0;
	private boolean valid = true;
	private int priority = 0;
	private transient List<Handler> handlers;

	public ApiResponse(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final String getUrl() {
		return url;
	}

	public final void setReq(int req) {
		this.req = req;
	}

	public final int getReq() {
		return req;
	}

	public final int getResultCode() {
		return req;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final boolean isResponded() {
		return success;
	}

	public final boolean isCompleted() {
		return success;
	}

	public final void setResult(boolean success, int errorCode) {
		this.success = success;
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setValid(boolean valid) {
		this.valid = valid;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public JSONObject toJson() {
		return new JSONObject();
	}

	public final String getContent() {
		JSONObject json = toJson();
		return json == null ? null : json.toString();
	}

	public final synchronized void setHandler(Handler handler) {
		if (handlers == null) {
			handlers = new ArrayList<Handler>();
		}
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public final synchronized void notifyResult() {
		if (handlers != null) {
			for (Handler handler : handlers) {
				Message message = handler.obtainMessage(1000, this);
				message.sendToTarget();
			}
		}
	}
}
