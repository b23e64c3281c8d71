/*
 * Parses paged device lists into DeviceSensor objects, reads string entries and device status from
 * replies, and builds commands for device control, status query, listing, add, set, delete and
 * registration result. parserPeripheralList reads the header [total, start, count] at position 0
 * of the reply's second element and keeps it for the getters. mdevicelist grows across calls.
 * parserCrc, parserCrcs and getDeviceStatus catch JSONException and return partial or default
 * values, while the list parser throws.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import com.melnevik.smart.data.DeviceSensor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonParserPeripheralList {

	/**
	 * Hold the header values from the latest list parse and stay zero until the first parse.
	 */
	int sumNumber = 0, startNumber = 0, count = 0;
	List<DeviceSensor> mdevicelist = new ArrayList<DeviceSensor>();

	public List<DeviceSensor> parserPeripheralList(String json)
			throws Exception {
		Log.i("json", "getAreaList " + json);

		JSONArray root = new JSONArray(json);
		JSONArray array = root.getJSONArray(1);

		JSONArray head = array.getJSONArray(0);
		sumNumber = head.getInt(0);
		startNumber = head.getInt(1);
		count = head.getInt(2);

		DeviceSensor vi;
		JSONArray rray;
		// Position 0 is the header, so the loop reads positions 1 through count inclusive.
		for (int i = 1; i < count + 1; i++) {
			rray = array.getJSONArray(i);

			vi = new DeviceSensor();
			vi.name = rray.getString(0);
			vi.index = rray.getInt(1);
			vi.RoomID = rray.getInt(2);
			vi.type = rray.getInt(3);
			vi.subType = rray.getInt(4);
			vi.timeout = rray.getInt(5);
			vi.userFlag = rray.getInt(6);
			vi.baudrate = rray.getInt(7);
			vi.protocol = rray.getInt(8);
			vi.reserv = rray.getInt(9);
			vi.node = rray.getInt(10);
			// mask and priv are read only when an entry has exactly 13 elements. Entries with 11,
			// 12 or more than 13 elements leave both at their DeviceSensor defaults.
			if (rray.length() == 13) {
				vi.mask = rray.getInt(11);
				vi.priv = rray.getString(12);
			}
			mdevicelist.add(vi);
		}
		return mdevicelist;
	}

	/**
	 * Returns the string at the given position of the reply's second element. It returns null if
	 * parsing fails or that position is missing.
	 */
	public String parserCrc(String json, int index) {
		Log.i("json", json);
		String crc = null;
		try {
			JSONArray root = new JSONArray(json);
			JSONArray rray = root.getJSONArray(1);
			crc = rray.getString(index);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return crc;
	}

	/**
	 * Reads the first five strings. On failure, the slots not yet read stay null, so a reply with
	 * only three entries leaves crcs[3] and crcs[4] null.
	 */
	public String[] parserCrcs(String json) {
		Log.i("json", json);
		String[] crcs = new String[5];
		try {
			JSONArray root = new JSONArray(json);
			JSONArray rray = root.getJSONArray(1);
			crcs[0] = rray.getString(0);
			crcs[1] = rray.getString(1);
			crcs[2] = rray.getString(2);
			crcs[3] = rray.getString(3);
			crcs[4] = rray.getString(4);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return crcs;
	}

	/**
	 * The layout differs from the other replies: type sits at position 1, subtype at 2, and a
	 * parameter array at 3 holding the device id and then the status. Any JSON failure also
	 * returns 0.
	 */
	public static int getDeviceStatus(String json) {
		Log.i("control", "getDeviceStatus ");
		int status = 0;
		try {
			JSONArray root = new JSONArray(json);

			JSONArray params = root.getJSONArray(3);

			int deviceType = root.getInt(1);
			int deviceSubYpe = root.getInt(2);

			int deviceId = params.getInt(0);
			status = params.getInt(1);
			Log.i("control", "deviceType=" + deviceType + " deviceSubYpe="
					+ deviceSubYpe + " deviceId=" + deviceId + " status="
					+ status);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return status;
	}

	public int getSumCount() {
		return sumNumber;
	}

	public int getCount() {
		return count;
	}

	public int getStartIndex() {
		return startNumber;
	}

	/**
	 * The wire order is id, type, status, which differs from the argument order, where status
	 * comes before type.
	 */
	public static String buildControlDevice(int cmdid, int deviceid,
			int deviceStatus, int deviceType) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();// 参数
		rray.put(deviceid);// 设备ID
		rray.put(deviceType);// 设备类型
		rray.put(deviceStatus);// 设备状态

		array.put(rray);
		return array.toString();
	}

	public static String buildGetDeviceStatus(int cmdid, int deviceid) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();// 参数
		rray.put(deviceid);// 设备ID

		array.put(rray);
		return array.toString();
	}

	public static String buildAskPeripheralList(int cmdid, int index, int count) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(index);
		rray.put(count);
		array.put(rray);
		return array.toString();
	}

	/**
	 * Writes rx and tx at positions 11 and 12 and priv at 13, a 14-entry layout.
	 * parserPeripheralList reads mask at 11 and priv at 12, and only from 13-element entries.
	 */
	public static String buildAddDeviceJson(int cmdid, DeviceSensor dev) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();
		rray.put(dev.name);
		rray.put(dev.index);
		rray.put(dev.RoomID);
		rray.put(dev.type);
		rray.put(dev.subType);
		rray.put(dev.timeout);
		rray.put(dev.userFlag);
		rray.put(dev.baudrate);
		rray.put(dev.protocol);
		rray.put(dev.reserv);
		rray.put(dev.node);
		rray.put(dev.rx);
		rray.put(dev.tx);
		rray.put(dev.priv);

		array.put(rray);
		return array.toString();
	}

	/**
	 * Writes the same fields in the same order as buildAddDeviceJson; only the command id tells
	 * add from set.
	 */
	public static String buildSetSingleDeviceJson(int cmdid, DeviceSensor dev) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(dev.name);
		rray.put(dev.index);
		rray.put(dev.RoomID);
		rray.put(dev.type);
		rray.put(dev.subType);
		rray.put(dev.timeout);
		rray.put(dev.userFlag);
		rray.put(dev.baudrate);
		rray.put(dev.protocol);
		rray.put(dev.reserv);
		rray.put(dev.node);
		rray.put(dev.rx);
		rray.put(dev.tx);
		rray.put(dev.priv);

		array.put(rray);
		return array.toString();
	}

	
	/**
	 * Wraps the single result value, so (cmdid, 0) gives [cmdid,[0]].
	 */
	public static String buildRegisterDeviceResult(int cmdid, int result) {
		JSONArray array = new JSONArray();
		array.put(cmdid);
		JSONArray rray = new JSONArray();

		rray.put(result);
		array.put(rray);
		return array.toString();
	}

	/**
	 * The device to delete is identified by its index alone.
	 */
	public static String buildDelSingleDeviceJson(int cmdid, DeviceSensor dev) {
		JSONArray array = new JSONArray();
		array.put(cmdid);

		JSONArray rray = new JSONArray();
		rray.put(dev.index);
		array.put(rray);
		return array.toString();
	}

}
