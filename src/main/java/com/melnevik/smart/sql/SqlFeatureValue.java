/*
 * Keeps up to five string values per device serial, one column per value type, in a table whose
 * name is built from the current user id. Type codes 1 to 5 select the column typestr[type-1], and
 * any other code makes the methods skip the query. Every public method first ensures the table
 * exists and then does its work inside the lock shared through DatabaseSync. createTable and
 * tabbleIsExist take that same lock again. Java monitors are reentrant, so these nested
 * synchronized blocks do not block the thread already holding it.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.utils.TsvUtil;

public class SqlFeatureValue extends DatabaseSync {

	/**
	 * Each code minus one is the index of its column in typestr. For example, FINP_VALUE 3 selects
	 * typestr[2], "FINP_value".
	 */
	public static int SENSOR_VALUE = 1;
	public static int DEVICE_VALUE = 2;
	public static int FINP_VALUE = 3;
	public static int SCENE_VALUE = 4;
	public static int IFTTT_VALUE = 5;

	String m_tableName = "tFeatureCode";
	String m_userId;
	
	/**
	 * The table name is tFeatureCodeV1 followed by the user id after TsvUtil.StringFilter and then
	 * specialCharToUnderline. As a result, each user gets a separate table.
	 */
	public SqlFeatureValue(Context context,String userId) {
		m_userId =TsvUtil.StringFilter(userId); 
		String transUserId = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tFeatureCodeV1"+transUserId ;
	}
	
	/**
	 * Rebuilds the table name the same way as the constructor. Calls after this one read and write
	 * the new user's table.
	 */
	public void setUserId(String userid)
	{
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tFeatureCodeV1" + TsvUtil.specialCharToUnderline(m_userId);
	}

	public void createTable(SQLiteDatabase db) {
		synchronized(lock)
		{
			if (!tabbleIsExist(db, MyAppContext.getInstance(), m_tableName)) 
			{
				// Panel_sn is an untyped PRIMARY KEY, so SQLite backs it with a unique index and
				// each device serial can have at most one row.
				String sql = "CREATE TABLE " + m_tableName + " (Panel_sn PRIMARY KEY,"+ " Sensor_value, Device_value, FINP_value, Scene_value, Ifttt_value)";
				try 
				{
					db.execSQL(sql);
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}
	
	//取得某个设备某种类型的值，不存在时返回空字符串。
	public String getValue(String device_sn,int type) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock)
		{
			String[] typestr = {"Sensor_value","Device_value","FINP_value","Scene_value","Ifttt_value"};
			String value ="";
			// Only types 1 to 5 pass, and 0 or 6 skip the query and return "". When no row exists
			// the result stays "". A row whose column is NULL gives null from getString.
			if(type<=typestr.length && type>0){
			
				String sql = "SELECT "+typestr[type-1]+" FROM " + m_tableName + " where Panel_sn=?"; 
				try {
	
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(device_sn) });
	
					if (c.moveToNext())
					{
						value =c.getString(0);
					}
	
				} catch (Exception e) {
				}
				db.close();
				Log.i("ifttt", sql+":value="+value);
			} else
				db.close();
			return value;
		}// end of synchronized
		
	}

	//取得当前所有dynamic的值。
	public String[] getValues(String device_sn) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock)
		{
			String sql = "SELECT Sensor_value,Device_value,FINP_value,Scene_value,Ifttt_value FROM " + m_tableName + " where Panel_sn=?"; 
			// Entries stay null when no row matches or the query throws.
			String[] values = new String[5];
			try {
	
				Cursor c = db.rawQuery(sql, new String[] { String.valueOf(device_sn) });
				if (c.moveToNext())
				{
					for (int index = 0; index < values.length; index++) {
						values[index] = c.getString(index);
					}
				}
	
			} catch (Exception e) {
			}
			db.close();
			return values;
		}// endof synchronized

	}

	/**
	 * With no row for the serial, inserts a new one with the chosen column set and the other four
	 * set to "". For example, type 2 with "x" gives "", "x", "", "", "". With a row present, only
	 * the chosen column is updated and the other four keep their values.
	 */
	public void updateValue(String device_sn,int type,String value) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTable(db);
		synchronized(lock)
		{
			Log.i("sql","update device crc! value="+value+"  type="+type);
			String[] typestr = {"Sensor_value","Device_value","FINP_value","Scene_value","Ifttt_value"};
			String[] values = new String[5];			values[0] ="";  values[1] ="";  values[2] ="";  values[3] ="";  values[4] ="";
			if(type<=typestr.length && type>0){
				values[type-1] = value;
				String query = "select * from " + m_tableName + " where Panel_sn=?" ;
				// The query and the insert sit outside any try, so an exception here leaves the
				// method without reaching db.close().
				Cursor c = db.rawQuery(query, new String[] { String.valueOf(device_sn) });
				Log.i("ifttt", query);
				if(!c.moveToNext()){
					Log.i("ifttt", "c.getcount="+c.getCount());
					ContentValues cv = new ContentValues();	
					cv.put("Sensor_value", values[0]);
					cv.put("Device_value", values[1]);
					cv.put("FINP_value", values[2]);
					cv.put("Scene_value", values[3]);
					cv.put("Ifttt_value", values[4]);
					cv.put("Panel_sn", device_sn);
					db.insert(m_tableName,null, cv);
					db.close();
					Log.i("sql", "insert crc value="+value);
				} else {
					ContentValues cv = new ContentValues();	
					cv.put(typestr[type-1], value);
					String[] args = {device_sn};			
					try {
						Log.i("sql", "update crc value="+value);
						db.update(m_tableName, cv, "Panel_sn=?", args);
					} catch(Exception e) {
						
					}
					db.close();
					
					
				}
			} else
				db.close();
		}// end of synchronized				
	}

	/**
	 * This version takes the lock itself, unlike the other table-existence checks. Reentrancy lets
	 * createTable call it while already holding the lock.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName) {
		boolean result = false;
		synchronized(lock)
		{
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
}
