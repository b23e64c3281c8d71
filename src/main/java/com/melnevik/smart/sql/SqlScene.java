/*
 * Stores scenes in a per-user SQLite table inside the shared database SqlOp.DATABASE_NAME, with
 * rows keyed by scene index plus the device id they belong to. Each data method opens its own
 * connection through MyAppContext and ensures the table exists, except deleteScene. It then works
 * under the lock inherited from DatabaseSync and closes the connection before returning. Steps are
 * saved as the single string from stepsToString and rebuilt with initStepsFromString. Database
 * errors are caught, so callers see empty or default results instead of exceptions.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.Scene;
import com.melnevik.smart.utils.TsvUtil;

import java.util.LinkedList;
import java.util.List;

public class SqlScene extends DatabaseSync {
	/**
	 * "tsceneV1" followed by the filtered user id with special characters turned into underscores,
	 * giving each user id its own table.
	 */
	String m_tableName;
	String m_userId;

	public SqlScene(Context context, String userid) {
		m_userId = TsvUtil.StringFilter(userid);
		String userid_table = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tsceneV1" + userid_table;
	}

	public void setUserId(String userid) {
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tsceneV1" + TsvUtil.specialCharToUnderline(m_userId);
	}

	/**
	 * The existence check runs before the lock is taken. If another caller creates the table in
	 * between, the CREATE fails, the exception is dropped, and the table is still there. Columns
	 * carry no declared type, so values keep the types inserted.
	 */
	public void createTable(SQLiteDatabase sqldb) {
		if (!tabbleIsExist(sqldb, MyAppContext.getInstance(), m_tableName)) {
			synchronized (lock) {

				String sql = "CREATE TABLE " + m_tableName
						+ " (id, sceneName, sceneSteps, deviceId)";

				try {
					sqldb.execSQL(sql);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the device's scenes ordered by index, or an empty list when there are none. If the
	 * query fails partway, the rows already read stay in the list.
	 */
	public List<Scene> getScenes(String deviceId) {
		List<Scene> scenes = new LinkedList<Scene>();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {

			String sql = "SELECT * FROM " + m_tableName
					+ " where deviceId=? order by id asc";
			Log.i("sql", sql);

			Cursor c = null;
			try {
				c = db.rawQuery(sql, new String[] { deviceId });
				Log.i("sql", "colume count=" + c.getColumnCount());
				while (c.moveToNext()) {
					Log.i("sql", "moveto next");
					Scene record = new Scene();
					record.setIndex(c.getInt(c.getColumnIndex("id")));
					record.setName(c.getString(c.getColumnIndex("sceneName")));
					record.initStepsFromString(c.getString(c
							.getColumnIndex("sceneSteps")));
					scenes.add(record);

					Log.i("sql",
							"idx=" + record.getIndex() + " name="
									+ record.getName() + " steps="
									+ record.stepsToString());

				}
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
				}
			}
			db.close();
			return scenes;
		}
	}

	public void insertScene(Scene scene, String deviceId) {

		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {
			Log.i("sql", "insertScene:" + scene.stepsToString());

			ContentValues cv = new ContentValues();
			cv.put("id", scene.getIndex());
			cv.put("sceneName", scene.getName());
			cv.put("sceneSteps", scene.stepsToString());
			cv.put("deviceId", deviceId);

			try {
				db.insert(m_tableName, null, cv);
			} catch (Exception e) {
				Log.i("sql", "insert failed");
			}

			db.close();
		}
	}

	/**
	 * Replaces a scene by deleting rows with its index and device id, then inserting its current
	 * fields. Each step opens its own connection and takes the lock separately.
	 */
	public void updateScene(Scene scene, String deviceId) {
		deleteScene(scene, deviceId);
		insertScene(scene, deviceId);
	}

	/**
	 * No createTable call here, so on a missing table the DELETE throws and is ignored. The int
	 * index is concatenated into the statement, while the device id is bound.
	 */
	public void deleteScene(Scene scene, String deviceId) {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance()
					.openOrCreateDatabase(SqlOp.DATABASE_NAME,
							Context.MODE_PRIVATE, null);

			String sqlexe = "DELETE FROM " + m_tableName + " WHERE id="
					+ scene.getIndex() + " AND deviceId=?";

			Log.i("sql", sqlexe);

			try {
				db.execSQL(sqlexe, new Object[] { deviceId });
			} catch (Exception e) {
			}

			db.close();
		}
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name, and any count above zero
	 * means it exists. A null name or a failed query gives false. The context is unused.
	 */
	public boolean tabbleIsExist(SQLiteDatabase sqdb, Context ctx,
			String tabname) {
		boolean result = false;

		if (tabname == null) {
			return false;
		}
		synchronized (lock) {

			Cursor cursor = null;
			try {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";

				cursor = sqdb.rawQuery(sql,
						new String[] { tabname.trim() });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}

			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}

	}

	/**
	 * Deletes all scenes of the device and writes the given list in their place, so an empty list
	 * clears them. A failed insert is logged and the loop continues.
	 */
	public void resetSceneList(List<Scene> sceneList, String deviceId) {

		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {

			String where = "deviceId" + "=?";
			String[] whereValue = { deviceId };

			db.delete(m_tableName, where, whereValue);

			Log.i("sql", "reset scene list , size=" + sceneList.size());
			for (Scene scene : sceneList) {
				ContentValues cv = new ContentValues();

				cv.put("id", scene.getIndex());
				cv.put("sceneName", scene.getName());
				cv.put("sceneSteps", scene.stepsToString());
				cv.put("deviceId", deviceId);

				try {
					Log.i("sql", m_tableName
							+ " insert one record of scene.."
							+ scene.stepsToString());
					db.insert(m_tableName, null, cv);
				} catch (Exception e) {
					Log.i("sql", "resetSceneList: insert scene failed");
				}
			}

			db.close();
		}
	}

	/**
	 * Looks up one scene by index for the device. With no match the fresh, unfilled Scene is
	 * returned, and with several matches the last row read wins.
	 */
	public Scene getScene(int thenDevId, String deviceId) {
		Scene scene = new Scene();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(
				SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized (lock) {

			String sql = "SELECT * FROM " + m_tableName
					+ " where deviceId=? AND id=" + thenDevId;
			Log.i("sql", sql);

			Cursor c = null;
			try {
				c = db.rawQuery(sql, new String[] { deviceId });
				Log.i("sql", "colume count=" + c.getColumnCount());
				while (c.moveToNext()) {
					scene.setIndex(c.getInt(c.getColumnIndex("id")));
					scene.setName(c.getString(c.getColumnIndex("sceneName")));
					scene.initStepsFromString(c.getString(c
							.getColumnIndex("sceneSteps")));
				}
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
				}
			}
			db.close();
			return scene;
		}
	}

}
