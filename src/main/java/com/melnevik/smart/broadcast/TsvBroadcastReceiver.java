/*
 * Dispatches broadcasts by action: connectivity changes go to a per-instance network listener with
 * the current SSID or null, SMS send results become a toast, new-zone extras go to a static
 * new-device listener, and alarm payloads are parsed and handed to Alarmservice. Any other action
 * is routed by an integer "action" extra, either to parse a pushed payload or to store a client id
 * and report it at most hourly. Payloads are semicolon-separated key=value fields read by
 * position.
 */
package com.melnevik.smart.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.utils.WifiAdmin;

import weltaRia.pkg.clientJNI;

public class TsvBroadcastReceiver extends BroadcastReceiver {
	public final static String ACTION_NOTIFICATION = "com.melnevik.action.NOTI";
	public final static String ACTION_NEWZONE = "com.melnevik.action.TSV_NEW_ZONE";
	public final static String ACTION_ALARM = "com.melnevik.action.TSV_ALARM";
	/**
	 * Time of the last token report in milliseconds; zero means none yet. It is held per instance,
	 * so the hourly limit spans only broadcasts that this same object receives.
	 */
	private long lastReportTime = 0;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private IonNetworkChangeListener listener;
	/**
	 * Static so a listener set through setNewSensorDeivceListener reaches whichever receiver
	 * instance handles the broadcast.
	 */
	private static IonNewSensorDeviceListener newsensorListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
	
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();

