/*
 * Parses and builds the JSON messages for the alarm host's general settings, alarm phone numbers,
 * three auto-arm timers and a notice flag. Every message is an array [cmdid, payload]; the parsers
 * skip element 0 and read element 1, and the builders put the caller's cmdid first. getConfig
 * writes straight into AlarmCenterConfig's package-private fields and buildConfigXml emits them in
 * the same wire order, so the two must change together.
 */
package com.melnevik.smart.xmlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonParserCenterConfig {
	private AlarmCenterConfig config = null;
	private List<String> almphones = null;
	private List<AlarmCenterConfig.Timeralm> timers = null;
	
	static void log(String msg) {
		Log.i("xml", msg);
	}
	public JsonParserCenterConfig() {
	}

	public AlarmCenterConfig getConfig(String json) throws Exception {
		config = new AlarmCenterConfig();
		JSONArray root = null;
		JSONArray JA1 = null;
		
		root = new JSONArray(json);
		
		JA1 = root.getJSONArray(1);

		
		// Wire order is ringTime, armDelay, alarmDelay, bklTime, alarmVol, speechVol,
		// callInRingTime, language, keyToneVolume, timezone, then gsmVol; it differs from the
		// builder's parameter order.
		config.ringTime =JA1.getInt(0) ;
		config.armDelay = JA1.getInt(1);
		config.alarmDelay = JA1.getInt(2);
		config.bklTime = JA1.getInt(3);
		config.alarmVol = JA1.getInt(4);
		config.speechVol = JA1.getInt(5);
		config.callInRingTime = JA1.getInt(6);
		config.language = JA1.getInt(7);
		config.keyToneVolume =  JA1.getInt(8);
		config.timezone = JA1.getInt(9);
		// the GSM volume is only present in the 11-field variant
		if (JA1.length() == 11) {
			config.gsmVol = JA1.getInt(10);
		}
		log("after parse, config=" + config);
		return config;
	}

	public List<String> getPhones(String json) throws Exception {
		
		JSONArray JA1 = null;
		
		
		JSONArray root = new JSONArray(json);

		JA1 = root.getJSONArray(1);
		
		almphones = new ArrayList<String>();

		// An empty payload array yields an empty list rather than null.
		for (int i = 0; i < JA1.length(); i++) {
			almphones.add(JA1.getString(i));
		}
		log("after parse, almphones.size=" + almphones.size());
		return almphones;
	}

	public List<AlarmCenterConfig.Timeralm> getAutoArm(String json) throws Exception {
		
		JSONArray JA1 = null;
		
		JSONArray root = new JSONArray(json);

		JA1 = root.getJSONArray(1);
		
		timers = new ArrayList<AlarmCenterConfig.Timeralm>();
		// Always reads three entries of the form [flag, h1, m1, h2, m2]; fewer throw JSONException
		// and any extra are ignored.
		for (int i = 0; i < 3; i++) {
			AlarmCenterConfig.Timeralm timer = new AlarmCenterConfig.Timeralm();
			
			JA1 = root.getJSONArray(1).getJSONArray(i);
			timer.flag = JA1.getInt(0);
			// hour and minute pairs are stored as minutes of the day
			timer.time1 = JA1.getInt(1) * 60 + JA1.getInt(2);
			timer.time2 = JA1.getInt(3) * 60 + JA1.getInt(4);
			timers.add(timer);
		}
		log("after parse, timers.size=" + timers.size());
		return timers;
	}

	
	public static Integer getNoticeFlag(String json) throws Exception {
		JSONArray root = null;
		root = new JSONArray(json);
		JSONArray JA1 = root.getJSONArray(1);

		// Casts the raw element instead of converting it, so a value stored as anything but
		// Integer, such as a string, raises ClassCastException.
		return (Integer) JA1.get(0);
	}

	/**
	 * Parameters arrive with bkltime second, but values are written in the order getConfig reads,
	 * so bkltime lands fourth; gsmVol is always written, giving eleven values.
	 */
	public static String buildConfigXml(int cmdid,int ringtime,int bkltime,int armdelay,int alarmdelay,int telringtime,
			int volume,int timezone,int alarmvol,int speechvol,int language,int gsmVol) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary1 = new JSONArray();
		secondary1.put(ringtime);
		secondary1.put(armdelay);
		secondary1.put(alarmdelay);
		secondary1.put(bkltime);//backlight time;
		secondary1.put(alarmvol);
		secondary1.put(speechvol);
		secondary1.put(telringtime);
		secondary1.put(language);//language;
		secondary1.put(volume);
		secondary1.put(timezone);
		secondary1.put(gsmVol);
		root.put(secondary1);
		Log.i("json", root.toString());
		return root.toString();
	}
	
	public static String buildConfigXml(int cmdid,AlarmCenterConfig config) {
		
		return buildConfigXml(cmdid, config.ringTime, config.bklTime,config.armDelay,config.alarmDelay,config.callInRingTime,
				config.keyToneVolume,config.timezone,config.alarmVol,config.speechVol,config.language,config.gsmVol);
	}

	public static String buildPhoneXml(int cmdid,List<String> phones) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary2 = new JSONArray();
		
		// Numbers go out in list order; an empty list sends an empty payload.
		for (int i = 0; i < phones.size(); i++) {
			secondary2.put(phones.get(i));
		}
		
		root.put(secondary2);
		log(root.toString());
		return root.toString();
	}
	

	
	
	public static String buildAutoArm(int cmdid,List<AlarmCenterConfig.Timeralm> autoarm) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary3 = new JSONArray();
		

		// Needs at least three entries in autoarm; each time is split with / and %, so 450 becomes
		// hour 7, minute 30.
		for (int i = 0; i < 3; i++) {
			JSONArray third3 = new JSONArray();
			third3.put(autoarm.get(i).flag);
			third3.put(autoarm.get(i).time1/60);
			third3.put(autoarm.get(i).time1%60);
			third3.put(autoarm.get(i).time2/60);
			third3.put(autoarm.get(i).time2%60);
			
			secondary3.put(third3);
		}
		root.put(secondary3);
		log(root.toString());
		return root.toString();
	}
	
	
	public static String buildNoticeFlagXml(int cmdid,int flag) {
		JSONArray root = new JSONArray();
		root.put(cmdid);
		JSONArray secondary3 = new JSONArray();
		secondary3.put(flag);
		root.put(secondary3);
		return root.toString();
	}
}
