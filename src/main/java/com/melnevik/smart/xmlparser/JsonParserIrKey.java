/*
 * Builds request strings of the form [cmdid, [devid, keyid, ...]] for learning and clearing an IR
 * key.
 */
package com.melnevik.smart.xmlparser;

import org.json.JSONArray;

public class JsonParserIrKey {

	/**
	 * Always sends 0 as the third parameter, so (1, 2, 3) gives "[1,[2,3,0]]".
	 */
	public static String buildLearnIrKey(int cmdid, int devid, int keyid) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(devid);
		rray.put(keyid);
		rray.put(0);

		array.put(rray);
		return array.toString();
	}

	public static String buildLearnIrKey(int cmdid, int devid, int keyid, int index) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
	
		JSONArray rray = new JSONArray();
		rray.put(devid);
		rray.put(keyid);
		rray.put(index);
	
		array.put(rray);
		return array.toString();
	}

	/**
	 * Sends only the device and the key, with no third value.
	 */
	public static String buildClearIrKey(int cmdid, int devid, int keyid) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(devid);
		rray.put(keyid);

		array.put(rray);
		return array.toString();
	}

}