			// With no active or available network the listener gets null instead of a name.
			if (info != null && info.isAvailable()) {
				String name = null;
				WifiAdmin wifi = new WifiAdmin(context);
				if (wifi != null) {
					name = wifi.getSSID();
					if (listener != null) {
						listener.onNetWorkChange(name);
					}
				}
			}else
				if (listener != null) {
				listener.onNetWorkChange(null);
				}
		} else if (action.equals("com.melnevik.action.ACTION_SMS_SEND")) {
		        String str = "";
		        Log.i("receiver","SMSFeedbackReceiver");
		        // The result code comes from whoever sent this broadcast; codes other than OK and
		        // CANCELED show an empty toast.
		        switch (getResultCode()) {
				case Activity.RESULT_OK:
					 str = str + "OK";
				break;
				case Activity.RESULT_CANCELED:
					 str = str + "Fail";
		        	break;
                 default:
		        	break;
		        }
		        Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT)
                .show();
		        return;
		}else
			if(action.equals(ACTION_NEWZONE)){
					Log.i("broadcast", "newsensorListener=" + newsensorListener + " broadcast=" + this);
					if (newsensorListener != null) {
						int cmd =  bundle.getInt("cmd");
						int zoneNo =  bundle.getInt("zoneNo");
						String deviceId =  bundle.getString("deviceId");
						String zoneName =  bundle.getString("zoneName");
						int status =  bundle.getInt("status");
						// Only a status of exactly 1 maps to true.
						newsensorListener.onNewSensorDevice(cmd, zoneNo, deviceId, zoneName, (status==1));
					}
					return;
			}else
			if(action.equals(ACTION_ALARM)){
				byte[] msg = bundle.getByteArray("payload");
				Log.i("broadcast", ""+msg);
				if(msg!=null){					
					String[] logStr = new String(msg).split(";");
					Log.i("broadcast", "Got Payload:"+new String(msg));
					// Only 8- or 9-field payloads are accepted, and only the first six fields are
					// read.
					if(logStr.length!=8&& logStr.length!=9){
						return;
					}
					
					// Each value is the text after the first '=' and before any second one, e.g.
					// "type=3" gives 3.
					int deviceType = Integer.parseInt(logStr[0].split("=")[1]);					
					int id = Integer.parseInt(logStr[1].split("=")[1]);					
					int alarmType = Integer.parseInt(logStr[2].split("=")[1]);
					int alarmChangeType = Integer.parseInt(logStr[3].split("=")[1]);
					String[] zoneNameTmp  = logStr[4].split("=");
					String[] devNameTmp  = logStr[5].split("=");
					String zoneName = "unknow";
					String devName = "unknow";
					// A field with nothing after '=' splits into one element, e.g. "zone=" gives
					// ["zone"], so the name stays "unknow".
					if(zoneNameTmp.length==2)
						zoneName = zoneNameTmp[1];
					if(devNameTmp.length==2)
						devName = devNameTmp[1];
					String sound = "default";
					// Alarm type 12 uses ding.wav; every other type uses the default sound, which
					// the 10001 path always passes.
					if(alarmType == 12){
						sound = "ding.wav";
					}		
					if(Alarmservice.getInstance()!=null){			
						Alarmservice.getInstance().toastNotice(deviceType, id, alarmType, alarmChangeType, zoneName, devName, sound);
						Alarmservice.getInstance().toastAlarm(deviceType, id, alarmType, alarmChangeType, zoneName, devName);
					}
				}
				return;
			}else if(action.equals(ACTION_NOTIFICATION)) {
				String msg =  bundle.getString("message");
		        String sound = bundle.getString("sound");
		        Log.i("broadcast", ACTION_NOTIFICATION + ":Message: " + msg);
		        return;
			}

		// The connectivity branch does not return and also reaches this switch; a missing "action"
		// extra reads as 0 and falls to default.
		Log.i("broadcast", action.toString());

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String log = new String(payload);
				Log.i("broadcast", "Got Payload:" + log);

				String[] logStr = log.split(";");
				 if(logStr.length!=8&& logStr.length!=9){
					// Two fields are sound then message; alarm.mp3 selects the alarm push, and any
					// other sound selects the notify push with that sound.
					if(logStr.length==2){
						String sound = logStr[0].split("=")[1];
						String message = logStr[1].split("=")[1];
						if(Alarmservice.getInstance()!=null){
							if(sound.equals("alarm.mp3")){
								Alarmservice.getInstance().toastAlarmPush(message);
							}else{
								Alarmservice.getInstance().toastNotifyPush(message, sound);
							}
						}
						return;
					}
					// A third field adds an integer type; type 1 takes the special notify path and
					// other types behave like the two-field form.
					if(logStr.length==3){
						String sound = logStr[0].split("=")[1];
						String message = logStr[1].split("=")[1];
						int type = Integer.parseInt(logStr[2].split("=")[1]);
						switch(type){
						case 1:
							if(Alarmservice.getInstance()!=null){
								Alarmservice.getInstance().toastSpecialNotifyPush(type, message);								
							}
							break;						
						default:
							if(Alarmservice.getInstance()!=null){
								if(sound.equals("alarm.mp3")){
									Alarmservice.getInstance().toastAlarmPush(message);
								}else{
									Alarmservice.getInstance().toastNotifyPush(message, sound);
								}
							}
							break;
						}
						return;
					}
					// Other field counts are ignored.
					return;
				 }
				
				int type = Integer.parseInt(logStr[0].split("=")[1]);				
				int id = Integer.parseInt(logStr[1].split("=")[1]);				
				int alarmType = Integer.parseInt(logStr[2].split("=")[1]);
				int alarmChangeType = Integer.parseInt(logStr[3].split("=")[1]);
				String[] zoneNameTmp  = logStr[4].split("=");
				String[] devNameTmp  = logStr[5].split("=");
				String zoneName = "unknow";
				String devName = "unknow";
				if(zoneNameTmp.length==2)
					zoneName = zoneNameTmp[1];
				if(devNameTmp.length==2)
					devName = devNameTmp[1];																							
				if(Alarmservice.getInstance()!=null){	
					Alarmservice.getInstance().toastNotice(type, id, alarmType, alarmChangeType, zoneName, devName, "default");						
					Alarmservice.getInstance().toastAlarm(type, id, alarmType, alarmChangeType, zoneName, devName);
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.i("broadcast", "Got clientid:" + cid);
			// The client id is stored on every broadcast, even when no report is sent.
			MyAppContext.getInstance().getuiClientID = cid;
			long now = System.currentTimeMillis();
			if(lastReportTime==0||now-lastReportTime>=1000*60*60){ //每小时上报一次
				// The timestamp advances even when the login or language check below fails, so the
				// next attempt waits another hour.
				lastReportTime = now;
				if(MyAppContext.getInstance().hLoginId!=0&&MyAppContext.getInstance().getLanguageCode()==ConstantValue.language.e_language_zh_Hans){
					clientJNI.TSV_C_ReportToken(MyAppContext.getInstance().hLoginId, 1, MyAppContext.getInstance().getLanguageCode(), 6, cid, 0);
				}
			}
			break;

		default:
			break;
		}
	}

	// 设置网络变化监听器
	public void setNetListener(IonNetworkChangeListener l) {
		listener = l;
	}

	// 网络变化监听器接口
	public interface IonNetworkChangeListener {
		public void onNetWorkChange(String name);
	}
	// 设置新设备监听器
	public static void setNewSensorDeivceListener(IonNewSensorDeviceListener l) {
		newsensorListener = l;
		Log.i("broadcast", "newsensorListener=" + newsensorListener);
	}

	// 新设备监听器接口
	public interface IonNewSensorDeviceListener {
		public void onNewSensorDevice(int cmd ,int zoneNo,String deviceid,String zonename,boolean status);
	}
}
