package com.fenvevik.model;

/**
 * Built with 5. Only sid is sent.
 */
public final class LogoutResponse extends ApiRequest {
	public LogoutResponse(String sid) {
		super(5);
		url = "https://203.0.113.10/user/logout";
		this.sid = sid;
	}
}
