/*
 * Persists the peripherals (DeviceSensor records) of each device for one user, in a table of
 * history.db whose name is "tperipheralV1" followed by the user id after passing through
 * TsvUtil.StringFilter and specialCharToUnderline. A row is identified by its ID (the sensor
 * index) together with deviceId, and the remaining columns mirror the DeviceSensor fields. Most
 * methods open the database, call createTable, work inside the inherited lock and close it;
 * resetPeripherals replaces a device's whole set, updatePeripheral is deletePeripheral followed by
 * insertPeripheral, and reads convert rows back into DeviceSensor objects. The table name changes
 * whenever setUserId is called, so later calls act on that user's table.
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

public class SqlPeripheral extends DatabaseSync {

	/**
	 * Both fields are set together in the constructor and in setUserId; m_tableName is
	 * concatenated unquoted into SQL and table-existence checks.
	 */
	String m_userId;
	String m_tableName;
	
	public SqlPeripheral(Context context, String userId) {
		m_userId = TsvUtil.StringFilter(userId);
		String transUserId = TsvUtil.specialCharToUnderline(m_userId);
		m_tableName = "tperipheralV1" + transUserId;
	}
	
	/**
	 * Switches which user's table every later call reads and writes; the new table is created on
	 * the next call that runs createTable.
	 */
	public void setUserId(String userid)
	{
		m_userId = TsvUtil.StringFilter(userid);
		m_tableName = "tperipheralV1" + TsvUtil.specialCharToUnderline(m_userId);
	}
	public void createTable(SQLiteDatabase db) {
		// Checked before taking the lock; if a concurrent create wins, the CREATE below throws and
		// the exception is swallowed.
		boolean result = tabbleIsExist(db, MyAppContext.getInstance(), m_tableName);
        if (result) {
            return;
        }
        synchronized (lock) {
	        // All sixteen columns are untyped and are read back by name, so their order here does
	        // not matter to the readers.
	        String sql = "CREATE TABLE " + m_tableName +" (ID, deviceId , name, "+
	        "roomid, type, subtype, timeout, userflag, baudrate, protocol, reserv, node, rx, tx, mask, priv)";
	        try {
	            db.execSQL(sql);
	        } catch (Exception e) {
	        }
        }
	}
	
	public List<DeviceSensor> getPeripherals(String deviceId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        synchronized (lock) {
        	// deviceId is bound as a parameter; ordering by ID ascending returns sensors in index
        	// order.
        	String sql = "SELECT * FROM "+ m_tableName+" WHERE deviceId=? order by ID asc";
            List<DeviceSensor> list = new LinkedList<DeviceSensor>();
            Log.i("sql", sql);
            Cursor c = null;
            try {
            	c = db.rawQuery(sql, new String[] {String.valueOf(deviceId)});
                while(c.moveToNext()) {
                	DeviceSensor record = new DeviceSensor();
                	// A missing column makes getColumnIndex return -1 and the getter throw; the
                	// catch below then returns the sensors read so far.
                	record.index = c.getInt(c.getColumnIndex("ID"));
                	record.name = c.getString(c.getColumnIndex("name"));
		            record.RoomID = c.getInt(c.getColumnIndex("roomid"));
                	record.type = c.getInt(c.getColumnIndex("type"));
                	record.subType= c.getInt(c.getColumnIndex("subtype"));
                	record.timeout= c.getInt(c.getColumnIndex("timeout"));
                	record.userFlag= c.getInt(c.getColumnIndex("userflag"));
                	record.baudrate= c.getInt(c.getColumnIndex("baudrate"));
                	record.protocol= c.getInt(c.getColumnIndex("protocol"));
                	record.reserv= c.getInt(c.getColumnIndex("reserv"));
                	record.node= c.getInt(c.getColumnIndex("node"));
                	record.rx= c.getInt(c.getColumnIndex("rx"));
                	record.tx= c.getInt(c.getColumnIndex("tx"));
                	record.mask= c.getInt(c.getColumnIndex("mask"));
		            // Rows written by this class hold "" rather than null here, because both
		            // writers replace a null priv with "".
		            record.priv = c.getString(c.getColumnIndex("priv"));
                	list.add(record);
                }
            } catch (Exception e) {
            } finally {
                if (c != null) c.close();
            }
            db.close();
            return list;
        }
	}
	
	public void resetPeripherals(List<DeviceSensor> devlist, String deviceId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        synchronized (lock) {
            String[] arg = {deviceId};
            // The delete is outside the try, so an exception from it reaches the caller before any
            // insert. For rows with ID 1, 2, 3 and a devlist holding indexes 2 and 5, only rows 2
            // and 5 remain; an empty devlist clears the device.
            db.delete(m_tableName, "deviceId=?", arg);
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
                cv.put("mask", dev.mask);
		        cv.put("priv", dev.priv==null?"":dev.priv);
                try {
                    // A failed insert is logged and the loop goes on, so the remaining sensors are
                    // still written.
                    db.insert(m_tableName, null, cv);
                } catch (Exception e) {
                    Log.i("sql", "insert DeviceSensor failed");
                }
            }
            db.close();
        }
	}
	
	/**
	 * Inserts without checking for an existing row with the same ID and deviceId, so calling it
	 * twice leaves two rows.
	 */
	public void insertPeripheral(DeviceSensor dev, String deviceId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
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
            cv.put("mask", dev.mask);
            cv.put("priv", dev.priv==null?"":dev.priv);
            try {
                db.insert(m_tableName, null, cv);
            } catch (Exception e) {
                Log.i("sql", "insert DeviceSensor failed");
            }
            db.close();
        }
	}
	
	public void updatePeripheral(DeviceSensor dev, String deviceId)
	{
		// The delete and the insert are separate locked sections with separate database handles,
		// so another thread can run between them and see no row for this sensor.
		deletePeripheral(dev, deviceId);
		insertPeripheral(dev, deviceId);
	}

	public void deletePeripheral(DeviceSensor dev, String deviceId) {
		synchronized (lock) {
            SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
            // The index is an int and is concatenated as a literal; deviceId is bound. No
            // createTable runs here, so on a missing table the statement throws and is caught.
            String sqlexe = "DELETE FROM " + m_tableName + " WHERE ID=" + dev.index + " AND deviceId=?";
            Log.i("sql", sqlexe);
            try {
                db.execSQL(sqlexe, new Object[] {String.valueOf(deviceId)});
            } catch (Exception e) {
            }
            db.close();
        }
	}
	
	/**
	 * Returns true only when sqlite_master holds a table with the trimmed name; a null name, no
	 * result row or any exception gives false.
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
	            if (cursor != null) cursor.close();
	        }
	        return result;
        }
    }
	
	public DeviceSensor getDeviceByIndex(int index, String deviceId)
	{
		// Returned as created, with default field values, when no row matches or the query throws
		// before the first row is read.
		DeviceSensor record = new DeviceSensor();
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
        createTable(db);
        synchronized (lock) {
        	String sql = "SELECT * FROM "+ m_tableName+" WHERE deviceId=? AND ID="+index;
            Log.i("sql", sql);
            Cursor c = null;
            try {
            	c = db.rawQuery(sql, new String[] {String.valueOf(deviceId)});
                // Each matching row overwrites the same object, so with duplicate (deviceId, ID)
                // rows the last one read wins.
                while(c.moveToNext()) {
                	record.index = c.getInt(c.getColumnIndex("ID"));
                	record.name = c.getString(c.getColumnIndex("name"));
    	            record.RoomID = c.getInt(c.getColumnIndex("roomid"));
                	record.type = c.getInt(c.getColumnIndex("type"));
                	record.subType= c.getInt(c.getColumnIndex("subtype"));
                	record.timeout= c.getInt(c.getColumnIndex("timeout"));
                	record.userFlag= c.getInt(c.getColumnIndex("userflag"));
                	record.baudrate= c.getInt(c.getColumnIndex("baudrate"));
                	record.protocol= c.getInt(c.getColumnIndex("protocol"));
                	record.reserv= c.getInt(c.getColumnIndex("reserv"));
                	record.node= c.getInt(c.getColumnIndex("node"));
                	record.rx= c.getInt(c.getColumnIndex("rx"));
                	record.tx= c.getInt(c.getColumnIndex("tx"));
                	record.mask= c.getInt(c.getColumnIndex("mask"));
                	record.priv= c.getString(c.getColumnIndex("priv"));
                	Log.i("sql", "id="+record.index+" name="+ record.name + " type=" + record.type);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
            db.close();
            return record;
        }
	}
}
