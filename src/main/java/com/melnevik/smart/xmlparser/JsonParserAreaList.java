/*
 * Translates the host's area list between JSON arrays and DeviceSensor objects. Every message is
 * [cmdid, payload]; a list reply carries a header [total, start, count] followed by count sensor
 * arrays, and getAreaList keeps that header in fields for getTotalSize, getStartIndex and
 * getCount. The static builders produce requests to fetch a range, send one sensor, or delete one
 * by index.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import com.melnevik.smart.data.DeviceSensor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserAreaList {
	/**
	 * Shared across calls: each getAreaList appends to this same list and returns it, so one
	 * parser instance collects several pages.
	 */
	private List<DeviceSensor> areaList = new ArrayList<DeviceSensor>();
	private int sumNumber = 0;
	private int startNumber = 0;
	private int count = 0;
	public JsonParserAreaList(){
		
	}
	
	public List<DeviceSensor> getAreaList(String json) throws Exception{
		Log.i("json","getAreaList "+json);
		JSONArray JA1 = null;
		 JSONArray root = new JSONArray(json);

		 JSONArray JA2 = root.getJSONArray(1);
		 // first entry holds total, start index and count of this page
		 sumNumber = JA2.getJSONArray(0).getInt(0);
		 startNumber = JA2.getJSONArray(0).getInt(1);
		 count = JA2.getJSONArray(0).getInt(2);
		 
		 // Reads exactly count entries at positions 1 to count after the header; count 0 adds
		 // nothing, and a reply holding fewer arrays than count throws JSONException.
		 for (int i = 1; i < count + 1; i++) {
			 JA1 = JA2.getJSONArray(i);
			 DeviceSensor sensor = new DeviceSensor();
			 sensor.name = JA1.getString(0);
			 sensor.index = JA1.getInt(1);
			 sensor.RoomID = JA1.getInt(2);
			 sensor.type = JA1.getInt(3);
			 sensor.subType = JA1.getInt(4);
			 sensor.timeout = JA1.getInt(5);
			 sensor.userFlag = JA1.getInt(6);
			 sensor.baudrate = JA1.getInt(7);
			 sensor.protocol = JA1.getInt(8);
			 sensor.reserv = JA1.getInt(9);
			 sensor.node = JA1.getInt(10);
			 
			 areaList.add(sensor);
		 }
		 
		 
		return areaList;
	}
	
	/**
	 * Writes fourteen values: the eleven getAreaList reads, in the same order, followed by rx, tx
	 * and priv.
	 */
	public static String buildSingleArea(int cmdid, DeviceSensor data) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(data.name);
		JA1.put(data.index);
		JA1.put(data.RoomID);
		JA1.put(data.type);
		JA1.put(data.subType);
		JA1.put(data.timeout);
		JA1.put(data.userFlag);
		JA1.put(data.baudrate);
		JA1.put(data.protocol);
		JA1.put(data.reserv);
		JA1.put(data.node);
		JA1.put(data.rx);
		JA1.put(data.tx);
		JA1.put(data.priv);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	/**
	 * Produces exactly the same text as buildSingleArea; the two differ only by the cmdid the
	 * caller passes.
	 */
	public static String buildAddSingleArea(int cmdid, DeviceSensor data) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(data.name);
		JA1.put(data.index);
		JA1.put(data.RoomID);
		JA1.put(data.type);
		JA1.put(data.subType);
		JA1.put(data.timeout);
		JA1.put(data.userFlag);
		JA1.put(data.baudrate);
		JA1.put(data.protocol);
		JA1.put(data.reserv);
		JA1.put(data.node);
		JA1.put(data.rx);
		JA1.put(data.tx);
		JA1.put(data.priv);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	public static String buildAskArea(int cmdid,int start,int end) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(start);
		JA1.put(end);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	/**
	 * Request [cmdid, [index]] naming one sensor by its index.
	 */
	public static String buildDeleteArea(int cmdid,int index) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(index);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	
	public int getTotalSize(){
		return sumNumber;
	}
	public int getStartIndex(){
		return startNumber;
	}
	
	public int getCount() {
		return count;
	}

}
