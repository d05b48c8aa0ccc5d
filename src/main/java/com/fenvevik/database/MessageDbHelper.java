/*
 * Opens the local SQLite message database and, the first time it is created, builds its single
 * message table; MessageStore reads from that table and MessageHandler writes received messages
 * into it.
 */
package com.fenvevik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库辅助类:负责连接本地消息存储sqlite数据库，并处理建表动作
 *
 */
public final class MessageDbHelper extends SQLiteOpenHelper {

	// 数据库名
	private static final String DATABASE_NAME = "forolder001";

	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	// 消息表名
	public static final String TABLE_NAME = "FOROLDER_001_MESSAGE";

	/*
	 * constructors
	 */
	public MessageDbHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private MessageDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The factory and version arguments are not passed on: the superclass always gets a null
		// cursor factory and the fixed version constant.
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE `");
		sql.append(TABLE_NAME);
		// Column names are wrapped in backticks because from is an SQL keyword, so writers must
		// quote that column the same way.
		sql.append("` (`type` int, `date` long, `from` int, `uname` varchar(32), `content` varchar(256), `");
		sql.append("belongs` varchar(17))");
	
		database.execSQL(sql.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
