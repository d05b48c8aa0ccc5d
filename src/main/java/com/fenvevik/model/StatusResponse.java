package com.fenvevik.model;

/**
 * Built with 7. Only sid is sent.
 */
public final class StatusResponse extends ApiRequest {
	public StatusResponse(String sid) {
		super(7);
		url = "https://203.0.113.10/user/status";
		this.sid = sid;
	}
}
