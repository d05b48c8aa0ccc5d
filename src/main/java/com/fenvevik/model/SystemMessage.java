/*
 * A Message2 fixed to type 1, built by fromJson.
 */
package com.fenvevik.model;

public final class SystemMessage extends Message2 {
	public SystemMessage(long date, int from, String name, String content) {
		super(1, date, from, name, content);
	}
}
