package com.fenvevik.model;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Requests waiting for the worker. add puts a request last, enqueue puts it first, so it goes out
 * next. It can be iterated while requests are removed.
 */
public final class RequestQueue extends ConcurrentLinkedDeque<ApiResponse> {
	public final void enqueue(ApiResponse request) {
		addFirst(request);
	}
}
