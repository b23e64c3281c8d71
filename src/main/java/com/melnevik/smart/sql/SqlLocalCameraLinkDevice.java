/*
 * Keeps a mapping from a device GUID plus peripheral index to a camera id, in table
 * tDeviceLinkCameraV1 of the shared history.db database. Each public operation opens the database,
 * calls createTable (which asks sqlite_master through tabbleIsExist and creates the table only
 * when absent), does its work inside the inherited lock, then closes the database. updateCameraId
 * acts as an upsert that collapses duplicate pairs to one row. Reads return an empty string when
 * nothing matches or the query throws.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;

public class SqlLocalCameraLinkDevice extends DatabaseSync {

	private String m_tableName = "tDeviceLinkCameraV1";
	
	public SqlLocalCameraLinkDevice() {
	}
	
	public void createTable(SQLiteDatabase db) {
		// The existence check runs before the lock is taken, so two threads can both see false;
		// the second CREATE TABLE then throws and is caught below.
		boolean result = tabbleIsExist(db, MyAppContext.getInstance(), m_tableName);
        if (result) {
            return;
        }
        synchronized (lock) {
            // The three columns have no declared type, so each value keeps the type it was written
            // with: a string GUID, an integer peripheral_id and a string camera_id.
            String sql = "CREATE TABLE " + m_tableName + " (GUID , peripheral_id, camera_id)";
            try {
                db.execSQL(sql);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}
	
	public String getCameraIdOfDevice(String strGuid, int nPeripheralIndex) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        String strCameraId = "";
        createTable(db);
        synchronized (lock) {
        	// Only the GUID is bound; the index is an int and is concatenated as a literal, e.g.
        	// GUID "abc" and index 3 give "where GUID=? and peripheral_id=3" with "abc" bound.
        	String sql = "SELECT * FROM "+ m_tableName+" where GUID=? and peripheral_id="+nPeripheralIndex;
            Log.i("sql", sql);
            try {
            	Cursor c = db.rawQuery(sql, new String[] {String.valueOf(strGuid)});
                // Only the first matching row is read, so with duplicate pairs the camera id
                // returned is whichever row SQLite yields first.
                if (c.moveToNext()) {
                	strCameraId = c.getString(c.getColumnIndex("camera_id"));
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
            db.close();
            return strCameraId;
        }
	}
	
	/**
	 * Adds a row without checking for an existing pair, so repeated calls leave duplicates. True
	 * means only that no exception reached the catch; the row id returned by insert is not
	 * examined.
	 */
	public boolean insertCameraLinkPeripheral(String GUID, int nPeripheralId, String strCameraId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("GUID", GUID);
            cv.put("peripheral_id", nPeripheralId);
            cv.put("camera_id", strCameraId);
            try {
                db.insert(m_tableName, null, cv);
            } catch (Exception e) {
            	db.close();
                Log.i("sql", "insert CameraLinkPeripheral failed");
                return false;
            }
            db.close();
            return true;
        }
	}

    /**
     * Removes every link to this camera id, across all GUIDs and peripheral indexes.
     */
    public void deleteCameraRecords(String camera_id) {
        SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        String[] args = {camera_id};
        synchronized (lock) {
            try {
                db.delete(m_tableName, "camera_id=?", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

	public void updateCameraId(String GUID, int nPeripheralId, String strCameraId) {
        SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        Log.i("sql", "updateCameraId" + " GUID=" + GUID + " peripheral_id=" + nPeripheralId + " CameraId=" + strCameraId);
        synchronized (lock) {
            // peripheral_id was stored as an integer and the column has no declared type, so the
            // bound string is cast to an integer in the where clauses below.
            String[] args = {GUID, String.valueOf(nPeripheralId)};
            try {
                String sql = "SELECT * FROM " + m_tableName + " where GUID=? and peripheral_id=" + nPeripheralId;
                ContentValues cv = new ContentValues();
                cv.put("GUID", GUID);
                cv.put("camera_id", strCameraId);
                cv.put("peripheral_id", nPeripheralId);
                // The count uses an integer literal, which matches the same rows as the cast below.
                Cursor c = db.rawQuery(sql, new String[] {String.valueOf(GUID)});
                // Update a single match, insert if none, otherwise replace all duplicates with one record
                if (c.getCount() == 1) {
                    // Exactly one match: all three columns of that row are rewritten, so only
                    // camera_id actually changes.
                    db.update(m_tableName, cv, "GUID=? AND peripheral_id=CAST(? AS INTEGER)", args);
                } else if (c.getCount() == 0) {
                    db.insert(m_tableName, null, cv);
                } else {
                    // Two or more matches, e.g. three rows for ("abc", 3): all three are deleted
                    // and one new row is inserted, leaving a single link.
                    db.delete(m_tableName, "GUID=? AND peripheral_id=CAST(? AS INTEGER)", args);
                    db.insert(m_tableName, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
	}
	
	/**
	 * The inner synchronized block takes the same lock again; Java monitors are reentrant, so the
	 * thread does not block on itself.
	 */
	public void deleteDeviceLinkCamera(String GUID, int nPeripheralId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        synchronized (lock) {
        	String sql = "DELETE FROM " + m_tableName + " where GUID=? AND peripheral_id="+nPeripheralId;
            Log.i("sql", sql);
            synchronized (lock) {
                try {
                    db.execSQL(sql, new Object[] {String.valueOf(GUID)});
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            db.close();
        }
	}

	/**
	 * Counts sqlite_master entries of type 'table' whose name equals the trimmed tableName; a null
	 * name, no result row or any exception yields false.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
            Cursor cursor = db.rawQuery(sql, new String[] {tableName.trim()});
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
