/*
 * Turns one backend message object into a typed value. fromJson reads date, from, name and
 * content, then picks SystemMessage for 1, UserMessage for 2, a bare Message2 for 5 that holds
 * only its type, and null for anything else. The package-private constructor serves the two
 * subclasses, which fix the type.
 */
package com.fenvevik.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A message the backend delivers with a position reply: 1 system, 2 from a relative, 5 a logout
 * instruction.
 */
public class Message2 implements Serializable {
	private int type;
	private long date;
	private int from;
	private String userName;
	private String content;

	public Message2(int type) {
		this.type = type;
	}

	Message2(int type, long date, int from, String userName, String content) {
		this.type = type;
		this.date = date;
		this.from = from;
		this.userName = userName;
		this.content = content;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getDate() {
		return date;
	}

	public final int getFrom() {
		return from;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * Null for a type it does not know.
	 */
	public static Message2 fromJson(int type, JSONObject json) {
		// The opt readers give 0 or an empty string for a missing key, so a message without some
		// fields still builds.
		long date = json.optLong("date");
		int from = json.optInt("from");
		String name = json.optString("name");
		String content = json.optString("content");
		switch (type) {
		case 1:
			return new SystemMessage(date, from, name, content);
		case 2:
			return new UserMessage(date, from, name, content);
		case 5:
			return new Message2(5);
		default:
			return null;
		}
	}
}
