/*
 * Stores per-device sensor records for one user in a SQLite table in the SqlOp.DATABASE_NAME
 * database, mapping each DeviceSensor field to a column and back. The table name is built from the
 * user id. Most read and write methods first run createTable so the table exists; the two
 * deleteSensor overloads skip that step. Each data method opens the database itself on every call,
 * works inside synchronized(lock) and closes the database when done, so no connection is kept
 * between calls. Rows are addressed by the pair of ID (the sensor's index) and deviceId.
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

public class SqlFingerPrintLock extends DatabaseSync{
	String m_userId;
	/**
	 * Table name derived from the filtered user id; it is concatenated into each SQL statement
	 * rather than bound as a parameter.
	 */
	String m_tableName;
	
	/**
	 * The table is not created here; the first method that calls createTable does that.
	 */
	public SqlFingerPrintLock(Context context, String userId){
		m_userId = TsvUtil.StringFilter(userId);
		String transUserId = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tfingerprintV1" + transUserId;
    }
	/**
	 * Switches this object to another user's table; the new table is created by the next method
	 * that calls createTable, and the old table is left as it was.
	 */
	public void setUserId(String userid){
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tfingerprintV1" + TsvUtil.specialCharToUnderline(m_userId);
	}
	
	/**
	 * Checks sqlite_master outside the lock and creates the table only when it is absent; only ID
	 * is declared INTEGER, and the other columns have no declared type, so SQLite keeps each value
	 * with the type it was given.
	 */
	public void createTable(SQLiteDatabase db){
		if(!this.tabbleIsExist(db, MyAppContext.getInstance(), m_tableName)){
			synchronized(lock){
				String sql = "CREATE TABLE " + m_tableName + " (ID INTEGER, deviceId, name, roomid, type, subtype, timeout, userflag, baudrate, protocol"
						+ ", reserv, node, rx, tx)";
				
				// If another caller created the table between the existence check and this point,
				// CREATE TABLE throws and the exception is dropped, leaving the existing table in
				// place.
				try{
					db.execSQL(sql);
				}catch(java.lang.Exception e){
				}
			}
			
		}
	}
	/**
	 * Returns deviceId's rows in ascending ID order as new DeviceSensor objects; with no match, or
	 * an exception before the first row, the list is empty, and an exception midway returns the
	 * rows read so far.
	 */
	public List<DeviceSensor> getSensors(String deviceId) {
		List<DeviceSensor> devs = new LinkedList<DeviceSensor> ();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Runs before entering the lock; createTable takes the same lock itself around the CREATE.
		createTable(db);
		synchronized(lock){
			String sql = "SELECT * FROM " + m_tableName + " WHERE deviceId=? order by ID asc";
			Log.i("sql", sql);
			try{
				Cursor c = db.rawQuery(sql , new String[]{deviceId});
				while(c.moveToNext()){
					DeviceSensor record = new DeviceSensor();
					record.index = c.getInt(c.getColumnIndex("ID"));
					record.name= c.getString(c.getColumnIndex("name"));

					record.RoomID = c.getInt(c.getColumnIndex("roomid"));
					record.type = c.getInt(c.getColumnIndex("type"));
					record.subType = c.getInt(c.getColumnIndex("subtype"));
					record.timeout = c.getInt(c.getColumnIndex("timeout"));
					record.userFlag = c.getInt(c.getColumnIndex("userflag"));
					record.baudrate = c.getInt(c.getColumnIndex("baudrate"));
					record.protocol = c.getInt(c.getColumnIndex("protocol"));
					//sensor data
					record.reserv = c.getInt(c.getColumnIndex("reserv"));
					record.node = c.getInt(c.getColumnIndex("node"));
					record.rx = c.getInt(c.getColumnIndex("rx"));
					record.tx = c.getInt(c.getColumnIndex("tx"));
					
					devs.add(record);
					Log.i("sql", "id=" + record.index + " name=" + record.name + " type=" + record.type);
				}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			// Reached whether or not the query threw, because the catch swallows the exception, so
			// the database is closed on both paths.
			db.close();
			return devs;
		}
		
	}
	/**
	 * Replaces all of deviceId's rows with devlist by deleting them first and then inserting one
	 * row per entry, taking deviceId from the argument; an empty list leaves the device with no
	 * rows.
	 */
	public void resetSensors(List<DeviceSensor> devlist, String deviceId) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock){
			String whereArgs[]={deviceId};
			db.delete(m_tableName, "deviceId=?", whereArgs);

			for(DeviceSensor dev:devlist){
				ContentValues cv = new ContentValues();
				cv.put("ID", dev.index);
				cv.put("deviceId", deviceId);
				cv.put("name", dev.name);

				cv.put("roomid", dev.RoomID);
				cv.put("type", dev.type);
				cv.put("subtype",dev.subType);
				cv.put("timeout", dev.timeout);
				cv.put("userflag", dev.userFlag);
				cv.put("baudrate", dev.baudrate);
				cv.put("protocol", dev.protocol);
				//sensor data
				
				cv.put("reserv", dev.reserv);
				cv.put("node", dev.node);
				cv.put("rx", dev.rx);
				cv.put("tx", dev.tx);
				Log.i("sql", "insert DeviceSensor ..");
				// A failed insert is only logged and the loop continues, so the table can end up
				// with fewer sensors than devlist.
				try{
					db.insert(m_tableName, null, cv);
				}catch(Exception e){
					Log.i("sql", "insert DeviceSensor failed");
				}
			}
			db.close();
		}
	}
	
	/**
	 * Adds one row without checking for an existing ID, so inserting the same index twice for a
	 * device yields two rows; getSensors then returns both.
	 */
	public void insertSensor(DeviceSensor dev, String deviceId) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock){
			ContentValues cv = new ContentValues();
			cv.put("ID", dev.index);
			cv.put("deviceId", deviceId);
			cv.put("name", dev.name);

			cv.put("roomid", dev.RoomID);
			cv.put("type", dev.type);
			cv.put("subtype",dev.subType);
			cv.put("timeout", dev.timeout);
			cv.put("userflag", dev.userFlag);
			cv.put("baudrate", dev.baudrate);
			cv.put("protocol", dev.protocol);
			cv.put("reserv", dev.reserv);
			cv.put("node", dev.node);
			cv.put("rx", dev.rx);
			cv.put("tx", dev.tx);
			try{
				db.insert(m_tableName, null, cv);
			}catch(Exception e){
				Log.i("sql", "insert DeviceSensor failed");
			}
			db.close();
		}
	}
	/**
	 * Rewrites every column except ID and deviceId on the rows matching both dev.index and
	 * deviceId; if none match, nothing is written, since update never inserts.
	 */
	public void updateSensor(DeviceSensor dev, String deviceId){
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock){
			ContentValues cv = new ContentValues();
			cv.put("name", dev.name);

			cv.put("roomid", dev.RoomID);
			cv.put("type", dev.type);
			cv.put("subtype",dev.subType);
			cv.put("timeout", dev.timeout);
			cv.put("userflag", dev.userFlag);
			cv.put("baudrate", dev.baudrate);
			cv.put("protocol", dev.protocol);
			//sensor data
			
			cv.put("reserv", dev.reserv);
			cv.put("node", dev.node);
			cv.put("rx", dev.rx);
			cv.put("tx", dev.tx);
	
			// dev.index is bound as a string but still matches, because ID is declared INTEGER and
			// SQLite converts the text operand to a number before comparing with that column.
			String whereArgs[]={String.valueOf(dev.index), deviceId};
			try{
				db.update(m_tableName, cv, "ID=? AND deviceId=?", whereArgs);
			}catch(java.lang.Exception e){
				
			}
			db.close();
		}
	}
	
	/**
	 * Opens the database inside the lock and does not call createTable, so before the table exists
	 * the DELETE throws and the exception is ignored.
	 */
	public void deleteSensor(DeviceSensor dev, String deviceId){
		synchronized(lock){
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			// The index is an int, so concatenating it gives a plain number literal; deviceId is
			// bound through execSQL's argument array.
			String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID=" + dev.index + " AND deviceId=?";
			Log.i("sql", sqlexe);
			try{
				db.execSQL(sqlexe, new Object[]{deviceId});
			}catch(java.lang.Exception e){
				
			}
			db.close();
		}
		
	}
	/**
	 * Same delete as the overload above, taking the index directly instead of a DeviceSensor.
	 */
	public void deleteSensor(int index, String deviceId){
		synchronized(lock){
			
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID=" + index + " AND deviceId=?";
			Log.i("sql", sqlexe);
			try{
				db.execSQL(sqlexe, new Object[]{deviceId});
			}catch(java.lang.Exception e){
				
			}
			db.close();
			
		}
	}
	
	/**
	 * Counts sqlite_master entries of type table whose name equals the trimmed tableName; returns
	 * true only for a count above zero, and false for a null name, an empty cursor or any
	 * exception. Unlike the SqlIfthen version it runs without taking the lock.
	 */
	public boolean tabbleIsExist(SQLiteDatabase mSQLite, Context context, String tableName){
	    boolean result = false;
	    if(tableName == null){
	        return false;
	    }
	    try{
	        String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+tableName.trim()+"' ";
	        Cursor cursor = mSQLite.rawQuery(sql, null); 
	        if(cursor.moveToNext()){
	            int count = cursor.getInt(0);
	            if(count>0){
	                result = true;
	            }
	        }
	                
	    } catch (Exception e) {
	    }       
	    return result;
	}
	
	/**
	 * Returns {type, subtype} for sensor ifSensorId on deviceId; with no match or a query error
	 * both entries stay at the int default 0, and with several matching rows the last one read
	 * wins.
	 */
	public int[] getSensorTypeByIndex(int ifSensorId, String deviceId){
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock){
			String sql = "SELECT type,subtype FROM " + m_tableName + " WHERE deviceId=?"
					+ " AND ID=" + ifSensorId;
			Log.i("sql", sql);
			int [] res = new int[2];
			try{
				Cursor c = db.rawQuery(sql , new String[]{deviceId});
				while(c.moveToNext()){
					res[0] = c.getInt(c.getColumnIndex("type"));
					res[1] = c.getInt(c.getColumnIndex("subtype"));
				}
				
			}catch (Exception e){
			}
			db.close();
			return res;
		}
	}
	
	/**
	 * Never returns null: with no match or an exception the caller gets the new DeviceSensor
	 * exactly as its constructor left it, and with duplicate rows the fields come from the last
	 * row read.
	 */
	public DeviceSensor getSensorByIndex(int index, String deviceId){
		DeviceSensor record = new DeviceSensor();
		
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		this.createTable(db);
		synchronized(lock){
			String sql = "SELECT * FROM " + m_tableName + " WHERE deviceId=?"
					+ " AND ID=" + index;
			Log.i("sql", sql);
			
			try{
				Cursor c = db.rawQuery(sql , new String[]{deviceId});
				while(c.moveToNext()){
					record.index = c.getInt(c.getColumnIndex("ID"));
					record.name= c.getString(c.getColumnIndex("name"));

					record.RoomID = c.getInt(c.getColumnIndex("roomid"));
					record.type = c.getInt(c.getColumnIndex("type"));
					record.subType = c.getInt(c.getColumnIndex("subtype"));
					record.timeout = c.getInt(c.getColumnIndex("timeout"));
					record.userFlag = c.getInt(c.getColumnIndex("userflag"));
					record.baudrate = c.getInt(c.getColumnIndex("baudrate"));
					record.protocol = c.getInt(c.getColumnIndex("protocol"));
					//sensor data
					record.reserv = c.getInt(c.getColumnIndex("reserv"));
					record.node = c.getInt(c.getColumnIndex("node"));
					record.rx = c.getInt(c.getColumnIndex("rx"));
					record.tx = c.getInt(c.getColumnIndex("tx"));
					Log.i("sql", "id=" + record.index + " name=" + record.name + " type=" + record.type);
				}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			db.close();
			return record;
		}
	}
	
}
