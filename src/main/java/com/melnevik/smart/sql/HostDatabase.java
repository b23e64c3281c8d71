/*
 * Stores device host records in the DeviceList table of the hostInfo.db database and reads them
 * back as HostInfo objects. Each method opens the database through the given Context, runs one
 * statement, and closes it again before returning, so no connection is kept between calls. Every
 * exception from the statement is caught and dropped, and failed reads fall back to an empty list,
 * null or 0. Only insertHostRecord creates the table, so reads and updates before the first insert
 * run against a missing table and take those fallback results. No lock is taken here.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.smart.data.HostInfo;

import java.util.LinkedList;
import java.util.List;

public class HostDatabase{
	
	private static final String	TABLE_NAME	= "DeviceList";

	/**
	 * Checks sqlite_master first, so calling this again leaves an existing table untouched. Every
	 * column except _id is declared without a type, so SQLite keeps each value with the type it
	 * was given.
	 */
	public void createTable(SQLiteDatabase db, Context context) {
		if (!tabbleIsExist(db, context, TABLE_NAME)) {
			String sql = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + " hostName, hostNumber, password, relay_status)";
			try {
				db.execSQL(sql);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the rows in _id order, which with AUTOINCREMENT is insertion order. A missing table
	 * or a failing query gives an empty list, and an exception midway keeps the rows already
	 * added.
	 */
	public List<HostInfo> getHostRecord(Context context) {
		List<HostInfo> recordList = new LinkedList<HostInfo>();
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		String sql = "SELECT * FROM " + TABLE_NAME + " order by _id ";
		Log.i("sql", sql);
		try {
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				// Column indexes are looked up by name for every row. relay_status is read back as
				// an int.
				HostInfo record = new HostInfo(c.getString(c.getColumnIndex("hostName")), c.getString(c.getColumnIndex("hostNumber")),c.getString(c.getColumnIndex("password")), c.getInt(c.getColumnIndex("relay_status")));
				recordList.add(record);
			}
		} catch (Exception e) {
		}
		db.close();
		return recordList;
	}

	/**
	 * Looks up by hostName; returns null when no row matches or the query fails.
	 */
	public HostInfo getHostRecord(Context context,String hostName) {
		HostInfo record = null;
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		String sql = "SELECT * FROM " + TABLE_NAME + " where hostName=?";
		Log.i("sql", sql);
		try {
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(hostName) });
			// When several rows share the host name, only the first one the query returns is used.
			if (c.moveToNext()) {
				record = new HostInfo(c.getString(c.getColumnIndex("hostName")), c.getString(c.getColumnIndex("hostNumber")),c.getString(c.getColumnIndex("password")), c.getInt(c.getColumnIndex("relay_status")));
			}
		} catch (Exception e) {
		}
		db.close();
		return record;
	}

	/**
	 * Changes relay_status on every row whose name and number both match. When no row matches,
	 * nothing changes and nothing is reported.
	 */
	public void updateHostRecord(Context context, HostInfo info) {
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		String sql = "UPDATE "+TABLE_NAME+" SET relay_status=? WHERE hostName=? and hostNumber=?";
		Object[] args = { String.valueOf(info.getRelayStatus()), String.valueOf(info.getName()), String.valueOf(info.getNumber()) };
		Log.i("sql", sql);
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
		}
		db.close();
	}
	
	/**
	 * Starts at 0, so "no matching row", "table missing" and "stored status 0" all return the same
	 * value.
	 */
	public int getHostStatus(Context context, HostInfo info){
		int status = 0;
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		String sql = "SELECT relay_status FROM "+TABLE_NAME+" WHERE hostName=? and hostNumber=?";
		String[] args = { String.valueOf(info.getName()), String.valueOf(info.getNumber()) };
		Log.i("sql", sql);
		try {
			Cursor c = db.rawQuery(sql, args);
			if (c.moveToNext()) {
				status = c.getInt(c.getColumnIndex("relay_status"));
			}
		} catch (Exception e) {
		}
		db.close();
		Log.i("sql","status="+status);
		return status;
	}
	
	/**
	 * Creates the table on demand before inserting, and is the only method here that does so.
	 */
	public void insertHostRecord(Context context, HostInfo info) {
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		createTable(db, context);
		ContentValues cv = new ContentValues();
		cv.put("hostName", info.getName());
		// The number is stored as text. For example, a number 5 is stored as "5", which equals the
		// String.valueOf(number) that updateHostRecord and getHostStatus bind, so those lookups
		// match this row.
		cv.put("hostNumber", "" + info.getNumber());
		cv.put("password", info.getPassword());
		cv.put("relay_status", info.getRelayStatus());

		try {
			// SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
			// and that result is ignored here.
			db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
		}
		db.close();
	}

	/**
	 * Removes every row with this host name, whatever its number.
	 */
	public void deleteHostRecord(Context context, String hostName) {
		SQLiteDatabase db = context.openOrCreateDatabase("hostInfo.db", Context.MODE_PRIVATE, null);
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE hostName=?";
		Object[] args = { String.valueOf(hostName) };
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
		}
		db.close();
	}

	/**
	 * Counts sqlite_master entries of type table whose name equals the trimmed argument. It
	 * returns false for a null name, when nothing is found, or when the query throws.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type =\'table\' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
