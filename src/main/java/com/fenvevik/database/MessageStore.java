/*
 * Reads stored messages from the table MessageDbHelper creates and returns them as a cursor.
 */
package com.fenvevik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 最新消息存储类:负责读入消息数据库记录
 *
 */
public final class MessageStore {

	private MessageDbHelper dbHelper;

	private SQLiteDatabase db;

	/*
	 * constructor这里的dbHelper表类名带有了数据库的建表动作
	 */
	public MessageStore(Context context) {
		this.dbHelper = new MessageDbHelper(context);
	}

	// 按日期排序,最多返回200条
	public final Cursor query(String[] columns, String selection, String[] selectionArgs) {
		this.db = this.dbHelper.getReadableDatabase();
		// The columns argument is not passed on, so every column is returned; rows are sorted by
		// date in ascending order and capped at 200.
		return this.db.query(
			MessageDbHelper.TABLE_NAME, //table
			null,   //columns
			selection,  //selection
			selectionArgs, //selectionArgs
			null, //groupby
			null, //having
			"date", //orderby
			"200"); //limit
	}
}
