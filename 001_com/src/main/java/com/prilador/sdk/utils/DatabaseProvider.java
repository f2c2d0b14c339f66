package com.prilador.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK数据库, 保存下载记录
 */
public class DatabaseProvider extends SQLiteOpenHelper {

	/**
	 * One instance per process, built on the application context, so an Activity passed in is not
	 * retained.
	 */
	private static DatabaseProvider instance;

	private DatabaseProvider(Context context) {
		super(context.getApplicationContext(), "uniplay.db", null, 1);
	}

	public static synchronized DatabaseProvider getDBProvider(Context context) {
		if (instance == null)
			instance = new DatabaseProvider(context);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Schema version is 1 and onUpgrade does nothing, so any column change here also needs the
		// version passed to super raised and handled in onUpgrade. deltimes starts at 0.
		db.execSQL("CREATE TABLE table_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgName TEXT,"
				+ " filePath TEXT, cname TEXT, iaction TEXT, md5 TEXT, downsucc TEXT, installsucc TEXT, appactive TEXT,"
				+ " sin INTEGER, rpt INTEGER, dayOfYear INTEGER, deltimes INTEGER DEFAULT 0, appname TEXT, appicon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(table, columns, selection, args, null, null, orderBy);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}
}
