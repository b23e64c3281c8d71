/*
 * Stores the if-then rules of each device for one user in a per-user SQLite table in the
 * SqlOp.DATABASE_NAME database, converting between Ifthen objects and rows. Rows are addressed by
 * the pair of id (the rule's index) and deviceId. getIfttts, insertIfttt and resetIfthenList call
 * createTable first so the table exists; deleteIfthen does not. Each method opens the database per
 * call and closes it inside synchronized(lock), and updateIfthen is built from deleteIfthen
 * followed by insertIfttt.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.Ifthen;
import com.melnevik.smart.utils.TsvUtil;

import java.util.LinkedList;
import java.util.List;

public class SqlIfthen extends DatabaseSync {
	String m_userId;
	String m_tableName;

	/**
	 * Only computes the table name, prefixed tIfthenV1; the table itself is created by the first
	 * method that calls createTable.
	 */
	public SqlIfthen(Context context, String userId) {
		m_userId = TsvUtil.StringFilter(userId);
		String transUserId = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tIfthenV1" + transUserId;
	}

	/**
	 * Rebinds this object to another user's table without creating it or touching the previous
	 * one.
	 */
	public void setUserId(String userid) {
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tIfthenV1" + TsvUtil.specialCharToUnderline(m_userId);
	}

	/**
	 * No column has a declared type, so each value keeps the storage type it was inserted with,
	 * and matches on id depend on the type of the value compared.
	 */
	public void createTable(SQLiteDatabase db) {
		if (!this.tabbleIsExist(db, MyAppContext.getInstance(), m_tableName)) {

			synchronized (lock) {
				String sql = "CREATE TABLE "
						+ m_tableName
						+ " (id , ifthenName, ifType, ifSensorId, ifData, thenType, "
						+ "thenDevId,thenDevNodeId, thenCmdId, thenTimeout, thenTimeoutCmdId, timerDateFlag, timerHour, timerMinute, "
						+ "enable, deviceId)";

				// A failed CREATE, such as when another caller created the table after the
				// unlocked existence check, only prints the stack trace.
				try {
					db.execSQL(sql);
				} catch (java.lang.Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns deviceId's rules in ascending id order; any exception ends the loop silently,
	 * returning the rules read so far, or an empty list.
	 */
	public List<Ifthen> getIfttts(String deviceId) {
		List<Ifthen> Ifthens = new LinkedList<Ifthen>();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		this.createTable(db);
		synchronized (lock) {
			String sql = "SELECT * FROM " + m_tableName
					+ " where deviceId=? order by id asc";
			Log.i("sql", sql);
			
			try {
				Cursor c = db.rawQuery(sql, new String[]{deviceId});
				Log.i("sql", "colume count=" + c.getColumnCount() + " row count=" + c.getCount());
				while (c.moveToNext()) {
					Ifthen record = new Ifthen();
					record.index = c.getInt(c.getColumnIndex("id"));
					record.name = c.getString(c.getColumnIndex("ifthenName"));
					record.ifType = c.getInt(c.getColumnIndex("ifType"));
					record.ifSensorId = c.getInt(c.getColumnIndex("ifSensorId"));
					record.ifData = c.getInt(c.getColumnIndex("ifData"));
					record.thenType = c.getInt(c.getColumnIndex("thenType"));
					record.thenDevId = c.getInt(c.getColumnIndex("thenDevId"));
					record.thenDevNodeId = c.getInt(c.getColumnIndex("thenDevNodeId"));
					record.thenCmdId = c.getInt(c
							.getColumnIndex("thenCmdId"));
					record.thenTimeout = c.getInt(c
							.getColumnIndex("thenTimeout"));
					record.thenTimeoutCmdId = c.getInt(c
							.getColumnIndex("thenTimeoutCmdId"));
					// The timerFlag field lives in the column named timerDateFlag, here and in
					// both write methods.
					record.timerFlag = c.getInt(c
							.getColumnIndex("timerDateFlag"));
					record.timerHour = c.getInt(c.getColumnIndex("timerHour"));
					record.timerMinute = c.getInt(c
							.getColumnIndex("timerMinute"));
					// The deviceId column is not copied back into the Ifthen objects.
					record.enable = c.getInt(c.getColumnIndex("enable"));
					Ifthens.add(record);
					Log.i("sql", "idx=" + record.index + " name=" + record.name
							+ " timerFlag=" + record.timerFlag
							+ " thenTimeoutCmdid=" + record.thenTimeoutCmdId);
				}

			} catch (Exception e) {
			}
			db.close();
			return Ifthens;
		}

	}

	/**
	 * Appends one row with no duplicate check, so calling it for an index that already exists
	 * leaves two rows with that id for the device.
	 */
	public void insertIfttt(Ifthen ifthen, String deviceId) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		this.createTable(db);
		synchronized (lock) {

			ContentValues cv = new ContentValues();
			cv.put("id", ifthen.index);
			cv.put("ifthenName", ifthen.name);
			cv.put("ifType", ifthen.ifType);
			cv.put("ifSensorId", ifthen.ifSensorId);
			cv.put("ifData", ifthen.ifData);
			cv.put("thenType", ifthen.thenType);

			cv.put("thenDevId", ifthen.thenDevId);
			cv.put("thenDevNodeId", ifthen.thenDevNodeId);
			cv.put("thenCmdId", ifthen.thenCmdId);
			cv.put("thenTimeout", ifthen.thenTimeout);
			cv.put("thenTimeoutCmdId", ifthen.thenTimeoutCmdId);

			cv.put("timerDateFlag", ifthen.timerFlag);
			cv.put("timerHour", ifthen.timerHour);
			cv.put("timerMinute", ifthen.timerMinute);

			cv.put("enable", ifthen.enable);
			cv.put("deviceId", deviceId);
			try {
				db.insert(m_tableName, null, cv);
			} catch (Exception e) {
				Log.i("sql", "insert failed, msg=" + e.toString());
			}
			db.close();

		}
	}
	/**
	 * This is a delete followed by an insert, with no transaction, so a failed insert loses the
	 * rule.
	 */
	public void updateIfthen(Ifthen ifthen, String deviceId) {
		// The delete must come first: insertIfttt never replaces a row, so inserting before
		// deleting would remove the new row along with the old one.
		this.deleteIfthen(ifthen, deviceId);
		this.insertIfttt(ifthen, deviceId);

	}
	/**
	 * Does not call createTable, so before the table exists the DELETE throws and the exception is
	 * ignored.
	 */
	public void deleteIfthen(Ifthen ifthen, String deviceId) {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance()
					.openOrCreateDatabase(SqlOp.DATABASE_NAME,
							Context.MODE_PRIVATE, null);
			// id is bound as an integer so it matches the integer values stored by insert
			String sqlexe = "DELETE FROM " + m_tableName + " WHERE id=?"
					+ " and deviceId=?";
			Log.i("sql", sqlexe);
			try {
				db.execSQL(sqlexe, new Object[]{ifthen.index, deviceId});
			} catch (java.lang.Exception e) {

			}
			db.close();
			
		}

	}

	/**
	 * Same sqlite_master count as in SqlFingerPrintLock but taken under the lock; returns false
	 * for a null name, no matching table or any exception.
	 */
	public boolean tabbleIsExist(SQLiteDatabase mSQLite, Context context,
			String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		synchronized(lock){
			try {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
						+ tableName.trim() + "' ";
				Cursor cursor = mSQLite.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}

			} catch (Exception e) {
			}            
		}
		return result;
	}

	/**
	 * Deletes every row for deviceId and inserts one per list entry inside a single synchronized
	 * block, so no other locked method can run between the delete and the inserts; an empty list
	 * clears the device, and a null list throws at size() after the delete has run.
	 */
	public void resetIfthenList(List<Ifthen> IfthenList, String deviceId){
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance()
					.openOrCreateDatabase(SqlOp.DATABASE_NAME,
							Context.MODE_PRIVATE, null);
			// createTable and tabbleIsExist synchronize on the same lock again; this works because
			// Java monitors are reentrant for the thread already holding them.
			createTable(db);
			String whereArgs[]={deviceId};
			db.delete(m_tableName, "deviceId=?", whereArgs);
			
			Log.i("sql", "reset Ifthen list , size=" + IfthenList.size() );
			for(Ifthen ifthen:IfthenList){
				ContentValues cv = new ContentValues();
				cv.put("id", ifthen.index);
				cv.put("ifthenName", ifthen.name);
				cv.put("ifType", ifthen.ifType);
				cv.put("ifSensorId", ifthen.ifSensorId);
				cv.put("ifData", ifthen.ifData);
				cv.put("thenType", ifthen.thenType);
				
				cv.put("thenDevId", ifthen.thenDevId);
				cv.put("thenDevNodeId", ifthen.thenDevNodeId);
				cv.put("thenCmdId", ifthen.thenCmdId);
				cv.put("thenTimeout", ifthen.thenTimeout);
				cv.put("thenTimeoutCmdId", ifthen.thenTimeoutCmdId);
				
				cv.put("timerDateFlag", ifthen.timerFlag);
				cv.put("timerHour", ifthen.timerHour);
				cv.put("timerMinute", ifthen.timerMinute);
				
				cv.put("enable", ifthen.enable);
				cv.put("deviceId", deviceId);
				// A failed insert is logged and the loop moves on, so the table can hold fewer
				// rules than IfthenList.
				try {
					db.insert(m_tableName, null, cv);
				}catch (Exception e) {
					Log.i("sql", "resetIfthenList: insert Ifthen failed");
				}
			}

			db.close();
			
		}
	}
}
