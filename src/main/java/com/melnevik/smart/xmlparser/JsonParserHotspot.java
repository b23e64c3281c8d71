/*
 * Converts hotspot settings between a Hotspot object and the wire form [cmd, [open, password,
 * wifion, gprson, apnname, apnuser, apnpass, apnauth]]. getHotspot reads the second element of the
 * top-level array as the parameter list. The builders write the command id first and the same
 * parameter list second, with booleans sent as 1 or 0. Reading and writing use the same positions,
 * so the order of puts must match the order of gets.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.Hotspot;

import org.json.JSONArray;

public class JsonParserHotspot {

	Hotspot hotspot;

	/**
	 * A new Hotspot replaces the field on each call. Any flag value other than exactly 1 reads as
	 * false, so 2 gives false. A missing position or a wrong type throws JSONException to the
	 * caller.
	 */
	public Hotspot getHotspot(String json) throws Exception {
		hotspot = new Hotspot();
		JSONArray root = new JSONArray(json);
		JSONArray rray = root.getJSONArray(1);

		int d = rray.getInt(0);
		if (d == 1) {
			hotspot.open = true;
		} else {
			hotspot.open = false;
		}
		hotspot.password = rray.getString(1);
		d = rray.getInt(2);
		if (d == 1) {
			hotspot.wifion = true;
		} else {
			hotspot.wifion = false;
		}
		d = rray.getInt(3);
		if (d == 1) {
			hotspot.gprson = true;
		} else {
			hotspot.gprson = false;
		}
		hotspot.apnname = rray.getString(4);
		hotspot.apnuser = rray.getString(5);
		hotspot.apnpass = rray.getString(6);
		hotspot.apnauth = rray.getInt(7);
		return hotspot;
	}

	/**
	 * Produces the same layout as the Hotspot overload, but takes each setting as a separate
	 * argument.
	 */
	public static String buildSetHotspot(int cmd, String password, boolean open,
			boolean wifion, boolean gprson, String apnname, String apnuser,
			String apnpass, int apnauth) {

		JSONArray array = new JSONArray();
		array.put(cmd);
		JSONArray rray = new JSONArray();
		if (open) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		rray.put(password);
		if (wifion) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		if (gprson) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		rray.put(apnname);
		rray.put(apnuser);
		rray.put(apnpass);
		rray.put(apnauth);
		array.put(rray);

		return array.toString();
	}

	public static String buildSetHotspot(int cmd, Hotspot hotspot) {
		JSONArray array = new JSONArray();
		array.put(cmd);
		JSONArray rray = new JSONArray();
		if (hotspot.open) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		rray.put(hotspot.password);

		if (hotspot.wifion) {
			rray.put(1);
		} else {
			rray.put(0);
		}

		if (hotspot.gprson) {
			rray.put(1);
		} else {
			rray.put(0);
		}

		rray.put(hotspot.apnname);
		rray.put(hotspot.apnuser);
		rray.put(hotspot.apnpass);
		rray.put(hotspot.apnauth);
		array.put(rray);

		return array.toString();
	}

	/**
	 * Sends only the open flag as a one-element parameter array, so (5, true) gives "[5,[1]]".
	 */
	public static String buildSetHotspotEnable(int cmd, boolean open) {
		JSONArray array = new JSONArray();
		array.put(cmd);
		JSONArray rray = new JSONArray();
		if (open) {
			rray.put(1);
		} else {
			rray.put(0);
		}
		array.put(rray);
		return array.toString();
	}
}
