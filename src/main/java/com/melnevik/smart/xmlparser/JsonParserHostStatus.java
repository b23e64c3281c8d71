/*
 * Parses the host status reply [cmd, [status, host number, product name, MCU version, Wi-Fi
 * version]] and builds three small requests. getHostStatus must run first: it fills the fields
 * that the string getters return, which stay null until then.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import org.json.JSONArray;

public class JsonParserHostStatus {

	private int hostStatus = 0;
	private String hostNum = null;
	private String productName = null;
	private String mcuVersion = null;
	private String wifiVersion = null;
	

	public JsonParserHostStatus() {

	}
	public int getHostStatus(String xml) throws Exception {

		JSONArray root = null;
		JSONArray JA1;
		root = new JSONArray(xml);
		JA1 = root.getJSONArray(1);
		hostStatus = JA1.getInt(0);
		hostNum = JA1.getString(1);
		productName = JA1.getString(2);
		mcuVersion = JA1.getString(3);
		wifiVersion = JA1.getString(4);

		return hostStatus;
	}

	/**
	 * Logs and returns the number stored by the last getHostStatus call.
	 */
	public String getHostNumber() {
		Log.i("hostnum", hostNum);
		return hostNum;
	}
	
	public String getMcuVersion(){
		return mcuVersion;
	}
	public String getWifiVersion(){
		return wifiVersion;
	}
	/**
	 * Request [cmdid, [mode]]; the full message text is logged.
	 */
	public static String buildHostStatusXml(int cmdid, int mode) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary1 = new JSONArray();
		secondary1.put(mode);
		root.put(secondary1);
		Log.i("json", root.toString());
		return root.toString();
	}
	
	public static String buildTellPortXml(int cmdid, String deviceId, int port) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary1 = new JSONArray();
		secondary1.put(deviceId);
		secondary1.put(port);
		root.put(secondary1);
		// Only the payload [deviceId, port] is logged, not the full message.
		Log.i("json", secondary1.toString());
		return root.toString();
	}
	
	public static String buildAPModeBindWifi(int cmdid, String ssid,String pwd) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary1 = new JSONArray();
		secondary1.put(ssid);
		secondary1.put(pwd);
		root.put(secondary1);
		// the Wi-Fi password is kept out of the log
		Log.i("json", "ssid=" + ssid);
		return root.toString();
	}
}
