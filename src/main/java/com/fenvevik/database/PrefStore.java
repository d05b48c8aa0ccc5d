package com.fenvevik.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	private Context context;

	public PrefStore(Context context) {
		this.context = context;
	}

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

	public final boolean putLong(final String key, final long value) {
		boolean result = false;
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong(key, value);
		result = editor.commit();
		return result;
	}
	public final boolean putBoolean(final String key, final boolean value) {
		boolean result = false;
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(key, value);
		result = editor.commit();
		return result;
	}


	public final int getInt2(final String key, final int defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		int value = 0;
		value = setting.getInt(key, defaultValue);
		return value;
	}

	public final long getLong2(final String key, final long defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		long value = 0;
		value = setting.getLong(key, defaultValue);
		return value;
	}

	public final String getString2(final String key, final String defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		String value = setting.getString(key, defaultValue);
		return value;
	}
	public final boolean getBoolean2(final String key, final boolean defaultValue) {
		SharedPreferences setting = this.context.getSharedPreferences("forolder",
				Context.MODE_PRIVATE);
		boolean value = setting.getBoolean(key, defaultValue);
		return value;
	}

}
