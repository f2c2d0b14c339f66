/*
 * Stores and reads rows of "table_records" through DatabaseProvider, finding them by "_id", url,
 * package name, day or report state. insertRecord updates the row that already has the record's
 * url, or inserts a new one. updateRecord, updateTaskid and updateDayOfYear change a few columns
 * of rows chosen by id. The getters copy cursor columns into Record objects by position. Every
 * method is static synchronized, so calls made through this class run one at a time.
 */
package com.prilador.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.prilador.sdk.DeviceInfo;

import java.util.ArrayList;

public class DatabaseUtils {
	/**
	 * 插入一条新的数据库记录，url已存在时更新该记录
	 */
	public synchronized static long insertRecord(Context context, Record record) {
		// -1 is the failure value here, and updateRecord returns it too.
		long retId = -1;
		if (null == record) {
			return retId;
		}
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id"
		};
		String selection = "url=?";
		String[] selectionArgs = new String[]{
				record.getUrl()
		};
		// Finds any existing row with the same url, so that a url is stored once.
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		int localId = -1;
		if (null != cursor) {
			// The loop keeps the _id of the last matching row. With no match, localId stays -1 and
			// the record is inserted below.
			while (cursor.moveToNext()) {
				localId = cursor.getInt(0);
			}
			if (null != cursor) {
				cursor.close();
			}
	
			// On the update path, dayOfYear and filePath are not written, so an existing row keeps
			// its original day and downloaded file path.
			if (localId != -1) {
	
				ContentValues values = new ContentValues();
				values.put("url", record.getUrl());
				// pkgName is written only when non-empty. A blank package therefore never
				// overwrites one that is already stored.
				if (!TextUtils.isEmpty(record.getPkgName())){
					values.put("pkgName", record.getPkgName());
				}
				values.put("cname", record.getCname());
				values.put("iaction", record.getIaction());
				values.put("md5", record.getApkmd5());
				
				values.put("downsucc", record.getDownsucc());
				values.put("installsucc", record.getInstallsucc());
				values.put("appactive", record.getAppactive());
				values.put("sin", record.getSin());
				values.put("rpt", record.getRpt());
				values.put("appname", record.getAppname());
				values.put("appicon", record.getAppicon());
	
				// The id is put straight into the where clause. It is an int, so it needs no
				// quoting.
				int rowcount = dbProvider.update("table_records", values, "_id=" + localId, null);
	
				SDKLog.e("DatabaseUtils:insertRecord --> update ", "id " + localId +" count " +rowcount);
				// Returns the existing id even when rowcount is 0.
				return localId;
			} else {
				ContentValues values = new ContentValues();
				values.put("url", record.getUrl());
				if (!TextUtils.isEmpty(record.getPkgName())){
					values.put("pkgName", record.getPkgName());
				}
				values.put("cname", record.getCname());
				values.put("iaction", record.getIaction());
				values.put("md5", record.getApkmd5());
				
				values.put("downsucc", record.getDownsucc());
				values.put("installsucc", record.getInstallsucc());
				values.put("appactive", record.getAppactive());
				values.put("sin", record.getSin());
				values.put("rpt", record.getRpt());
				values.put("appname", record.getAppname());
				values.put("appicon", record.getAppicon());
				// Only new rows get a day stamp, which decides whether getRecentRecords sees them.
				values.put("dayOfYear", record.getDayofyear());
				
				// The value from dbProvider.insert is returned unchanged as the new row id.
				long retid = dbProvider.insert("table_records", values);
	
				SDKLog.e("DatabaseUtils:insertRecord --> insert ", "retId " + retid);
				return retid;
			}
		}
		
		// Reached only when the query gave a null cursor. The record is then inserted without any
		// duplicate-url check.
		ContentValues values = new ContentValues();
		values.put("url", record.getUrl());
		if (!TextUtils.isEmpty(record.getPkgName())){
			values.put("pkgName", record.getPkgName());
		}
		values.put("cname", record.getCname());
		values.put("iaction", record.getIaction());
		values.put("md5", record.getApkmd5());
		
		values.put("downsucc", record.getDownsucc());
		values.put("installsucc", record.getInstallsucc());
		values.put("appactive", record.getAppactive());
		values.put("sin", record.getSin());
		values.put("rpt", record.getRpt());
		values.put("appname", record.getAppname());
		values.put("appicon", record.getAppicon());
		values.put("dayOfYear", record.getDayofyear());
		
		long retid = dbProvider.insert("table_records", values);

