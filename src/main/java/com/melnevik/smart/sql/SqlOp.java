/*
 * Stores per-device event history in history.db, one table per device named "t" plus the device
 * id, always referenced through quotedTable. Records are inserted with isRead and time as text,
 * read back newest first up to a size limit, pruned oldest first, and marked read in bulk.
 * DATABASE_NAME is the file name the other table classes in this package also open. Each method
 * opens its own database handle and closes it before returning.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnevik.smart.data.HistoryRecord;

import java.util.LinkedList;
import java.util.List;

public class SqlOp extends DatabaseSync{
	
	public static String DATABASE_NAME = "history.db";
	public SqlOp() {
	}

	/**
	 * Prefixes "t", doubles any embedded double quote and wraps the result in double quotes so
	 * SQLite reads it as one identifier: a"b becomes "ta""b". A null id becomes "tnull" through
	 * String.valueOf.
	 */
	private static String quotedTable(String deviceId) {
		return "\"t" + String.valueOf(deviceId).replace("\"", "\"\"") + "\"";
	}
	
	public void createTable(SQLiteDatabase db, Context context, String deviceId) {
        // Checked unquoted, since sqlite_master stores the name without the delimiting quotes;
        // "t"+deviceId equals the inner part of quotedTable unless the id contains a double quote.
        boolean result = tabbleIsExist(db, context, "t"+deviceId);
        if (result) {
            return;
        }
        synchronized (lock) {
	        String sql = "CREATE TABLE " + quotedTable(deviceId) +" (_id INTEGER, isRead, time, event)";
	        try {
	            db.execSQL(sql);
	        } catch (Exception e) {
	        }
        }
	}
	
	public List<HistoryRecord> getHistoryRecord(Context context, String deviceId, int size)
	{
        List<HistoryRecord> list = new LinkedList<HistoryRecord>();
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// LIMIT 0,size starts at the newest row by time. With size 0 the query returns nothing;
		// with a negative size SQLite applies no limit, but the loop below then adds nothing
		// because size-- > 0 is false at once.
		String sql = "SELECT * FROM "+quotedTable(deviceId)+" order by time desc limit 0," + size;
        Cursor c = null;
        try {
        	c = db.rawQuery(sql, null);
            // moveToNext is evaluated first, so size is only decremented while rows remain; the
            // counter stops the list at size entries.
            while(c.moveToNext() && size-- >0) {
            	HistoryRecord record = new HistoryRecord();
            	// isRead was stored as the text "1" or "0"; getInt converts it, so only "1" counts
            	// as read.
            	record.isRead = (c.getInt(c.getColumnIndex("isRead"))==1);
            	record.timeSince1970 = c.getInt(c.getColumnIndex("time"));
	            record.record = c.getString(c.getColumnIndex("event"));
	            list.add(record);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        return list;
	}
	
	/**
	 * Unlike the single-record overload this neither creates the table nor takes the lock, so rows
	 * are stored only if the table already exists; a failed insert skips that record and
	 * continues.
	 */
	public void insertHistoryRecord(Context context, String deviceId, List<HistoryRecord> records)
	{
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		for (HistoryRecord record : records) {
			ContentValues cv = new ContentValues();
			// Stored as text so that markAllMessageRead can match it with the string literals '0'
			// and '1'.
			cv.put("isRead", record.isRead?"1":"0");
			cv.put("time", record.timeSince1970+"");
			cv.put("event", record.record);
			try {
				db.insert(quotedTable(deviceId), null, cv);
			} catch (Exception e) {
			}
		}
        db.close();
	}
	
	public void insertHistoryRecord(Context context, String deviceId, HistoryRecord record)
	{
		SQLiteDatabase db=context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db, context, deviceId);
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("isRead", record.isRead?"1":"0");
            cv.put("time", record.timeSince1970+"");
            cv.put("event", record.record);
            try {
                db.insert(quotedTable(deviceId), null, cv);
            } catch (Exception e) {
            }
            db.close();
        }
	}
	
	/**
	 * Deletes the size oldest rows by time; with 10 rows and size 3, the three earliest are
	 * removed and seven remain.
	 */
	public void deleteOldHistoryRecord(Context context, String deviceId, int size)
	{
		synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            
            // Every _id is null, so rows are matched by rowid; the subquery selects the oldest
            // size rows by time.
            String sql = "DELETE FROM "+quotedTable(deviceId)+" WHERE rowid in(SELECT rowid FROM "+quotedTable(deviceId)+" ORDER BY time asc limit 0,"+size+")";
            try {
                db.execSQL(sql);
            } catch (Exception e) {
            }
            db.close();
        }
	}

    public void markAllMessageRead(Context context, String deviceId) {
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Only rows still '0' are rewritten, so rows already read are left untouched.
            String sql = "UPDATE " + quotedTable(deviceId) + " SET isRead='1' WHERE isRead='0'";
            try {
                db.execSQL(sql);
            } catch (Exception e) {
            }
            db.close();
        }
    }
	
	/**
	 * Same sqlite_master count as a plain existence check, but run inside the lock and closing its
	 * cursor in finally; any exception yields false.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName){
        boolean result = false;
        if(tableName == null){
            return false;
        }
        synchronized (lock) {
	        Cursor cursor = null;
	        try {
	            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
	            cursor = db.rawQuery(sql, new String[] {tableName.trim()});
	            if(cursor.moveToNext()){
	                int count = cursor.getInt(0);
	                if(count>0){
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
}
