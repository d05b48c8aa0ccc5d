package com.fenvevik.model.parser;

import com.fenvevik.model.ApiResponse;

import org.json.JSONObject;

/**
 * Fills a response from reply JSON. getCode matches the number a request class passes to super.
 */
public interface ResponseParser {
	ApiResponse parse(ApiResponse response, JSONObject json);
	int getCode();
}
