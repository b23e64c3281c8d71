/*
 * Persists device sensors in a per-user SQLite table inside the shared database
 * SqlOp.DATABASE_NAME, with rows keyed by sensor index (ID) and the device id they belong to. Read
 * and write methods each open a connection through MyAppContext and call createTable first. They
 * then run under the lock inherited from DatabaseSync and close the connection before returning;
 * the two delete methods skip createTable. Sensor fields map one to one onto columns. Most
 * failures are caught, so callers get empty lists, default objects or zeroed arrays.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.utils.TsvUtil;

import java.util.LinkedList;
import java.util.List;

public class SqlSensor extends DatabaseSync {
	/**
	 * "tsensorV1" plus the filtered user id with special characters replaced by underscores,
	 * giving one table per user id.
	 */
	String m_tableName;
	String m_userId;

	public SqlSensor(Context context, String userid) {
		m_userId = TsvUtil.StringFilter(userid);
		String userid_table = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tsensorV1" + userid_table;
	}

	/**
	 * Points this instance at another user's table; that table is created by the next method that
	 * calls createTable.
	 */
	public void setUserId(String userid) {
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tsensorV1" + TsvUtil.specialCharToUnderline(m_userId);
	}

	/**
	 * Only ID has a declared INTEGER type; the other columns are untyped and keep whatever types
	 * are inserted. A CREATE that fails, for example because the table appeared after the
	 * existence check, is silently ignored.
	 */
	public void createTable(SQLiteDatabase sqldb) {
		if (!tabbleIsExist(sqldb, MyAppContext.getInstance(), m_tableName)) {
			synchronized (lock) {

				String sql = "CREATE TABLE "
						+ m_tableName
						+ " (ID INTEGER, deviceId , name, roomid, type, subtype, timeout, userflag, baudrate, protocol, reserv, node, rx, tx)";

				try {
					sqldb.execSQL(sql);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the device's sensors ordered by ID, or an empty list when none exist. On an
	 * exception the stack trace is printed and the rows read so far are returned.
	 */
	public List<DeviceSensor> getSensors(String deviceId) {

		List<DeviceSensor> devs = new LinkedList<DeviceSensor>();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {

			String sql = "SELECT * FROM " + m_tableName
					+ " WHERE deviceId=? order by ID asc";
			Log.i("sql", sql);
			try {
				Cursor c = db.rawQuery(sql, new String[] { deviceId });

				while (c.moveToNext()) {
					DeviceSensor record = new DeviceSensor();
					record.index = c.getInt(c.getColumnIndex("ID"));
					record.name = c.getString(c.getColumnIndex("name"));
					record.RoomID = c.getInt(c.getColumnIndex("roomid"));
					record.type = c.getInt(c.getColumnIndex("type"));
					record.subType = c.getInt(c.getColumnIndex("subtype"));
					record.timeout = c.getInt(c.getColumnIndex("timeout"));
					record.userFlag = c.getInt(c.getColumnIndex("userflag"));
					record.baudrate = c.getInt(c.getColumnIndex("baudrate"));
					record.protocol = c.getInt(c.getColumnIndex("protocol"));
					record.reserv = c.getInt(c.getColumnIndex("reserv"));
					record.node = c.getInt(c.getColumnIndex("node"));
					record.rx = c.getInt(c.getColumnIndex("rx"));
					record.tx = c.getInt(c.getColumnIndex("tx"));
					devs.add(record);

					Log.i("sql", "id=" + record.index + " name=" + record.name
							+ " type=" + record.type);

				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			return devs;
		}
	}

	/**
	 * Clears every sensor of the device, then inserts each list entry, so the table holds exactly
	 * that list for the device; an empty list just clears it. A failed insert is logged and the
	 * loop moves to the next sensor.
	 */
	public void resetSensors(List<DeviceSensor> devlist, String deviceId) {

		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			String where = "deviceId" + "=?";
			String[] whereValue = { deviceId };

			db.delete(m_tableName, where, whereValue);

			for (DeviceSensor dev : devlist) {
				ContentValues cv = new ContentValues();

				cv.put("ID", dev.index);
				cv.put("deviceId", deviceId);
				cv.put("name", dev.name);
				cv.put("roomid", dev.RoomID);
				cv.put("type", dev.type);
				cv.put("subtype", dev.subType);
				cv.put("timeout", dev.timeout);
				cv.put("userflag", dev.userFlag);
				cv.put("baudrate", dev.baudrate);
				cv.put("protocol", dev.protocol);
				cv.put("reserv", dev.reserv);
				cv.put("node", dev.node);
				cv.put("rx", dev.rx);
				cv.put("tx", dev.tx);

				Log.i("sql", "insert DeviceSensor ..");
				try {
					db.insert(m_tableName, null, cv);
				} catch (Exception e) {
					Log.i("sql", "insert DeviceSensor failed");
				}

			}
			db.close();
		}
	}

	/**
	 * Writes one row with every sensor field; no existing row is looked up first.
	 */
	public void insertSensor(DeviceSensor dev, String deviceId) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			ContentValues cv = new ContentValues();

			cv.put("ID", dev.index);
			cv.put("deviceId", deviceId);
			cv.put("name", dev.name);
			cv.put("roomid", dev.RoomID);
			cv.put("type", dev.type);
			cv.put("subtype", dev.subType);
			cv.put("timeout", dev.timeout);
			cv.put("userflag", dev.userFlag);
			cv.put("baudrate", dev.baudrate);
			cv.put("protocol", dev.protocol);
			cv.put("reserv", dev.reserv);
			cv.put("node", dev.node);
			cv.put("rx", dev.rx);
			cv.put("tx", dev.tx);
			try {
				db.insert(m_tableName, null, cv);
			} catch (Exception e) {
				Log.i("sql", "insert DeviceSensor failed");
			}
			db.close();
		}
	}

	/**
	 * Overwrites every field except ID and deviceId on rows matching both, with the index bound as
	 * its string form. If no row matches, nothing changes and no row is added, and errors are
	 * ignored.
	 */
	public void updateSensor(DeviceSensor dev, String deviceId) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			ContentValues cv = new ContentValues();
			cv.put("name", dev.name);
			cv.put("roomid", dev.RoomID);
			cv.put("type", dev.type);
			cv.put("subtype", dev.subType);
			cv.put("timeout", dev.timeout);
			cv.put("userflag", dev.userFlag);
			cv.put("baudrate", dev.baudrate);
			cv.put("protocol", dev.protocol);
			cv.put("reserv", dev.reserv);
			cv.put("node", dev.node);
			cv.put("rx", dev.rx);
			cv.put("tx", dev.tx);

			String[] whereValues = { String.valueOf(dev.index), deviceId };

			try {
				db.update(m_tableName, cv, "ID" + "=? AND deviceId=?",
						whereValues);
			} catch (Exception e) {
			}
			db.close();
		}

	}

	/**
	 * Removes rows by the sensor's index and the device id. Because createTable is not called, a
	 * missing table makes the DELETE throw, and the error is dropped.
	 */
	public void deleteSensor(DeviceSensor dev, String deviceId) {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance()
					.openOrCreateDatabase(SqlOp.DATABASE_NAME,
							Context.MODE_PRIVATE, null);

			String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID="
					+ dev.index + " AND deviceId=?";

			Log.i("sql", sqlexe);

			try {
				db.execSQL(sqlexe, new Object[] { deviceId });
			} catch (Exception e) {
			}

			db.close();
		}
	}

	/**
	 * Same removal as the other overload, but taking the index directly so no DeviceSensor object
	 * is needed.
	 */
	public void deleteSensor(int index, String deviceId) {
		synchronized (lock) {

			SQLiteDatabase db = MyAppContext.getInstance()
					.openOrCreateDatabase(SqlOp.DATABASE_NAME,
							Context.MODE_PRIVATE, null);

			String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID=" + index
					+ " AND deviceId=?";

			Log.i("sql", sqlexe);

			try {
				db.execSQL(sqlexe, new Object[] { deviceId });
			} catch (Exception e) {
			}

			db.close();
		}
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name and returns true for a
	 * count above zero. Null names and failed queries give false. Unlike the scene store's
	 * version, this one does not take the lock, and the context is unused.
	 */
	public boolean tabbleIsExist(SQLiteDatabase sqdb, Context ctx,
			String tabname) {
		boolean result = false;

		if (tabname == null) {
			return false;
		}

		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";

			Cursor cursor = sqdb.rawQuery(sql, new String[] { tabname.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns {type, subtype} for the sensor with this index on the device. With no matching row
	 * both stay 0, since a new int array is zero-filled. With several rows the last one read wins.
	 */
	public int[] getSensorTypeByIndex(int ifSensorId, String deviceId) {

		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			String sql = "SELECT type,subtype FROM " + m_tableName
					+ " WHERE deviceId=? AND ID="
					+ ifSensorId;
			Log.i("sql", sql);
			int res[] = new int[2];

			try {
				Cursor c = db.rawQuery(sql, new String[] { deviceId });

				while (c.moveToNext()) {
					res[0] = c.getInt(c.getColumnIndex("type"));
					res[1] = c.getInt(c.getColumnIndex("subtype"));

				}
				c.close();
			} catch (Exception e) {
			}
			db.close();
			return res;
		}
	}

	/**
	 * Loads one sensor by index for the device. If nothing matches, the newly built DeviceSensor
	 * is returned unchanged. On an error the trace is printed and whatever fields were read stay
	 * set.
	 */
	public DeviceSensor getSensorByIndex(int index, String deviceId) {

		DeviceSensor record = new DeviceSensor();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			String sql = "SELECT * FROM " + m_tableName
					+ " WHERE deviceId=? AND ID=" + index;
			Log.i("sql", sql);
			try {
				Cursor c = db.rawQuery(sql, new String[] { deviceId });

				while (c.moveToNext()) {
					record.index = c.getInt(c.getColumnIndex("ID"));
					record.name = c.getString(c.getColumnIndex("name"));
					record.RoomID = c.getInt(c.getColumnIndex("roomid"));
					record.type = c.getInt(c.getColumnIndex("type"));
					record.subType = c.getInt(c.getColumnIndex("subtype"));
					record.timeout = c.getInt(c.getColumnIndex("timeout"));
					record.userFlag = c.getInt(c.getColumnIndex("userflag"));
					record.baudrate = c.getInt(c.getColumnIndex("baudrate"));
					record.protocol = c.getInt(c.getColumnIndex("protocol"));
					record.reserv = c.getInt(c.getColumnIndex("reserv"));
					record.node = c.getInt(c.getColumnIndex("node"));
					record.rx = c.getInt(c.getColumnIndex("rx"));
					record.tx = c.getInt(c.getColumnIndex("tx"));

					Log.i("sql", "id=" + record.index + " name=" + record.name
							+ " type=" + record.type);

				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			return record;
		}
	}
}
