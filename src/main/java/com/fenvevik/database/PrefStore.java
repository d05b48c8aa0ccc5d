/*
 * Typed wrappers around one private SharedPreferences file. Every call looks the file up by name,
 * so all instances read and write the same values. Each write builds an editor and commits it
 * synchronously, returning the commit result only for long and boolean writes. Reads return the
 * given default when a key is absent.
 */
package com.fenvevik.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	private Context context;

	public PrefStore(Context context) {
		this.context = context;
	}

	/**
	 * commit() blocks until the value is written, and its success flag is dropped here and in
	 * putString.
	 */
	public final void putInt(final String key, final int value) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public final void putString(final String key, final String value) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns false if the commit failed to write.
	 */
	public final boolean putLong(final String key, final long value) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	public final boolean putBoolean(final String key, final boolean value) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}


	/**
	 * As with every getter here, a key stored under another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public final int getInt(final String key, final int defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		return setting.getInt(key, defaultValue);
	}

	public final long getLong(final String key, final long defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		return setting.getLong(key, defaultValue);
	}

	public final String getString(final String key, final String defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		return setting.getString(key, defaultValue);
	}
	public final boolean getBoolean(final String key, final boolean defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		return setting.getBoolean(key, defaultValue);
	}

}
