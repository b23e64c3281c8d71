/*
 * Handles the fingerprint lock name lists with two paged parsers and four request builders. Both
 * parsers read a reply [cmd, [[total, start, count], entry1..entryN]] in which each entry is
 * [index, name], and store the header in the instance fields, overwriting them on each call.
 * Unlike the area and history parsers, each call returns a new list.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import com.melnevik.smart.data.FingerPrintLockPerson;
import com.melnevik.smart.data.FingerPrintName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserFingerPrintLock {
	private int sumNumber = 0;
	private int startNumber = 0;
	private int count = 0;
	
	public JsonParserFingerPrintLock(){
		
	}
	
	public List<FingerPrintName> getFPLockNameList(String json) throws Exception{
		List<FingerPrintName> fpLockList = new ArrayList<FingerPrintName>();
		Log.i("json","getFPLockList "+json);
		JSONArray JA1 = null;
		 JSONArray root = new JSONArray(json);

		 JSONArray JA2 = root.getJSONArray(1);
		 // Page header: total, start index and the number of entries that follow.
		 sumNumber = JA2.getJSONArray(0).getInt(0);
		 startNumber = JA2.getJSONArray(0).getInt(1);
		 count = JA2.getJSONArray(0).getInt(2);
		  
		 
		 // Entries sit at positions 1 to count after the header; count 0 returns an empty list,
		 // and too few arrays throw JSONException.
		 for (int i = 1; i < count + 1; i++) {
			 JA1 = JA2.getJSONArray(i);
			 FingerPrintName sensor = new FingerPrintName();
			 sensor.index = JA1.getInt(0);
			 sensor.name = JA1.getString(1);
			 fpLockList.add(sensor);
		 }
		return fpLockList;
	}
	
	/**
	 * Same layout and header handling as getFPLockNameList, but fills FingerPrintLockPerson
	 * objects.
	 */
	public List<FingerPrintLockPerson> getFPLockPersonNames(String json) throws Exception{
		List<FingerPrintLockPerson> fpLockList = new ArrayList<FingerPrintLockPerson>();
		Log.i("json","getFPLockList "+json);
		JSONArray JA1 = null;
		 JSONArray root = new JSONArray(json);

		 JSONArray JA2 = root.getJSONArray(1);
		 sumNumber = JA2.getJSONArray(0).getInt(0);
		 startNumber = JA2.getJSONArray(0).getInt(1);
		 count = JA2.getJSONArray(0).getInt(2);
		  
		 
		 for (int i = 1; i < count + 1; i++) {
			 JA1 = JA2.getJSONArray(i);
			 FingerPrintLockPerson sensor = new FingerPrintLockPerson();
			 sensor.index = JA1.getInt(0);
			 sensor.name = JA1.getString(1);
			 fpLockList.add(sensor);
		 }
		return fpLockList;
	}
	
	/**
	 * Request [cmdid, [start, end]] for a range of the list.
	 */
	public static String buildAskFPList(int cmdid,int start,int end) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(start);
		JA1.put(end);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	public static String buildSetFPLockName(int cmdid,int index,String name) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(index);
		JA1.put(name);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	/**
	 * Payload puts index first, then the start and end of the range.
	 */
	public static String buildGetFPLockPersonName(int cmdid,int index,int start, int end) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(index);
		JA1.put(start);
		JA1.put(end);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}
	
	/**
	 * Payload order is fingerprint index, person index, then the name.
	 */
	public static String buildSetFPLockPersonName(int cmdid,int FPindex,int personIndex,String person) {
		JSONArray JA0 = new JSONArray();
		JA0.put(cmdid);
		
		JSONArray JA1 = new JSONArray();
		JA1.put(FPindex);
		JA1.put(personIndex);
		JA1.put(person);
		
		JA0.put(JA1);
		
		return JA0.toString();
	}

}
