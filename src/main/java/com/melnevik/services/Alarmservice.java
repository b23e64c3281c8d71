/*
 * Keeps the app connected to an alarm host from a background Android service. It registers for the
 * native client's login, device-list and text-answer callbacks and for connectivity changes. A UDP
 * probe thread broadcasts a probe for the current device and stores the replying host's LAN
 * address and status in shared MyAppContext fields. Login runs in looping worker threads, and
 * worker-thread results reach the main thread as MyHandler messages. Those messages rebuild the
 * device list, query host status and notify pull listeners. Numeric alarm and notice codes become
 * text shown as notifications or dialogs with sound or vibration.
 */
package com.melnevik.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnevik.config.Constant;
import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.broadcast.TsvBroadcastReceiver;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.JsonParserHostStatus;
import com.melnevik.smart.xmlparser.XmlParserBySax;
import com.melnevik.smarthomexr.R;
import com.melnevik.smarthomexr.ShowNotificationActivity;
import com.weltaria.ipc.WifiIpc;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weltaRia.pkg.clientJNI;

/**
 * All native client callbacks and network-change callbacks arrive on this one object. The latest
 * instance is published in mInstance so that static code can reach it through getInstance.
 */
public class Alarmservice extends Service  implements clientJNI.ILoginStateListener ,clientJNI.IDeviceListListener , clientJNI.IDispatchTextAnswerListener,TsvBroadcastReceiver.IonNetworkChangeListener{
	
	WifiManager manager; 
	/**
	 * Used as both the notification id and the PendingIntent request code, then incremented. Each
	 * posted notification therefore gets its own id and its own click intent, starting from 1.
	 */
	static int mNotifyId = 1;
	/**
	 * One dialog shared by toastAlarm and toastAlarmPush, created on first use. A later alarm
	 * overwrites the content of the same dialog object.
	 */
	private static MyNoticeDialog notice = null;
	
	/**
	 * Values for Message.what on the messages posted to MyHandler from worker and native callback
	 * threads.
	 */
	static final int ON_DEVLIST_GETED = 0;
	static final int ON_RELOGIN = 2;
	static final int LOGIN_FAIL = 3;
	static final int GET_HOST_STATUS = 4;
	static final int NONEEDUPGRADE = 7;
	static final int NEEDUPGRADE   = 8;
	static final int ALARM_RECV    = 9;
	static final int Refresh_Host_Net_Info = 10;
	
	/**
	 * Created in onCreate and held by the probe thread only around each wait for a reply.
	 */
	private static WifiManager.MulticastLock lock; 
	/**
	 * The autoLogin loop runs only while this is true. stopLogin clears it, and the code here
	 * never sets it back.
	 */
	private static boolean bNeedLogin = true;
	/**
	 * Destination UDP port for probe datagrams.
	 */
	private static final Integer port = 12900;
    private static Alarmservice mInstance = null;
    private MediaPlayer mMediaPlayer;
    /**
     * Written from connectivity callbacks and read by the login worker threads. Login attempts are
     * made only while it is true.
     */
    private boolean isNetConnected = false;
    
	MyHandler handler = null;
	private MyBinder   mBinder = new MyBinder();
	public TsvBroadcastReceiver mReceiver = new TsvBroadcastReceiver();
	
	/**
	 * Guarded by Alarmservice.class, it keeps at most one autoLogin loop running.
	 */
	static int loginThreadCnt = 0;		//登陆线程计数器
	
	/**
	 * Filled on the native callback thread in onDeviceListGeted and read on the main thread when
	 * ON_DEVLIST_GETED is handled.
	 */
	List<DeviceNode>  devList = null;
	
	/**
	 * Every access synchronizes on the list itself.
	 */
	List<IPullMessageFromDeviceDone>  pullMessageDoneListeners = new ArrayList<IPullMessageFromDeviceDone>();

	/**
	 * Keeps onLoginSate from starting a second logout-and-relogin pass while one is running.
	 */
	boolean 		isLogining = false;
	int 		latest_version = 0;
	String		upgradeFileUrl = null;
	String		upgradeFileName = null;
	InetAddress  mInetAddress;
	/**
	 * Shared by sendBroadcast and the probe thread. Replies come back to the same ephemeral port
	 * the probe was sent from, which is why one socket does both jobs.
	 */
	DatagramSocket 	datagramSocket = null;
	MyAppContext appContext;
	/**
	 * Volatile so that the probe thread sees the write made by onDestroy.
	 */
	private volatile boolean probeStopped = false;
	HashMap<String, String> mHashMap;
	
	private void log(String log) {
		Log.i("alarmservice", log);
	}
	/**
	 * Returns the service last set by onCreate or onBind, or null before either has run.
	 */
	public static Alarmservice getInstance() {
		return mInstance;
	}
	@Override
	public void onCreate() {
		Log.i("iwtrace","TsvMapService onCreate enter ");
		log("onCreate service");
		
		mInstance = this;
		appContext = (MyAppContext)this.getApplication();
		handler = new MyHandler(this);
		// These three registrations are undone in onDestroy. Without the removal, the native
		// library would keep calling a destroyed service.
		clientJNI.addDeviceListListener(this);
		clientJNI.addLoginListener(this);
		clientJNI.addDispatchTextAnswerListener(this);
		 manager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		 lock = manager.createMulticastLock("UDPwifi");  
		 
		 try {
			// Binds to a free local port. The 2000 ms timeout makes each receive return so the
			// probe loop can recheck its stop flag and conditions.
			datagramSocket = new DatagramSocket();
			datagramSocket.setReuseAddress(true);
			//超时时间
			datagramSocket.setSoTimeout(2000);
			datagramSocket.setBroadcast(true);
		} catch (SocketException e) {
		}
		
	    // The probe thread needs the socket, the lock and appContext set above. If socket creation
	    // failed, sendBroadcast creates the socket on first send.
	    probeDevice();
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();   
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");   
		// Connectivity broadcasts reach onNetWorkChange, which drives setNetConnected and may
		// start autoLogin.
		registerReceiver(mReceiver, mFilter); 
		mReceiver.setNetListener(this);
		
		Log.i("iwtrace","TsvMapService onCreate leave ");
	}
	
