package com.fenvevik.model;

/**
 * A request that carries the session id.
 */
public class ApiRequest extends ApiResponse {
	protected String sid;

	public ApiRequest(int type) {
		super(type);
	}

	public final void setSessionId(String sid) {
		this.sid = sid;
	}

	public final String getSessionId() {
		return sid;
	}
}
