/*
 * Lets the user pick a Wi-Fi network and send its name and password to a device reached over a
 * direct link. onCreate sends a scan command and starts a timer that polls the device's access
 * point list. The timer tasks and worker threads post their results to MyHandler, which runs on
 * the main thread. It shows the picker, progress notices and errors, and cancels the timers. The
 * connect button saves the fields and sends a bonding command. On success a second timer polls the
 * bind status until a state other than "connecting" arrives, and onDestroy cancels any timer still
 * running.
 */
package com.melnevik.smarthomexr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dd.plist.Base64;
import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.TsvWifiInfo;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.widgets.WifiPicker;
import com.melnevik.smart.xmlparser.JsonParserHostStatus;
import com.melnevik.smart.xmlparser.JsonParserHotspot;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SetUpWifiActivity extends BaseActivity implements View.OnClickListener ,com.melnevik.smart.widgets.WifiPicker.IOnItemChoose {
	public static final int NETWORK_IWTAC = 0;
	public static final int NETWORK_UNKOWN = 1;
	public static final int NETWORK_ROUTER = 2;
	public static final String USER_INFOS = "Userinfo"; // 保存用户账号、密码等信息
	public static final String ACCOUNTOK = "ACCOUNTOK";
	public static final String NAME = "NAME"; // 电子参数账号item
	public static final String PASSWORD = "PASSWORD"; // 电子参数密码item
	public static final String DEVICENAME = "DEVICENAME";
	/**
	 * Values of Message.what that the timer tasks and IPC_DispatchText post to MyHandler, which
	 * switches on them.
	 */
	private static final int GET_APMODE_INFO =2;
	private static final int GET_WIFI_STATE=3;
	private static final int GET_AP_RESULT=4;
	private static final int SHOW_PROMPT_STR = 1;
	private static final int GET_AP_FAILED=5;
	private static final int GET_AP_FORMAT_ERR=6;

	/**
	 * Number of empty list results allowed before the scan is abandoned. The first poll runs 3000
	 * ms after onCreate and the rest follow every 2000 ms, so 15 empty results take about 3 + 14 ×
	 * 2 = 31 seconds.
	 */
	public static final int TIMEOUT_AP = 15;

	/**
	 * Created in onCreate before any timer or thread starts, because each of them posts through
	 * it.
	 */
	MyHandler handler;

	LinearLayout server_setup_layout;
	LinearLayout setup_server_cancel_button;
	Button bt_connectwifi;
	EditText ed_wifi_ssid;
	EditText ed_wifi_pwd;

	public LayoutInflater mInflater;
	MyAppContext appContext = null;
	/**
	 * Polls the bind status. It is started only after the bonding command succeeds and is
	 * cancelled by the first final status.
	 */
	Timer timer = null;
	/**
	 * Polls the access point list. It is null when there is no direct link, and it is set back to
	 * null once the list arrives, fails, or times out.
	 */
	Timer timer_ap=null;
	/**
	 * Counts empty list results since onCreate and is never reset by a non-empty result.
	 */
	int timer_ap_timeout=0;
	/**
	 * Created on the first non-empty list. Later lists only replace its data through setData.
	 */
	WifiPicker wifiPicker=null;
	/**
	 * Cycles 0, 1, 2 to choose which of the three scanning notices to show.
	 */
	int msgcount=0;
	
	

	
	void log(String log)
	{
		Log.i("SetupServerActivity",log);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = LayoutInflater.from(this);

		appContext = (MyAppContext) getApplication();

		((MyAppContext) getApplication()).setCurrentActivity(this);
		// Raised for the whole life of this screen and cleared again in onDestroy.
		appContext.isSmartConfigMode = true;
		handler = new MyHandler(this);

		// 返回当前进程的单例对象，添加到activity列表中，用于管理
		MyAppContext.getInstance().addActivity(this);

		// 加载设置网络参数的布局
		server_setup_layout = (LinearLayout) mInflater.inflate(
				R.layout.wifi_setup_layout, null);
		setContentView(server_setup_layout);

		ed_wifi_ssid = (EditText) findViewById(R.id.wifi_ssid);
		ed_wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
		setup_server_cancel_button = (LinearLayout) findViewById(R.id.backtolast);
		bt_connectwifi = (Button) findViewById(R.id.bt_connectwifi);
		setup_server_cancel_button.setOnClickListener(this);
		bt_connectwifi.setOnClickListener(this);
		ed_wifi_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// Restores the last values saved by the connect button. On first use both fields are empty
		// strings.
		SharedPreferences settings = getSharedPreferences("WIFI_PASS",
				Context.MODE_PRIVATE);
		String ssid = settings.getString("SSID", "");
		String pass = settings.getString("PASS", "");
		ed_wifi_ssid.setText(ssid);
		ed_wifi_pwd.setText(pass);
		
		// The scan and its poll start only over a direct link. Otherwise only a message is shown
		// and timer_ap stays null.
		if(!MyAppContext.getInstance().isLinkDirectly())
		{
			Utils.showMessage(SetUpWifiActivity.this,getString(R.string.pleaseLinkDirectly));
		}
		
		else
		{
			SendStartScanAPCommand();
			Utils.showModalNotice(SetUpWifiActivity.this, getString(R.string.scanningAp1));
			
			timer_ap_timeout = 0;
			timer_ap = new Timer();
			// The first poll comes 3000 ms after the scan command is dispatched, and the rest
			// follow every 2000 ms.
			timer_ap.schedule(createTimerTaskAP(), 3000, 2000);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		appContext.isSmartConfigMode = false;
		
		// Both timers are stopped here so their tasks do not keep posting to the handler after the
		// screen is gone.
		if(timer_ap!=null)
		{
			timer_ap.cancel();
			timer_ap=null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Log.i("iwtac", "SetupServerActivity onDestroy");
	}

	/**
	 * OK sends a command to disable the device's hotspot and then opens the phone's Wi-Fi
	 * settings. The other two buttons do nothing.
	 */
	private void showCloseApToast() {
		MyNoticeDialog  mAlert = new MyNoticeDialog(SetUpWifiActivity.this);
		mAlert.setTitle(getString(R.string.notice));
		mAlert.setContent(this.getString(R.string.suggest_close_ap_after_setwifi));
		mAlert.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			
			@Override
			public void onOkClicked() {
				//发送关闭ap的命令，然后打开手机的wifi设置界面
				sendSetApEnable(false);
				gotoWifiSetting();
			}
			
			@Override
			public void onMiddleClicked() {
				
			}
			
			@Override
			public void onCancelClicked() {
				
			}
		});

		mAlert.show();
	}


	private void gotoWifiSetting() {
    	 Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS); 
    	 startActivity(intent);
    	 // After the settings screen is launched, the app context's stop is called.
    	 MyAppContext.getInstance().stop();
    }

	private TimerTask createTimerTask() {
		return new TimerTask() {
			public void run() {
				// Runs on the Timer thread. The bind status is element 9 of the second element of
				// the reply array, so a reply [a, [p0, …, p9]] posts GET_WIFI_STATE with arg1 =
				// p9.
				String ret =WifiIpc.TSV_C_SendXmlCommand("10.10.10.250", ConstantValue.IPC_PORT, ConstantValue.E_SRV_APMODE_GET_INFO, ConstantValue.E_SRV_APMODE_GET_INFO,"");
				Log.i("aplist", "E_SRV_APMODE_GET_INFO ret="+ret);
				JSONArray jsonVal;
				// A null reply or a parse error posts nothing, so the poll just runs again on its
				// next period.
				if (ret != null) {
					int wifistatus=0;
					try {
						jsonVal = new JSONArray(ret);
						JSONArray paramObj = jsonVal.getJSONArray(1);
						wifistatus = paramObj.getInt(9);

						Message msg = new Message();
						msg.what = GET_WIFI_STATE;
						msg.arg1 = wifistatus;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}
	
	private TimerTask createTimerTaskAP() {
		return new TimerTask() {
			public void run() {
				// Runs on the Timer thread every period. Each outcome posts exactly one of
				// GET_AP_RESULT, GET_AP_FORMAT_ERR or GET_AP_FAILED.
				String ret =WifiIpc.TSV_C_SendXmlCommand("10.10.10.250", ConstantValue.IPC_PORT, ConstantValue.E_SRV_GET_APLIST, ConstantValue.E_SRV_GET_APLIST,"");
				Log.i("aplist", "Get AP LIST RET="+ret);
				JSONArray jsonVal;
				if(ret!=null)
				{
					try {
						int index=1;
						int Encoding=1;
						List<String> ssids=null;
						List<Integer> ssids_val=null;
						jsonVal = new JSONArray(ret);
						JSONArray paramObj = jsonVal.getJSONArray(1);
						// The parameter array has two layouts, detected by whether element 1 is an
						// Integer. [2, 3, e0, e1, e2] gives Encoding=2, count=3 and entries at
						// 2..4. [3, e0, e1, e2] keeps Encoding=1, reads count=3 from element 0,
						// and has entries at 1..3.
						Object o=paramObj.get(index);
						if(o instanceof Integer)
						{
							Encoding=paramObj.getInt(index-1);
							index++;
						}
						int count=paramObj.getInt(index-1);
						ssids=new ArrayList<String>(count);
						ssids_val=new ArrayList<Integer>(count);
	
						for (int i = 0; i < count; i++) 
						{
							// With Encoding 1 the names are taken as plain text. Otherwise each is
							// Base64-decoded with the platform charset, and the raw string is kept
							// if decoding throws.
							if(Encoding==1)
							{
								ssids.add(paramObj.getJSONArray(i+index).getString(0));
							}
							else
							{
								try{
									byte [] data = Base64.decode(paramObj.getJSONArray(i+index).getString(0));  
									String text = new String(data);  
									ssids.add(text);
								}catch(Exception ex)
								{
									ssids.add(paramObj.getJSONArray(i+index).getString(0));
								}
							}					
							// The second field of each entry is the integer the handler stores as
							// the network's strength.
							ssids_val.add(paramObj.getJSONArray(i+index).getInt(1));
						}
						Bundle data=new Bundle(); 
						data.putStringArrayList("aplist", (ArrayList<String>) ssids);
						data.putIntegerArrayList("aplistval", (ArrayList<Integer>) ssids_val);
						Message msg = new Message();
						msg.what = GET_AP_RESULT;
						// A count of 0 still posts GET_AP_RESULT, and the handler treats it as an
						// empty poll rather than an error.
						msg.arg1 = count;
						msg.setData(data);
						handler.sendMessage(msg);
	
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = GET_AP_FORMAT_ERR;
						handler.sendMessage(msg);
					}
					
				}else
				{
					Message msg = new Message();
					msg.what=GET_AP_FAILED;
					handler.sendMessage(msg);
				}


			}
		};
	}
	

	
	void sendSetApEnable(boolean open)
	{
		// The hotspot command uses id and index 214 for both the JSON and the send call.
		String  json = JsonParserHotspot.buildSetHotspotEnable(214, open);
		sendXmlCmd(214,214,json);
	}

	// 通过各个控件的ID进行处理单击事件
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键点击事件，将当前的activity销毁，返回到上一个界面
		case R.id.backtolast:

			finish();
			break;
		case R.id.bt_connectwifi:
			SharedPreferences settings = getSharedPreferences("WIFI_PASS",
					Context.MODE_PRIVATE);
			// Both fields are saved with a synchronous commit before the link check, so they
			// persist even if nothing is sent. The SSID is stored untrimmed but sent trimmed.
			settings.edit().putString("SSID", ed_wifi_ssid.getText().toString()).
			putString("PASS", ed_wifi_pwd.getText().toString()).commit();
			//如果手机直接连在wirbit网络下
			if(MyAppContext.getInstance().isLinkDirectly())
			{
				// Only the SSID is trimmed, so leading or trailing spaces in the password are sent
				// as typed.
				SendWifiAccountDirect(ed_wifi_ssid.getText().toString().trim(),
						ed_wifi_pwd.getText().toString());
			}
			
			else
			{
				MyAppContext.makeToast(R.string.pleaseLinkDirectly);
			}

			break;
	

		}
	}

	/****************************** 向设备直接发送wifi密码 ***********************************/
	// 发送数据到远程设备
	private void SendWifiAccountDirect(String wifiname, String wifipassword) {

		// The reply reaches the handler as GET_APMODE_INFO, with arg1 1 on success and 0 on
		// failure.
		String  json = JsonParserHostStatus.buildAPModeBindWifi(ConstantValue.E_SRV_APMODE_BONDING,
				wifiname, wifipassword);

		  IPC_DispatchText("10.10.10.250", 
				 ConstantValue.E_SRV_APMODE_BONDING, ConstantValue.E_SRV_APMODE_BONDING, json);
		        		
	}
	
	//发送扫描AP命令
	private void SendStartScanAPCommand() {

		 // The scan reply is not inspected; the list itself arrives through the timer_ap poll.
		 IPC_DispatchText("10.10.10.250", 
				 ConstantValue.E_SRV_START_SCAN_APLIST,  ConstantValue.E_SRV_START_SCAN_APLIST, "");
	}
	
	// 设备返回发送结果
		@Override
		public void onSendCmdAnswer(int errorCode, String deviceId,
				String extraData, short cmdId, short cmdIdx) {
		}

	@SuppressLint("HandlerLeak")
	static class MyHandler extends Handler {
		WeakReference<SetUpWifiActivity> mActivity;

		MyHandler(SetUpWifiActivity activity) {
			mActivity = new WeakReference<SetUpWifiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SetUpWifiActivity theActivity = mActivity.get();

			switch (msg.what) {
			case GET_WIFI_STATE:
				// E_WIFI_BOND_CONNECTING only shows a toast and leaves the poll running. Every
				// other status, known or not, shows a message and cancels the poll.
				switch (msg.arg1) {
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_CONNECTING:
					if(!theActivity.isFinishing())
					{
						MyAppContext.makeToast(R.string.connecting_wifi);
					}
			
					break;
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_SUCESS:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, theActivity.getString(R.string.toast_wifi_ok));
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
			
					break;
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_SSID_NEXIST:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, theActivity.getString(R.string.toast_wifi_wrong_ssid));
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
			
					break;
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_PWD_WRONG:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, theActivity.getString(R.string.toast_wifi_wrong_password));
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
			
					break;
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_CONNECT_ERR:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, theActivity.getString(R.string.toast_wifi_connect_err));
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
					
					break;
				case ConstantValue.Wifi_bond_err.E_WIFI_BOND_ERROR:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, theActivity.getString(R.string.toast_wifi_err));
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
			
					break;
				default:
					if(!theActivity.isFinishing())
					{
						Utils.showMessage(theActivity, "errorCode:" + msg.arg1);
						if (theActivity.timer != null) {
							theActivity.timer.cancel();
							theActivity.timer=null;
						}
					}
			
					break;
				}
				
				break;
			case GET_APMODE_INFO:
				// On success any existing status timer is cancelled before a new one starts, so
				// repeated connect presses leave only one poll. It first checks after 2000 ms,
				// then every 3000 ms.
				if (msg.arg1 == 1 && !theActivity.isFinishing())
				{
					Utils.showMessage(theActivity, theActivity.getString(R.string.toast_send_passwordok));
					if (theActivity.timer != null) {
						theActivity.timer.cancel();
					}
					//帐号密码已经发送完成，就知道现在连接到无线路由器的状态，加入定时器循环去获取
					theActivity.timer = new Timer();
					theActivity.timer.schedule(theActivity.createTimerTask(),
							2000, 3000);
				}
				else if(msg.arg1==0)
					Utils.showMessage(theActivity, theActivity.getString(R.string.toast_send_passwordfail));
				
				break;


			case GET_AP_RESULT:
				int count=msg.arg1;
				if(count>0)
				{
					Utils.dimissModalNotice();
					List<String> ssids=msg.getData().getStringArrayList("aplist");
					List<Integer> strengths=msg.getData().getIntegerArrayList("aplistval");
					List<TsvWifiInfo> d=new ArrayList<TsvWifiInfo>();
					
					for(int i=0;i<count;i++)
					{
						TsvWifiInfo o=new TsvWifiInfo();
						o.ssid=ssids.get(i);
						o.strength=strengths.get(i);
						d.add(o);
					}
					
					// The list is built before this check, but no UI is touched once the screen is
					// finishing.
					if(theActivity.isFinishing())
						break;
					// The first non-empty list opens the picker and stops the access point poll.
					if(theActivity.wifiPicker==null)
					{
						theActivity.wifiPicker=new WifiPicker(theActivity, d);
						theActivity.wifiPicker.setIOnItemChooseListener(theActivity);
						theActivity.wifiPicker.show();
						
						if(theActivity.timer_ap!=null)
						{
							theActivity.timer_ap.cancel();
							theActivity.timer_ap=null;
						}
					}
					
					else
					{
						theActivity.wifiPicker.setData(d);
					}
					
				}
				
				else
				{
					if(!theActivity.isFinishing())
					{
						// timer_ap_timeout counts empty results; once it reaches TIMEOUT_AP the
						// scan is abandoned.
						if(++theActivity.timer_ap_timeout>=TIMEOUT_AP)
						{
							Utils.dimissModalNotice();
							Utils.showMessage(theActivity, theActivity.getString(R.string.scanapfail)); 
							if(theActivity.timer_ap!=null)
							{
								theActivity.timer_ap.cancel();
								theActivity.timer_ap=null;
							}
							break;
						}
						
						// The counter goes 0→1→2→0. Because onCreate already showed the first
						// notice, the first empty poll shows the second, and the text then rotates
						// with each poll.
						theActivity.msgcount=(++ theActivity.msgcount)%3;
						int idx=theActivity.msgcount;
						int msgid[]={R.string.scanningAp1,R.string.scanningAp2,R.string.scanningAp3};
						Utils.showModalNotice(theActivity, theActivity.getString(msgid[idx]));
					}
				}

				
				break;
				
			case GET_AP_FAILED:
				// The modal notice is dismissed even when the screen is finishing. Only the
				// message and the timer cleanup depend on it still running.
				Utils.dimissModalNotice();
				if(!theActivity.isFinishing())
				{
					Utils.showMessage(theActivity, theActivity.getString(R.string.scanapfail)); 
					if(theActivity.timer_ap!=null)
					{
						theActivity.timer_ap.cancel();
						theActivity.timer_ap=null;
					}
				}
				
				break;
			case GET_AP_FORMAT_ERR:
				Utils.dimissModalNotice();
				if(!theActivity.isFinishing())
				{
					Utils.showMessage(theActivity, theActivity.getString(R.string.formaterror));
					if(theActivity.timer_ap!=null)
					{
						theActivity.timer_ap.cancel();
						theActivity.timer_ap=null;
					}
				}
				
				break;
				
				
			case SHOW_PROMPT_STR:
				break;

			}
		}
	}

	
	/**
	 * Each call runs the command on a new thread and returns 0 at once. Results come back only as
	 * handler messages. E_SRV_APMODE_GET_INFO fails only on null or exactly "fail", while bonding
	 * also fails on any reply ending in "fail", such as "bindfail".
	 */
	private int IPC_DispatchText(final String ipaddr,final int cmdId, final int cmdIndex, final String xmlData) {

		new Thread(new Runnable 
		     () {
		        	
		     			public void run() {
		     				String answer =WifiIpc.TSV_C_SendXmlCommand(ipaddr,ConstantValue.IPC_PORT, cmdId, cmdIndex, xmlData);
							Log.i("IPC_DispatchText", " answer:" + answer);
							Message mMsg;
							switch(cmdId)
							{
								case ConstantValue.E_SRV_APMODE_GET_INFO:
									if (answer != null && !answer.equals("fail"))
									{
										mMsg = new Message();
										mMsg.what = GET_APMODE_INFO;
										mMsg.arg1 = 1;
										handler.sendMessage(mMsg);
									}
									else{
										mMsg = new Message();
										mMsg.what = GET_APMODE_INFO;
										mMsg.arg1 = 0;
										handler.sendMessage(mMsg);
									}
									break;
			
								case ConstantValue.E_SRV_START_SCAN_APLIST:
									break;
								
								case ConstantValue.E_SRV_APMODE_BONDING:
									if (answer != null && !answer.endsWith("fail"))
									{
										mMsg = new Message();
										mMsg.what = GET_APMODE_INFO;
										mMsg.arg1 = 1;
										handler.sendMessage(mMsg);
									}
									else{
										mMsg = new Message();
										mMsg.what = GET_APMODE_INFO;
										mMsg.arg1 = 0;
										handler.sendMessage(mMsg);
									}
									break;
							}
		     			}
		        }).start();

		return 0;
	}
	
	//显示提示信息
	private void showPromptStr(String str) {
		// The text travels in the message bundle under the key "onekeystatus", tagged
		// SHOW_PROMPT_STR.
		Bundle mBundle = new Bundle();
		Message mMsg = new Message();
		mBundle.putString("onekeystatus", str);
		mMsg.what = SHOW_PROMPT_STR;
		mMsg.setData(mBundle);
		handler.sendMessage(mMsg);
	}

	@Override
	public void onPickerItemChoose(String str, int pos) {
		// Fills in the chosen SSID and stops the access point poll. The null check makes this
		// harmless when the poll has already stopped.
		ed_wifi_ssid.setText(str);
		if(timer_ap!=null)
		{
			timer_ap.cancel();
			timer_ap=null;
		}
		
	}

	@Override
	public void onHandleMessage(Message msg) {
		
	}

}
