package com.fenvevik.model;

/**
 * Built with 26, the type ServiceStatusHandler is registered for.
 */
public final class ServiceStatusResponse extends ApiRequest {
	private int serviceState;

	public ServiceStatusResponse() {
		super(26);
	}

	public final int getServiceState() {
		return serviceState;
	}
}
