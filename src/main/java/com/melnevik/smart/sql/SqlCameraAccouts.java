/*
 * Keeps camera accounts in one table of the shared SqlOp.DATABASE_NAME database. Passwords are
 * encrypted with DesUtils on every write and decrypted on every read. Most methods open the
 * database and call createTable before entering synchronized(lock). The delete and clear methods
 * open it inside the lock and skip createTable. Every method closes the database before it returns
 * normally. The lock is inherited from DatabaseSync and shared with the other subclasses that use
 * the same database file, so their table operations never overlap.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DesUtils;

import java.util.LinkedList;
import java.util.List;

public class SqlCameraAccouts extends DatabaseSync {

	String	m_tableName	= "tcameraccountv3";
	String	m_userId;

	public void setUserId(String userid) {
		m_userId = userid;
	}

	public SqlCameraAccouts(Context context) {
	}

	/**
	 * The existence check runs before the lock and only the CREATE runs inside it. Because p2p_uid
	 * is UNIQUE, a second row with the same uid is rejected. ID is an INTEGER PRIMARY KEY that no
	 * insert sets, so SQLite assigns it as the row id.
	 */
	public void createTable(SQLiteDatabase db) {
		if (!tabbleIsExist(db, MyAppContext.getInstance(), m_tableName)) {
			synchronized (lock) // 这里是加锁，所有调用了这个db里所有表的操作，都能够同步，因为它实际上调用的同一个数据库，区分只是表名不同而已
			{
				String sql = "CREATE TABLE " + m_tableName + " (ID INTEGER PRIMARY KEY," + " name, p2p_type, p2p_uid UNIQUE, password, screenshoot_fileName,online, streamType)";
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 ** 获取所有的摄像头，从数据库读取后，返回一个CAMERA 列表。
	 **/
	public List<CameraAccount> getCameras() {
		List<CameraAccount> devs = new LinkedList<CameraAccount>();
		// The database is opened and the table ensured before the lock is taken. Only the query
		// itself is serialized.
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			String sql = "SELECT * FROM " + m_tableName;
			Log.i("sql", sql);
			try {
				DesUtils des = new DesUtils();
				Cursor c = db.rawQuery(sql, null);
				// Each row becomes one CameraAccount. If decrypting a password throws, the catch
				// ends the loop and the accounts read so far are still returned.
				while (c.moveToNext())
				{
					CameraAccount record = new CameraAccount();
					record.camera_name = c.getString(c.getColumnIndex("name"));
					record.p2p_uid = c.getString(c.getColumnIndex("p2p_uid"));
					record.p2p_type = c.getInt(c.getColumnIndex("p2p_type"));
					record.password = des.decrypt(c.getString(c.getColumnIndex("password")));
					record.screenshoot_fileName = c.getString(c.getColumnIndex("screenshoot_fileName"));
					record.online = c.getInt(c.getColumnIndex("online"));
					record.lastStreamTyp = c.getInt(c.getColumnIndex("streamType"));
					devs.add(record);
					Log.i("sql", " name=" + record.camera_name + " p2p_type=" + record.p2p_type);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			return devs;
		}// end of synchronized
	}

	public CameraAccount getCamera(String camera_uid) {
		CameraAccount record = null;
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			String sql = "SELECT * FROM " + m_tableName + " where p2p_uid=?";
			Log.i("sql", sql);
			try {
				DesUtils des = new DesUtils();
				Cursor c = db.rawQuery(sql, new String[] { String.valueOf(camera_uid) });
				// p2p_uid is UNIQUE, so this loop sees at most one row. The result is null when no
				// row matches or when the query fails before a row is read.
				while (c.moveToNext())
				{
					record = new CameraAccount();
					record.camera_name = c.getString(c.getColumnIndex("name"));
					record.p2p_uid = c.getString(c.getColumnIndex("p2p_uid"));
					record.p2p_type = c.getInt(c.getColumnIndex("p2p_type"));
					record.password = des.decrypt(c.getString(c.getColumnIndex("password")));
					record.screenshoot_fileName = c.getString(c.getColumnIndex("screenshoot_fileName"));
					record.online = c.getInt(c.getColumnIndex("online"));
					record.lastStreamTyp = c.getInt(c.getColumnIndex("streamType"));
					Log.i("sql", " name=" + record.camera_name + " p2p_type=" + record.p2p_type);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			return record;
		}// end of synchronized
	}

	/**
	 * Replaces the whole table with the given list: it deletes every row, then inserts each
	 * account in turn. Nothing wraps these steps in a transaction, so a failure partway leaves
	 * only the rows inserted before it. A null list throws inside the outer try, and the table is
	 * left empty.
	 */
	public void resetCameras(List<CameraAccount> devlist) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			// This runs outside the try, so an exception here leaves the method before any insert.
			db.delete(m_tableName, null, null);
			try {
				DesUtils des = new DesUtils();
				for (CameraAccount dev : devlist) {
					ContentValues cv = new ContentValues();
					cv.put("name", dev.camera_name);
					cv.put("p2p_type", dev.p2p_type);
					cv.put("p2p_uid", dev.p2p_uid);
					cv.put("password", des.encrypt(dev.password));
					cv.put("screenshoot_fileName", dev.screenshoot_fileName);
					cv.put("online", dev.online);
					cv.put("streamType", dev.lastStreamTyp);

					Log.i("sql", "insert DeviceSensor ..");
					try {
						// A duplicate p2p_uid in the list makes insert return -1 instead of
						// throwing. That account is then simply not stored.
						db.insert(m_tableName, null, cv);
					} catch (Exception e) {
						Log.i("sql", "insert DeviceSensor failed");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			db.close();
		}// end of synchronized
	}

	/**
	 * Returns false when building values or encrypting throws, or when the insert fails, such as
	 * for a duplicate uid.
	 */
	public boolean insertCamera(CameraAccount dev) {

		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		Log.i("sql", " " + dev.camera_name + " " + dev.p2p_type + " " + dev.p2p_uid + " " + dev.screenshoot_fileName);
		// Each return path inside the lock closes the database first.
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			try {
				DesUtils des = new DesUtils();
				ContentValues cv = new ContentValues();
				cv.put("name", dev.camera_name);
				cv.put("p2p_type", dev.p2p_type);
				cv.put("p2p_uid", dev.p2p_uid);
				cv.put("password", des.encrypt(dev.password));
				cv.put("screenshoot_fileName", dev.screenshoot_fileName);
				cv.put("online", dev.online);
				cv.put("streamType", dev.lastStreamTyp);
				if (db.insert(m_tableName, null, cv) == -1) {
					db.close();
					Log.i("sql", "insertCamera failed");
					return false;
				}
			} catch (Exception e) {
				db.close();
				Log.i("sql", "insertCamera failed");
				return false;
			}
			db.close();
			return true;
		}// endof synchronized
	}

	/**
	 * Finds the row by p2p_uid and rewrites every other column from dev. The uid itself never
	 * changes, and when no row has it the update does nothing.
	 */
	public void updateCamera(CameraAccount dev) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		Log.i("sql", "updateCamera");
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			String key = "p2p_uid";
			String[] args = { dev.p2p_uid + "" };
			try {
				DesUtils des = new DesUtils();
				ContentValues cv = new ContentValues();
				cv.put("name", dev.camera_name);
				cv.put("p2p_type", dev.p2p_type);
				cv.put("password", des.encrypt(dev.password));
				cv.put("screenshoot_fileName", dev.screenshoot_fileName);
				cv.put("online", dev.online);
				cv.put("streamType", dev.lastStreamTyp);
				db.update(m_tableName, cv, key + "=?", args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
		}// end of synchronized
	}

	// 从摄像头列表中直接删除一个摄像头
	public void deleteCamera(CameraAccount dev) {
		// No createTable runs here. If the table is missing, execSQL throws and the exception is
		// dropped.
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sqlexe = "DELETE FROM " + m_tableName + " WHERE p2p_uid=?";
			Object[] args = { String.valueOf(dev.p2p_uid) };
			Log.i("sql", sqlexe);
			try {
				db.execSQL(sqlexe, args);
			} catch (Exception e) {
			}
			db.close();
		}// end of synchronized
	}

	/**
	 * index is compared with the ID column, which is the row id SQLite assigned on insert. After
	 * resetCameras empties the table, three accounts get IDs 1, 2 and 3, but after single deletes
	 * and inserts the IDs no longer follow list positions.
	 */
	public void deleteCamera(int index) {
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			// index is an int, so the concatenated text is always a plain number.
			String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID=" + index;
			Log.i("sql", sqlexe);
			try {
				db.execSQL(sqlexe);
			} catch (Exception e) {
			}
			db.close();
		}// end of synchronized
	}

	/**
	 * Same sqlite_master count as the other table-existence checks. It returns false on a null
	 * name, when the table is absent, or on any error.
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
	} // end of tableIsExist

	/**
	 * Deletes all rows but keeps the table, unlike a DROP.
	 */
	public void clearCameras() {
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sqlexe = "DELETE FROM " + m_tableName;
			Log.i("sql", sqlexe);
			try {
				db.execSQL(sqlexe);
			} catch (Exception e) {
			}
			db.close();
		}// end of synchronized
	}

	/**
	 * Sets online to 0 on every row and leaves all other columns as they are.
	 */
	public void resetCameraOnline() {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		Log.i("sql", "updateCamera");
		synchronized (lock) // 加进去，保证整个函数都是只能由一个线程调用，因为只用了这一个数据库，所以不存在一个函数占用数据库并行锁时，另一个函数去访问数据库的情况
		{
			String[] args = new String[0];
			try {
				ContentValues cv = new ContentValues();
				cv.put("online", 0);
				// 空的where条件表示更新所有行
				db.update(m_tableName, cv, "", args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
		}// end of synchronized
	}
}