		SDKLog.e("DatabaseUtils:insertRecord --> else insert ", "retId " + retid);
		return retid;
	}

	/**
	 * 更新数据库记录
	 */
	public synchronized static long updateRecord(Context context, Record record, long id) {
		if (null == record) {
			return -1;
		}
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id"
		};
		String selection = "_id=?";
		String[] selectionArgs = new String[]{
				String.valueOf(id)
		};
		// The cursor is closed without being read. Whether the id exists is judged only from the
		// update's row count.
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		if (null != cursor) {
			cursor.close();
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(record.getPkgName())){
				values.put("pkgName", record.getPkgName());
			}
			// filePath and dayOfYear are always overwritten, even with null or 0 from the record.
			values.put("filePath", record.getFilePath());
			values.put("dayOfYear", record.getDayofyear());

			int rowcount = dbProvider.update("table_records", values, "_id=" + id, null);

			SDKLog.e("DatabaseUtils:insertRecord --> updateRecord ", record.getFilePath() + " id " + id +" count " +rowcount+record.getPkgName());
			// Example: id 7 matching one row gives rowcount 1 and returns 7. An unknown id gives 0
			// and returns -1.
			return rowcount > 0 ? id : -1;
		} else {
			return -1;	
		}
	}

	/**
	 * 获取待上报且删除重试次数不超过2的记录
	 */
	public synchronized static ArrayList<Record> getRptRecord(Context context) {
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id",
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"deltimes",
				"appname",
				"appicon"
		};
		// Matches rows with rpt equal to 1 and deltimes of 0 to 2. After updateTaskid sets
		// deltimes to 3, the row stops being returned.
		String selection = "rpt = ? and deltimes <= 2 ";
		String[] selectionArgs = new String[]{
				String.valueOf(1)
		};
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		ArrayList<Record> records = new ArrayList<Record>();
		Record record = null;

		if (null == cursor) {
			return records;
		}
		while (cursor.moveToNext()) {
			// Rows whose _id reads as -1 are skipped. The same check appears in each getter.
			if (cursor.getInt(0) == -1) {
				continue;
			}
			record = new Record();
			// Cursor indexes follow the columns array order. Adding or removing a column means
			// shifting every index after it.
			record.setId(cursor.getLong(0));
			record.setUrl((cursor.getString(1)));
			record.setPkgName((cursor.getString(2)));
			record.setFilePath((cursor.getString(3)));

			record.setCname((cursor.getString(4)));
			record.setIaction((cursor.getString(5)));
			record.setApkmd5((cursor.getString(6)));

			record.setDownsucc((cursor.getString(7)));
			record.setInstallsucc((cursor.getString(8)));
			record.setAppactive((cursor.getString(9)));
			// sin, rpt, dayOfYear and deltimes are read as ints. Every other column is read as a
			// string.
			record.setSin(cursor.getInt(10));
			record.setRpt(cursor.getInt(11));
			record.setDayofyear(cursor.getInt(12));

			// Of the getters, only this one reads deltimes into the record.
			record.setDelTimes(cursor.getInt(13));
			record.setAppname((cursor.getString(14)));
			record.setAppicon((cursor.getString(15)));
			records.add(record);
		}
		if (null != cursor) {
			cursor.close();
		}
		return records;
	}

	/**
	 * 获取当天的记录
	 */
	public synchronized static ArrayList<Record> getRecentRecords(Context context) {
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id",
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"appname",
				"appicon"
		};
		// Compares against DeviceInfo.getToday(), the same value updateDayOfYear writes. Rows
		// restamped there therefore show up here.
		String selection = "dayOfYear = ? ";
		String[] selectionArgs = new String[]{
				String.valueOf(DeviceInfo.getToday())
		};
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		ArrayList<Record> records = new ArrayList<Record>();
		Record record = null;

		if (null == cursor) {
			return records;
		}
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) == -1) {
				continue;
			}
			record = new Record();
			record.setId(cursor.getLong(0));
			record.setUrl((cursor.getString(1)));
			record.setPkgName((cursor.getString(2)));
			record.setFilePath((cursor.getString(3)));

			record.setCname((cursor.getString(4)));
			record.setIaction((cursor.getString(5)));
			record.setApkmd5((cursor.getString(6)));

			record.setDownsucc((cursor.getString(7)));
			record.setInstallsucc((cursor.getString(8)));
			record.setAppactive((cursor.getString(9)));
			record.setSin(cursor.getInt(10));
			record.setRpt(cursor.getInt(11));
			
			// This column list has no deltimes, so appname and appicon sit at 13 and 14, one lower
			// than in getRptRecord.
			record.setDayofyear(cursor.getInt(12));
			record.setAppname((cursor.getString(13)));
			record.setAppicon((cursor.getString(14)));
			records.add(record);
		}
		if (null != cursor) {
			cursor.close();
		}
		return records;
	}

	/**
	 * 用url获取数据库记录
	 */
	public synchronized static Record getRecord(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		// The column list stops at dayOfYear, so the returned record has no appname or appicon.
		String[] columns = new String[]{
				"_id",
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear"
		};
		String selection = "url=?";
		String[] selectionArgs = new String[]{
				String.valueOf(url)
		};
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		Record record = null;
		// If several rows share the url, the last row read wins. The result is null when nothing
		// matches or the cursor is null.
		while (null != cursor && cursor.moveToNext()) {
			if (cursor.getInt(0) == -1) {
				continue;
			}
			// The _id is read only for the -1 check and is not copied into the record with setId.
			record = new Record();
			record.setUrl((cursor.getString(1)));
			record.setPkgName((cursor.getString(2)));
			record.setFilePath((cursor.getString(3)));

			record.setCname((cursor.getString(4)));
			record.setIaction((cursor.getString(5)));
			record.setApkmd5((cursor.getString(6)));

			record.setDownsucc((cursor.getString(7)));
			record.setInstallsucc((cursor.getString(8)));
			record.setAppactive((cursor.getString(9)));
			record.setSin(cursor.getInt(10));
			record.setRpt(cursor.getInt(11));
			record.setDayofyear(cursor.getInt(12));
		}
		if (null != cursor) {
			cursor.close();
		}
		return record;
	}

	/**
	 * 更新某条记录的删除重试次数
	 */
	public synchronized static void updateTaskid(Context context, long id, int deltimes) {
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		ContentValues values = new ContentValues();

		// deltimes counts delete retries. A value above 2 removes the row from getRptRecord's
		// results.
		values.put("deltimes", deltimes);

		// The id is concatenated into the where clause. rowcount is only logged, so a missing id
		// goes unnoticed by callers.
		int rowcount = dbProvider.update("table_records", values, "_id=" + id, null);

		SDKLog.e(" doll", "updateTaskid " + rowcount);

	}

	/**
	 * Restamps each listed row id with today's day, using one update per id. An empty list makes
	 * no updates.
	 */
	public synchronized static void updateDayOfYear(Context context, ArrayList<Long> dlist) {
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		for (int i = 0; i < dlist.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("dayOfYear", DeviceInfo.getToday());
			int rowcount = dbProvider.update("table_records", values, "_id=" + String.valueOf(dlist.get(i)), null);
			SDKLog.e(" doll", "updateDayOfYear " + rowcount);

		}

	}

	public synchronized static Record getRecordById(Context context, long id) {
		// -1 is the failure value returned by insertRecord and updateRecord. Passing it in returns
		// null without a query.
		if (id == -1) {
			return null;
		}
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id",
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"appname",
				"appicon"
		};
		String selection = "_id=?";
		String[] selectionArgs = new String[]{
				String.valueOf(id)
		};
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		Record record = null;
		// When no row matches or the cursor is null, record stays null.
		while (null != cursor && cursor.moveToNext()) {
			if (cursor.getInt(0) == -1) {
				continue;
			}
			// As in getRecord, the id is not copied into the returned record.
			record = new Record();
			record.setUrl((cursor.getString(1)));
			record.setPkgName((cursor.getString(2)));
			record.setFilePath((cursor.getString(3)));

			record.setCname((cursor.getString(4)));
			record.setIaction((cursor.getString(5)));
			record.setApkmd5((cursor.getString(6)));

			record.setDownsucc((cursor.getString(7)));
			record.setInstallsucc((cursor.getString(8)));
			record.setAppactive((cursor.getString(9)));
			record.setSin(cursor.getInt(10));
			record.setRpt(cursor.getInt(11));
			record.setDayofyear(cursor.getInt(12));
			record.setAppname(cursor.getString(13));
			record.setAppicon(cursor.getString(14));
		}
		if (null != cursor) {
			cursor.close();
		}
		return record;
	}

	public synchronized static Record getRecordByPkg(Context context, String pkg) {
		// A null or empty package returns null at once. insertRecord never stores an empty
		// pkgName, so such a lookup could not match anyway.
		if (TextUtils.isEmpty(pkg)) {
			return null;
		}
		DatabaseProvider dbProvider = DatabaseProvider.getDBProvider(context);
		String[] columns = new String[]{
				"_id",
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"appname",
				"appicon"
		};
		String selection = "pkgName=?";
		String[] selectionArgs = new String[]{
				String.valueOf(pkg)
		};
		Cursor cursor = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		Record record = null;
		// If several rows share the package name, the last row read is returned.
		while (null != cursor && cursor.moveToNext()) {
			if (cursor.getInt(0) == -1) {
				continue;
			}
			record = new Record();
			record.setUrl((cursor.getString(1)));
			record.setPkgName((cursor.getString(2)));
			record.setFilePath((cursor.getString(3)));

			record.setCname((cursor.getString(4)));
			record.setIaction((cursor.getString(5)));
			record.setApkmd5((cursor.getString(6)));

			record.setDownsucc((cursor.getString(7)));
			record.setInstallsucc((cursor.getString(8)));
			record.setAppactive((cursor.getString(9)));
			record.setSin(cursor.getInt(10));
			record.setRpt(cursor.getInt(11));
			record.setDayofyear(cursor.getInt(12));
			record.setAppname(cursor.getString(13));
			record.setAppicon(cursor.getString(14));
		}
		if (null != cursor) {
			cursor.close();
		}
		return record;
	}
}
