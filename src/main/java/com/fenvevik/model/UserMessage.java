/*
 * A Message2 fixed to type 2, built by fromJson.
 */
package com.fenvevik.model;

public final class UserMessage extends Message2 {
	public UserMessage(long date, int from, String name, String content) {
		super(2, date, from, name, content);
	}
}