	@Override
	public void onDestroy() {
	    Log.i("iwtrace","TsvMapService onDestroy enter ");
		log("onDestroy service");
	    clientJNI.removeDeviceListListener(this);
	    clientJNI.removeLoginListener(this);
	    clientJNI.removeDispatchTextAnswerListener(this);
	    unregisterReceiver(mReceiver);
	    mReceiver.setNetListener(null);
	    // The flag is set before the socket is closed. The close makes a blocked receive throw, so
	    // the probe loop reaches its condition and exits.
	    probeStopped = true;
	    if(datagramSocket != null) {
	    	datagramSocket.close();
	    }
	    super.onDestroy();
	    Log.i("iwtrace","TsvMapService onDestroy leave ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("iwtrace","TsvMapService onStartCommand  ");
		log("onStartCommand service");
		// Returns whatever the base Service implementation returns, with the flags argument
		// replaced by 1.
		return super.onStartCommand(intent, 1, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("iwtrace","TsvMapService onBind  ");	
		log("onBind service");
		// Bound clients obtain this service through MyBinder.getService.
		mInstance = this;		 
		return mBinder;
	}
	
	@Override
	public void onDeviceListGeted(String _filePath){
		log("onDeviceListGeted : "+_filePath);
		// Runs on the native callback thread. Parsing happens here, and the app context list is
		// rebuilt on the main thread after ON_DEVLIST_GETED is posted.
		devList = (new XmlParserBySax()).parseDeviceList(_filePath);
		for(DeviceNode node : devList){
			log(node.toString());
		}
		handler.sendEmptyMessage(ON_DEVLIST_GETED);
	}
	
    /**
     * Finds the process whose name equals the package name and returns true only when its
     * importance is exactly IMPORTANCE_BACKGROUND. Any other importance, or no matching process,
     * gives false.
     */
    public static boolean isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
	 /**
	  * Starts the probe loop thread. Each pass sleeps 2 s, sends a probe only when the app is
	  * usable and on WiFi, waits up to 2 s for a reply, and updates the shared LAN address from
	  * it.
	  */
	 private void probeDevice(){
		  
		 	new Thread(new Runnable() {
				
				@Override
				public void run() {
					String msg = null;		
					byte[] message = new byte[128];	
					DatagramPacket datagramPacket = new DatagramPacket(message, message.length);	
					PowerManager pm;
					int       fail_receive_count = 0;
					while(!probeStopped){
						try {
							// In direct-link mode the shared LAN address is forced to this fixed
							// value on every pass, before any probe is sent.
							if(MyAppContext.getInstance().isLinkDirectly()) {
								synchronized (MyAppContext.lanIpLock) {
									 MyAppContext.lanIpaddr = "10.10.10.250";
								}							  
								Thread.sleep(2000);
							}
							else {
								Thread.sleep(2000);
							}							
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						DeviceNode curnode = appContext.getCurrentNode();
						String ipaddr = null;
						
						pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
						// The probe is sent only when all of these hold: a current node with a
						// GUID, a live activity, the app not in the background, the screen on and
						// WiFi active. Otherwise the pass ends right after the sleep.
						if(curnode != null && curnode.getGUID() != null 
								&& null != appContext.actvt
								&& pm != null 
								&& true != isBackground(appContext.actvt)
								&& pm.isScreenOn() 
								&& MyAppContext.isWiFiActive(appContext.actvt)){
							// The payload is the fixed tag, a comma and the node GUID.
							msg = "IWTAC_PROBE_DEVICE,"+ curnode.getGUID();
							sendBroadcast(msg);
						}
						else {
							continue;
						}
						
						try{
							// If acquiring the multicast lock throws, this pass ends without
							// waiting for a reply.
							lock.acquire();
						}
						catch(Exception ex){							
							continue;
						}
						
						// receive shrinks the packet length to the last datagram's size. Without
						// this reset, a longer reply after a short one would be cut to the short
						// length.
						datagramPacket.setLength(message.length);
						try {
							// Blocks for at most the 2000 ms socket timeout. A timeout arrives as
							// an IOException.
							datagramSocket.receive(datagramPacket);
						} catch (IOException ioexp) {
							lock.release();
							// Failures are counted only when not linked directly. The third
							// consecutive failure clears the address, and since the counter keeps
							// growing, each later failure clears it again until a reply resets the
							// count.
							if(MyAppContext.getInstance().isLinkDirectly() == false){
								if(++fail_receive_count >= 3){								
									MyAppContext.lanIpaddr = null;								
								}	
							}	
							continue;
						}
						
						// Decodes with the platform default charset, and trim drops surrounding
						// whitespace.
						String strMsg = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
						if (strMsg != null)
							strMsg = strMsg.trim();

						ipaddr = null;
						if (datagramPacket != null &&
								datagramPacket.getAddress()!= null &&
								datagramPacket.getAddress().getHostAddress() != null){
							ipaddr=(datagramPacket.getAddress().getHostAddress()).toString();
						} 
						
						// A bare tag with no fields records version "1.1". If needStopProbe is
						// set, this reply only consumes the flag and leaves the address and
						// failure count unchanged.
						if (strMsg != null && strMsg.equals("IWTAC_PROBE_DEVICE_ACK")) {				
							WifiIpc.VERSION = "1.1";
							if(MyAppContext.needStopProbe == true){								
								MyAppContext.needStopProbe = false;									
							}
							else{
								synchronized (MyAppContext.lanIpLock) {
									fail_receive_count = 0;
									MyAppContext.lanIpaddr = ipaddr;
								}							
							}								
						}
						else if(strMsg != null){
							// Comma-separated replies are accepted only with exactly 4 fields or
							// more than 10. For example, "IWTAC_PROBE_DEVICE_ACK,x,2.0,y" records
							// version "2.0". Field counts from 5 to 10 change nothing.
							String[] params = strMsg.split(",");
							if(params.length == 4) {
								if(params[0].equals("IWTAC_PROBE_DEVICE_ACK")){
									synchronized (MyAppContext.lanIpLock) {
										fail_receive_count = 0;
										MyAppContext.lanIpaddr = ipaddr;
									}		
									WifiIpc.VERSION = params[2];
								}								
							}	
							else if(params.length > 10) {	
								// fields 6, 7 and 8 carry the gsm, wifi and server status of the host
								if(params[0].equals("IWTAC_PROBE_DEVICE_ACK")){
									synchronized (MyAppContext.lanIpLock) {
										fail_receive_count = 0;
										MyAppContext.lanIpaddr = ipaddr;
									}
									WifiIpc.VERSION = params[2];		
									try {
										// All three fields are parsed before any is stored, so one
										// bad field leaves all the previous statuses in place.
										int gsmStatus = Integer.parseInt(params[6]);
										int wifiStatus = Integer.parseInt(params[7]);
										int serverStatus = Integer.parseInt(params[8]);
										MyAppContext.gsmStatus = gsmStatus;
										MyAppContext.wifiStatus = wifiStatus;
										MyAppContext.serverStatus = serverStatus;
										// Asks the main thread to refresh the host network info
										// now held in MyAppContext.
										handler.sendEmptyMessage(Refresh_Host_Net_Info);
									} catch (NumberFormatException nfe) {
										log("invalid host status in probe reply");
									}
								}								
							}
						}		
						else {	
							synchronized (MyAppContext.lanIpLock) {
								if(++fail_receive_count == 3){
									MyAppContext.lanIpaddr = null;
								}
							}							
						}
						// Balances the acquire on the paths that reach here. The receive-failure
						// path releases before its continue.
						lock.release();						
					}
				}			
	        }).start();
	 }
	 
	 /**
	  * Sends the string as one UDP datagram to port 12900. The address comes from the system
	  * property alarm.probe.address and defaults to the limited broadcast address 255.255.255.255.
	  */
	 public void sendBroadcast(String message) {
			    /* 广播协议的实现主要分为四个步骤
	         * 1. 获得 DatagramSocket
	         * 2. 创建要发送的数据，以DatagramPacket包发送
	         * 3. 指定IP 为广播地址
	         * 4. 调用DatagramSocket的send（）方法
	         */
			
			if(message == null){
				message = "Hello IdeasAndroid!";
			}
			
			// Recreates the socket with the same options as onCreate when it does not exist yet.
			if(datagramSocket == null) {			 
				try {
					datagramSocket = new DatagramSocket();			
					datagramSocket.setReuseAddress(true);		
					datagramSocket.setSoTimeout(2000);
					datagramSocket.setBroadcast(true);				
				} catch (SocketException e) {
					e.printStackTrace();
				}
				
			}

			
		
			InetAddress local = null;
			try {
				// 获得  IP
				local = InetAddress.getByName(System.getProperty("alarm.probe.address", "255.255.255.255"));	
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			//  数据
			int msg_length = message.length();
			byte[] messageByte = message.getBytes();
			// 创建一个 DatagramPacket 包
			DatagramPacket p = new DatagramPacket(messageByte, msg_length, local,
					port);
			try {
				datagramSocket.send(p);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	

	@Override
	public void onLoginSate(int hlogin, boolean isOnline) {
		log("onLoginState, isOnline="+isOnline);
		MyAppContext.getInstance().setLogin(isOnline);
		
		new Thread( new Runnable(){
			@Override
			public void run() {
				// autoLogin starts its own thread, so this guard covers only the logout and the
				// launch, not the login attempts.
				if(isLogining) {
					return;
				}
				isLogining = true;
				
				// A handle reported valid is logged out and zeroed before a fresh login is
				// attempted.
				if (1 == clientJNI.TSV_C_LoginIsValid(MyAppContext.getInstance().hLoginId)){
					clientJNI.TSV_C_LogOut(MyAppContext.getInstance().hLoginId);
					 MyAppContext.getInstance().hLoginId = 0;
				} 
				try {
					if(MyAppContext.getInstance().isExit == false && isNetConnected) {
						autoLogin(0);
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}		
				
				isLogining = false;
			}
			
		}).start();
	}
	
	/**
	 * Posts a notification that opens ShowNotificationActivity with the text and specialtype 0,
	 * then plays a sound. With mNotifyId at 3, for example, request code 3 and notification id 3
	 * are used, and the next call uses 4.
	 */
	public void sendNotify(int icon,CharSequence contentTitle,CharSequence contentText,String sound){
		CharSequence tickerText = contentTitle;
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		
		Notification.Builder builder = new Notification.Builder(this);
		
		//创建用来跳转到指定的包名和指定的Activity中
		Intent notificationIntent = new Intent(this, ShowNotificationActivity.class);
		notificationIntent.putExtra("message", contentText);
		notificationIntent.putExtra("specialtype", 0);
		//点击跳转 
	    PendingIntent intent2 = PendingIntent.getActivity(this,
	    						mNotifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentTitle(tickerText); //设置要显示的标题
		builder.setContentText(contentText);//显示的详细内容
		builder.setSmallIcon(icon);
		builder.setContentIntent(intent2);
		// Adding FLAG_AUTO_CANCEL dismisses the notification when tapped, and FLAG_SHOW_LIGHTS
		// lets the notification light flash.
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;	
		try
		{			
			mNotificationManager.notify(mNotifyId++,notification);
			Log.i("sound", "ring "+sound);
			// "ding.wav" plays the bundled ding through ring(int), which respects the ringer mode.
			// Any other name plays the default notification tone. A null sound throws here, and
			// the catch swallows it after the notification is already posted.
			if(sound.equals("ding.wav")){
				ring(R.raw.ding);
			}else{
				ring();
			}
		}
		catch (IOException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the system default notification sound and returns its player. It returns null when no
	 * default is set, and plays nothing when the notification stream volume is 0.
	 */
	private MediaPlayer ring() throws Exception,IOException
	{
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer ret = null;
		if(alert == null)
		{
		}
		else
		{
			ret = new MediaPlayer();
			ret.setDataSource(this, alert);
			// The player releases itself once playback ends.
			ret.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();				
				}			
			});
			final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
			{
				ret.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				ret.setLooping(false);
				ret.prepare();
				try {
					ret.start();	
				}
				catch(Exception ex){
				}				
			}
			
		}
		return ret;
	}
	
       /**
        * Maps ids 100 to 103 onto fixed button strings. Any other id gives an empty string.
        */
       public static String getButtonId(int btn_id)
	   {
	        String strbtn = "";
		    switch(btn_id){
	        case 100 : 
	         	strbtn = "MP01";
	         	break;
	        case 101 :
	         	strbtn = "MP03";
	         	break;
	        case 102 : 
	         	strbtn = "MP02";
	         	break;
	        case 103 : 
	         	strbtn = "sos";
	         	break;
       	
       }
       return strbtn;
	   }

	public void toastNotice(int type, int resv1, int resv2, int resv3, String zoneName, String devName, String sound) {
		// Only types 2 and 4 produce a status-bar notice. Other types are ignored here.
		if(type == 2  || type == 4 ){
			String noticeMessage = buildNotificationMessage(type,resv1,resv2,resv3,zoneName,devName);
			sendNotify(R.drawable.ic_notify,getString(R.string.notice), noticeMessage, sound);		
		}
	}
	
	public void toastAlarm(int type, int resv1, int resv2, int resv3, String zoneName, String devName){
		// Only types 1 and 3 produce an alarm dialog.
		if(type == 1 || type == 3){
			String alarmMessage = buildNotificationMessage(type,resv1,resv2,resv3,zoneName,devName);
			if(notice == null) {
				notice = new MyNoticeDialog(this);
			}
		    notice.setTitle(getString(R.string.alarm));
			notice.setContent(alarmMessage);
			notice.setOnlyOkButton();
			
			// OK and cancel both stop the alarm sound started below.
			notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

				@Override
				public void onOkClicked() {
					stopVoicePrompt();				
				}

				@Override
				public void onCancelClicked() {
					stopVoicePrompt();
				}

				@Override
				public void onMiddleClicked() {
					
				}
				
			});
				
			// Starts the sound or vibration before the dialog is shown.
			ring(R.raw.alarm);
			// show the dialog above other windows, since a service has no activity window
			notice.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			notice.show();
			
		}			
	}
	/**
	 * In silent or vibrate ringer mode the device vibrates for 5000 ms and plays nothing.
	 * Otherwise the raw resource is played through voicePrompt.
	 */
	public void ring(int resid) {
		  final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		  int RingerMode = audio.getRingerMode();
		 
		  if (RingerMode==AudioManager.RINGER_MODE_SILENT ||
		  RingerMode==AudioManager.RINGER_MODE_VIBRATE) {
		   final Vibrator vibrator = (Vibrator) 
		getSystemService(Context.VIBRATOR_SERVICE);
		   vibrator.vibrate(5000);
		  } 
		  else
		  {
			  voicePrompt(resid) ;
			  
		  }
		 }
	
	/**
	 * Builds the device name, CRLF, and then text chosen by type. resv1 selects host events, resv2
	 * is the sensor type and resv3 the sensor status. For example, SENSOR_ALARM with zone "Hall"
	 * and a door sensor in status 1 gives name, CRLF, "Hall:", the door-open text, a space, and
	 * the alarm word. An unknown type or code leaves only the name and CRLF.
	 */
	public static String buildNotificationMessage(int type, int resv1, int resv2, int resv3, String zoneName, String devName){
	     String noticeMessage  = devName+"\r\n" ;			
		
		  if(type == ConstantValue.NotificationType.HOST_ALARM || type == ConstantValue.NotificationType.SENSOR_ALARM) {
			  switch(type) {				
			  case ConstantValue.NotificationType.HOST_ALARM:
				  switch(resv1) {
				  case 1:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.sos);
					  break;
				  case 2:	
					  noticeMessage += MyAppContext.getInstance().getString(R.string.tamper);
					  break;
				  }
				  break;					
			 case ConstantValue.NotificationType.SENSOR_ALARM:
			 	 // Alarm lines put a colon after the zone name, while the SENSOR_PUSH branch below
			 	 // appends the zone name without one.
			 	 noticeMessage += zoneName + ":";
			  	 noticeMessage += BuildSensorContent(resv2,resv3);		   	 
			  	 noticeMessage += MyAppContext.getInstance().getString(R.string.alarm);
			  	 break;
			  }
		  }
		  else{			 
			  switch(type){
			  case  ConstantValue.NotificationType.HOST_PUSH:
				  switch(resv1 ) {
				  case ConstantValue.AlarmMessage.NOTICE_AcPowerFail:
					  noticeMessage +=  MyAppContext.getInstance().getString(R.string.acpowerfailure);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_AcPowerRecoer:
					  noticeMessage +=  MyAppContext.getInstance().getString(R.string.acpowerrecover);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_Disarm:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.disarm);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_AwayArm:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.awayarm);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_HomeArm:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.stayarm);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_HostLowVolt:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.hostlowvolt);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_WifiAvailable:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.wifiavailable);
					  break;
				  case ConstantValue.AlarmMessage.NOTICE_wifiDisconnect:
					  noticeMessage += MyAppContext.getInstance().getString(R.string.wifidiscon);
					  break;
				  }
				  break;
			  case ConstantValue.NotificationType.SENSOR_PUSH:
				  noticeMessage += zoneName;
				  noticeMessage += BuildSensorContent(resv2,resv3);
				  break;
			  }
		  }
		  return noticeMessage;
	}
	/**
	 * Turns a sensor type and status into text, usually with a trailing space. An unknown sensor,
	 * or an unmatched status for door, infrared or lock sensors, gives an empty string.
	 */
	private static String BuildSensorContent(int sensorid, int status) {
		String noticeMessage = "";
		switch(sensorid){
		case ConstantValue.SensorType.TYPE_DOOR:
			switch(status) {
			  case 0:
				  noticeMessage +=MyAppContext.getInstance().getString(R.string.doorclose)+" ";
				  break;
			  case 1:
				  noticeMessage +=MyAppContext.getInstance().getString(R.string.dooropen)+" ";
				  break;
			  case 2:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.sos)+" ";
				  break;
			  case 3:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.tamper)+" ";
				  break;
			  case 4:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.sensorlowvolt)+" ";
				  break;
			  default:
				  break;
			  }
			  break;	  
		case ConstantValue.SensorType.TYPE_INFRARED:
			switch(status) {
			  case 0:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.detect_move)+" ";
				  break;
			  case 1:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.tamper)+" ";
				  break;
			  case 2:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.sensorlowvolt)+" ";
				  break;
			  default:
				  break;
			  }
			  break;
		case ConstantValue.SensorType.TYPE_REMOTE:
			// Remote and RFID entries keep their label and colon even when the status matches no
			// case.
			noticeMessage += MyAppContext.getInstance().getString(R.string.detector_remote)+":";
			switch(status) {
			  case 0:
				  noticeMessage +=    MyAppContext.getInstance().getString(R.string.awayarmpress)+" ";
				  break;
			  case 1:
				  noticeMessage +=    MyAppContext.getInstance().getString(R.string.homearmpress)+" ";			
				  break;
			  case 2:
				  noticeMessage +=   MyAppContext.getInstance().getString(R.string.disarmpress) +" ";				 
				  break;
			  case 3:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.sospress)+" ";
				  break;
			  default:
				  break;
			  }
			  break;
		case ConstantValue.SensorType.TYPE_RFID:
			noticeMessage += MyAppContext.getInstance().getString(R.string.detector_rfid)+":";
			switch(status) {
			  case 0:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.awayarm)+" ";
				  break;
			  case 1:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.stayarm)+" ";			   
				  break;
			  case 2:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.disarm)+" ";			
				  break;
			 case 5:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.sensorlowvolt)+" ";
				 break;
			 // Statuses 6 to 10 map to key ids 0 to 4. For example, status 8 gives "ID = 2 ".
			 case 6: case 7: case 8: case 9: case 10:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.processrfidkey);
				  noticeMessage += "\r\nID = ";
				  noticeMessage += (status - 6) + " ";
				  break;	
			  }
			  break;
		case ConstantValue.SensorType.TYPE_DOORBELL:
			// A doorbell entry ignores the status.
			noticeMessage += MyAppContext.getInstance().getString(R.string.doorbellring);
			  break;
		case ConstantValue.SensorType.TYPE_FINGER_LOCK:
			switch(status) {
			  case 0:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.lock_close);				  
				  break;
			  case 1:
				  // Statuses 1, 2, 3 and 5 end with " ID:", and no number is added here.
				  noticeMessage += MyAppContext.getInstance().getString(R.string.finger_unlock);
				  noticeMessage += " ID:";
				  break;
			  case 2:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.password_unlock);
				  noticeMessage += " ID:";
				  break;
			  case 3:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.ic_unlock);
				  noticeMessage += " ID:";
				  break;
			  case 4:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.line_unlock);				
				  break;
			  case 5:
				  noticeMessage += MyAppContext.getInstance().getString(R.string.two_people_unlock);
				  noticeMessage += " ID:";
				  break;
			 case 6:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.lowvolt)+" ";
				 break;
			 case 8:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.tamper)+" ";
				 break;
			 case 9:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.trying_unlock)+" ";
				 break;
			 case 10:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.force_unlock)+" ";
				 break;
			 case 11:
				 noticeMessage += MyAppContext.getInstance().getString(R.string.key_unlock)+" ";
					 break;
			  }
			  break;
		
		}
		return noticeMessage;
	}

	/**
	 * Starts a worker thread that logs in repeatedly with the saved credentials until it succeeds
	 * or bNeedLogin is cleared. Missing credentials default to empty strings.
	 */
	private void autoLogin(final int delayMilliSeconds){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyAppContext myapp = (MyAppContext)getApplication();
				SharedPreferences t_settings = getSharedPreferences("iwt_login_set", 0);
				String login_user = t_settings.getString("username", "");
	        	String login_pwd =  t_settings.getString("password", "");
				log("begin doLogin");
				synchronized (Alarmservice.class) {
					// A second thread returns before incrementing, so only the thread that
					// incremented decrements at the end.
					if(loginThreadCnt>=1) {	
						return;
					}
					loginThreadCnt++;
					
				}
						
				log("TSV_C_LoginIsValid");
				
				
				// When the native call reports the handle invalid (0), login state is cleared and
				// the handle is logged out and zeroed.
				if (0 == clientJNI.TSV_C_LoginIsValid(myapp.hLoginId)){
					log("TSV_C_LogOut");
					MyAppContext.getInstance().setLogin(false);
					clientJNI.TSV_C_LogOut(myapp.hLoginId);
					myapp.hLoginId = 0;
				}				
				try {
					Thread.sleep(delayMilliSeconds);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}			
				log("bNeedLogin="+bNeedLogin);
				// Each wait case sleeps 1 s and rechecks the loop condition. The waits cover no
				// network, screen off or app in the background, and direct-link mode.
				while(bNeedLogin) {				
					if(false == isNetConnected ) {
						log("net unavailabe");
						try {
							Thread.sleep(1000);
							continue;
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}
					
					PowerManager pm;		
					pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
					if(pm.isScreenOn() == false || true == isBackground(getInstance())){						
						try {
							 Thread.sleep(1000);	
							 continue;
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}	
					
					if(MyAppContext.getInstance().isLinkDirectly() == true) {
						try {		
							Thread.sleep(1000);
						  	continue;
						} catch (Exception exp) {
							 				 
						}	
					}	
					
					
					log("before dologin");
					int lasterror = doLogin( login_user,login_pwd);
					// A failed attempt waits 10 s before the next try.
					if(0 != lasterror){
						log("after doLogin, again......" + login_user);
						try {
					    	  Thread.sleep(10000);	
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						continue;
					}
					else{	
						MyAppContext.getInstance().setLogin(true);
						// After a successful login the device list is requested into
						// devicelist.xml under DEVICELIST_FILEPATH.
						clientJNI.TSV_C_Request_DeviceList(myapp.hLoginId, 0, Constant.DEVICELIST_FILEPATH + "devicelist.xml");
						
							
						log("after dologin");						
						break;
					}
				}
				
				synchronized (Alarmservice.class) {
					loginThreadCnt--;
				}
				log("login thread exit");
			}				
		}).start();		
	}
	/**
	 * 
	 * @param _userID
	 * @param _password
	 * @return 0 on success, otherwise the login error code
	 * */
	public int doLogin(String _userID, String _password){
		int[] logid = new int[1];
		long[] logtype = new long[1];
		 // Preset to the code logged as network unreachable, so a throwing native call is reported
		 // as that code.
		 int suc = 0xf206;
		 MyAppContext myapp = (MyAppContext)getApplication();
		 log("TSV_C_Login");
		 try{
		  	 suc = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT, _userID,
	                _password, logid, 5000, logtype);
		 }catch (Exception e){
			 
		}
		 log("ret = "+suc);
		  if (suc != 0){
			  if (suc == 0xf206){
				  log("login fail, network unreachable:" + Constant.SERVER_ADDR);		            		        
			  }
			  else if (suc == 0xE008){
				  log("login fail, wrong username or password:" + Constant.SERVER_ADDR);
				  SharedPreferences settings = getSharedPreferences("iwt_login_set", 0);
				  settings.edit().putString("username", _userID)
									 .putString("password", _password)
									 .commit();
			  }
			  else{
		           	log("login fail, other reason,code="+suc);
		      }
		   }
		  else{
			  myapp.hLoginId = (logid[0]);
			  myapp.hLogType = (int) logtype[0];
			  myapp.setUserId(_userID);
			  SharedPreferences settings = getSharedPreferences("iwt_login_set", 0);
			  settings.edit().putString("username", _userID)
								 .putString("password", _password)
								 .commit();
			  log("login sucess");						  
		   }
		  
		  return suc;
	}
	
	/**
	 * Checks in order: no current node, status already fetched, node offline ("0"), and otherwise
	 * sends a status query. It returns -1 for no node or offline and 0 when the status is already
	 * known. The query path returns the send result, and the reply arrives later as a
	 * GET_HOST_STATUS message.
	 */
	public int getHostStatus() 
	{
		int ret = -1;
		
		log("getHostStatus enter");
		if(appContext.getCurrentNode() ==  null){
			log("GetHostStatus device list is null");
			notifyIPullMessageDoneListener(ConstantValue.DEV_LIST_NULL);
		} 
		else if(appContext.getCurrentNode().getAlarmCenterParam().isGetHostStatusSuc()){
			//已经获得主机信息，只是刷新而已
			 log("has gotten host status");
			notifyIPullMessageDoneListener(ConstantValue.PULL_STATUS_DONE);  
			ret = 0;
			
		} 
		else if(MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
			log("GetHostStatus device is offline");
			notifyIPullMessageDoneListener(ConstantValue.DEV_OFFLINE);
		}
		else 
    		{
    			String lanip;
    			// Copies the address under the lock so the value checked is the value used.
    			synchronized (MyAppContext.lanIpLock) {
					lanip = MyAppContext.lanIpaddr;	
				}			
    			   log("send command");					
    				if(lanip != null){
    					// A known LAN address sends the query directly to the host. Otherwise it
    					// goes through MyAppContext.DispatchText using the node GUID.
    					ret = IPC_DispatchText(lanip, ConstantValue.E_tsv_gethoststatus, ConstantValue.E_tsv_gethoststatus, "");
			    	}
			    	else {
			    		ret = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(),ConstantValue.E_tsv_gethoststatus,ConstantValue.E_tsv_gethoststatus , "");
 			    	}
    				
 			        // The LAN path always returns 0, so only a failed DispatchText shows this
 			        // toast.
 			        if (ret != 0){
 			        	Toast.makeText(MyAppContext.getInstance(), getString(R.string.toast_get_status_fail), Toast.LENGTH_SHORT).show();
 		            }
 			
		}	
		
		return ret ;
	}
	@Override
	public void onDispatchTextAnswer(int errorcode, String devId, String extraData, short answercommand_id, short answercommand_index) {
		// Only host-status answers are handled. The parsed status goes in arg1 and the native
		// error code in arg2, and a parse failure sets arg2 to 1 so listeners get
		// PULL_STATUS_FAIL.
		switch(answercommand_id){
		case ConstantValue.E_tsv_gethoststatus:
			Message msg = new Message();
			msg.what=GET_HOST_STATUS;
			JsonParserHostStatus sax = new JsonParserHostStatus(); 
    		
    		try {
    			int status = sax.getHostStatus(extraData);
    			appContext.getCurrentNode().getAlarmCenterParam().setHostNum(sax.getHostNumber());
        		appContext.getCurrentNode().getAlarmCenterParam().setMcuVersion(sax.getMcuVersion());
        		appContext.getCurrentNode().getAlarmCenterParam().setWifiVersion(sax.getWifiVersion());
				Log.i("xml", "status:"+status);		
	    		msg.arg1 = status;
 				msg.arg2 =  errorcode;
	    		
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("xml", "Exception:");		
				msg.arg2 = 1;
			}
		    
			
			handler.sendMessage(msg);

		break;

		}			
	}
	
	/**
	 * Sends the command to the host's IPC port on a worker thread and returns 0 at once, before
	 * any reply. The result is posted as GET_HOST_STATUS.
	 */
	private int IPC_DispatchText(final String ipaddr, final int cmdid,
			final int cmdidx, final String xmlData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ret = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT,
						cmdid, cmdidx, xmlData);
				 Message msg = new Message();
				    msg.what=GET_HOST_STATUS;
				// A null or "fail" reply clears the shared LAN address. The next getHostStatus
				// then goes through DispatchText until the probe finds the host again.
				if(ret != null && !ret.equals("fail")){
					Log.i("iwtac", "TSV_C_SendXmlCommand success");	
					msg.arg2 = 0;
					
					JsonParserHostStatus sax = new JsonParserHostStatus(); 
		    		try {
		    			int status = sax.getHostStatus(ret);
		    			msg.arg1 = status;
		    			appContext.getCurrentNode().getAlarmCenterParam().setHostNum(sax.getHostNumber());
		        		appContext.getCurrentNode().getAlarmCenterParam().setMcuVersion(sax.getMcuVersion());
		        		appContext.getCurrentNode().getAlarmCenterParam().setWifiVersion(sax.getWifiVersion());
		        		Log.i("xml", "status:"+status);	
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg2 = 1;
					}
				}
				else{
					Log.i("iwtac", "TSV_C_SendXmlCommand failure");	
					synchronized (MyAppContext.lanIpLock) {
						MyAppContext.lanIpaddr = null;
					}
					msg.arg2 = 1;
				}
				
				handler.sendMessage(msg);
				
			}

		}).start();
		return 0;
	}
	
	/**
	 * Receives codes such as PULL_STATUS_DONE, PULL_STATUS_FAIL, DEV_LIST_NULL and DEV_OFFLINE
	 * from getHostStatus and MyHandler.
	 */
	public interface IPullMessageFromDeviceDone{
		void onPullMessageDone(int resultCode);
	}
	
	public void addIPullMessageDoneListener(IPullMessageFromDeviceDone _listener){
		synchronized (pullMessageDoneListeners) {
			pullMessageDoneListeners.add(_listener);
		}
	}
	public void removeIPullMessageDoneListener(IPullMessageFromDeviceDone _listener){
		synchronized (pullMessageDoneListeners) {
			pullMessageDoneListeners.remove(_listener);
		}
	}
	/**
	 * Callbacks run while the list lock is held. A listener must not add or remove listeners from
	 * inside onPullMessageDone, or the list changes during iteration.
	 */
	private void notifyIPullMessageDoneListener(int resultCode){
		synchronized (pullMessageDoneListeners) {
			for(IPullMessageFromDeviceDone listener : pullMessageDoneListeners){
				listener.onPullMessageDone(resultCode);
			}
		}
	}
	
	public void stopLogin(){
	    // A running autoLogin loop exits at its next check, after its current sleep or login
	    // attempt.
	    bNeedLogin = false;	
	}
	/**
	 * Releases any previous prompt so only one plays, then plays the raw resource once. If create
	 * fails and returns null, the exception is caught and the field is left null.
	 */
	public void  voicePrompt(int resid)
	{	
		try {
			 if(mMediaPlayer != null) {
				 mMediaPlayer.release();
				 mMediaPlayer = null;
			 }
			 mMediaPlayer = MediaPlayer.create(this, resid);			
			 mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();				
					}			
			  });	
			 mMediaPlayer.start() ;	
			 
					
		} 	
		 catch (Exception e) {
			 mMediaPlayer = null;						 
		}
	
	}
	
	/**
	 * Called from the alarm dialogs' OK and cancel buttons.
	 */
	public void stopVoicePrompt(){		
		 if(mMediaPlayer != null) {
			 mMediaPlayer.release();
			 mMediaPlayer = null;
		 }
	}
	
	/**
	 * Holds the service only weakly, so queued messages do not keep a destroyed service reachable.
	 */
	private static class MyHandler extends Handler {
		 WeakReference<Alarmservice> mService;
		 
		 MyHandler(Alarmservice service) {
			 mService = new WeakReference<Alarmservice>(service); }
		 
	        @Override
	        public void handleMessage(Message msg) {
	        	Alarmservice  theService = mService.get();
	            switch (msg.what) {
	                case ON_DEVLIST_GETED:
	                	// The app context list is replaced rather than merged, and each node is
	                	// subscribed through the native client with the current login handle.
	                	theService.appContext.clearDevList();
	    				for(DeviceNode node : theService.devList){
	    					theService.appContext.addNodeToDevList(node);

	    					Log.i("TSVUI", "DEV subscribe ->" + node.getGUID());
	    					clientJNI.TSV_C_SubscribeAFrame(theService.appContext.hLoginId, node.getGUID(), true);

					   		String[] strDeviceLi =new String[1];
					   		strDeviceLi[0] = node.getGUID();
	    				}
	    				// Must follow the list rebuild. initCurrentDev picks the node that
	    				// getHostStatus then reads.
	    				theService.appContext.initCurrentDev();
	    				theService.appContext.refreshGroupList();
	    				theService.getHostStatus();
	                    break;
	                case ON_RELOGIN:
	                	Log.i("TSVUI", "LOGOUT -> re-login");
	                	break;
	                case LOGIN_FAIL:
	                	MyAppContext.makeToast(theService.getString(R.string.toast_login_fail));
	                	break;	
	                case GET_HOST_STATUS:			
						// arg2 of 0 means success. The status is stored and marked fetched, so
						// later getHostStatus calls answer at once. With no current node, no
						// listener is told.
						if(msg.arg2 == 0){
							DeviceNode curdev = theService.appContext.getCurrentNode();
							if(	curdev != null){
								curdev.getAlarmCenterParam().setHostStatus(msg.arg1);
								curdev.getAlarmCenterParam().setGetHostStatusSuc(true);
								theService.notifyIPullMessageDoneListener(ConstantValue.PULL_STATUS_DONE);
							}
						}
						else {
							theService.notifyIPullMessageDoneListener(ConstantValue.PULL_STATUS_FAIL);										
						}			
						break;	
	                default:
	                    break;
	            }
	            super.handleMessage(msg);
	        }
	}

	@Override
	public void onNetWorkChange(String s) {
		// A null network name means connectivity was lost.
		if(s == null) {
			setNetConnected(false, null);
		}
		else {
			setNetConnected(true, s);
		}
	}


	public boolean isNetConnected() {
		return isNetConnected;
	}

	public void setNetConnected(boolean isNetConnected, String netName) {
		this.isNetConnected = isNetConnected;
		// Losing the network marks the app logged out.
		if(isNetConnected == false){
			MyAppContext.getInstance().setLogin(false);
		}
		Log.i("iwtrace","setNetConnected, isbackground="+isBackground(this)+" netName="+netName);
		// Auto-login starts after 2000 ms only when connected, logged out and not exiting, on a
		// network whose name lacks "IWTAC_".
		if(isNetConnected == true && 
				MyAppContext.getInstance().isLogin() == false && 
				MyAppContext.getInstance().isExit == false && 
				netName != null && netName.contains("IWTAC_") == false) {
			
			autoLogin(2000);
		}
		
		if(netName != null && netName.contains("IWTAC_")){
			// A name containing "IWTAC_" switches to direct mode, with the device id taken from
			// the name minus that prefix and double quotes. For example, "\"IWTAC_ABC\"" gives
			// "ABC". Any other name clears direct mode.
			String deviceId = netName.replace("IWTAC_", "").replaceAll("\"", "");	
			MyAppContext.getInstance().setDirectMode(deviceId);
		}
		else {
			MyAppContext.getInstance().setDirectMode(null);
		}
	}
	 
	/**
	 * Returned from onBind. getService gives bound clients the running service, and start only
	 * logs.
	 */
	class MyBinder extends Binder {
        public void start() {
            log("startDownload() executed");
        }
		public Alarmservice getService()
		{
			return Alarmservice.this;
		}
    }
	
	/**
	 * Shows the shared alarm dialog with ready-made text. The ringer-mode choice is the same as
	 * ring(int), vibrating for 5000 ms or playing the alarm sound.
	 */
	public void toastAlarmPush(String content){
		if(notice == null) {
			notice = new MyNoticeDialog(this);
		}
	    notice.setTitle(getString(R.string.alarm));
		notice.setContent(content);
		notice.setOnlyOkButton();
		notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				stopVoicePrompt();				
			}

			@Override
			public void onCancelClicked() {
				stopVoicePrompt();
			}

			@Override
			public void onMiddleClicked() {
				
			}
			
		});
		
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		  int RingerMode = audio.getRingerMode();
		 
		  if (RingerMode==AudioManager.RINGER_MODE_SILENT ||
		  RingerMode==AudioManager.RINGER_MODE_VIBRATE) {
		   final Vibrator vibrator = (Vibrator) 
		getSystemService(Context.VIBRATOR_SERVICE);
		   vibrator.vibrate(5000);
		  } 
		  else
		  {
			  voicePrompt(R.raw.alarm) ;
		  }
	
		// show the dialog above other windows, since a service has no activity window
		notice.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		notice.show();
	}
	
	/**
	 * Posts a notice with ready-made text. The sound name follows the same rule as sendNotify.
	 */
	public void toastNotifyPush(String content, String sound){
		sendNotify(R.drawable.ic_notify, getString(R.string.notice), content, sound);
	}
	
	/**
	 * Same as sendNotify except it passes the caller's specialtype to ShowNotificationActivity and
	 * always plays the default notification tone.
	 */
	public void toastSpecialNotifyPush(int specialtype, String content){
		CharSequence tickerText = getString(R.string.notice);
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		
		Notification.Builder builder = new Notification.Builder(this);
		
		//创建用来跳转到指定的包名和指定的Activity中
		Intent notificationIntent = new Intent(this, ShowNotificationActivity.class);
		notificationIntent.putExtra("message", content);
		notificationIntent.putExtra("specialtype", specialtype);
		//点击跳转 
	    PendingIntent intent2 = PendingIntent.getActivity(this,
	    						mNotifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentTitle(tickerText); //设置要显示的标题
		builder.setContentText(content);//显示的详细内容
		builder.setSmallIcon(R.drawable.ic_notify);
		builder.setContentIntent(intent2);
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;	
		try
		{			
			mNotificationManager.notify(mNotifyId++,notification);
			ring();								
		}
		catch (IOException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
