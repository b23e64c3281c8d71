/*
 * Startup screen that decides which screen the app opens first. When the current Wi-Fi SSID
 * contains "IWTAC_", the app switches to direct mode using the rest of the SSID and opens the main
 * screen at once. Otherwise, onCreate records missing storage, microphone and camera permissions
 * in a bit mask and requests them one at a time. Once the mask is empty, autoLogin starts. A
 * worker thread logs in through the native client with the saved credentials, then posts 0 (open
 * main) or 1 (open login) to MyHandler, which changes screens on the main thread.
 */
package com.melnevik.smarthomexr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melnevik.config.Constant;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.utils.AppAuthorityCheck;
import com.melnevik.smart.utils.WifiAdmin;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class SplashActivity extends Activity {

	private LayoutInflater mInflater;
	private RelativeLayout splash_layout;
	MyHandler handler = null;

	private static final int MY_PERMISSIONS_REQUEST_ACCESS_STORAGE = 1;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
	private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
	/**
	 * Bit mask of permissions still to request: 0x01 storage, 0x02 microphone, 0x04 camera. The
	 * bits do not match the request codes; camera uses code 2 with bit 0x04, and microphone uses
	 * code 3 with bit 0x02.
	 */
	private int mPermissionFlag = 0;

	// 打印日志
	private void log(String logMsg) {
		Log.i("SplashActivity", logMsg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("iwtrace","splash activity onCreate");
		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(SplashActivity.this);
		splash_layout = (RelativeLayout) mInflater.inflate(R.layout.splash_layout, null);
		setContentView(splash_layout);

		MyAppContext.getInstance().isStartFromUser = true;
		MyAppContext.getInstance().resetAllDeviceConfig();



		WifiAdmin wifi = new WifiAdmin(this);
		if(wifi.getSSID().contains("IWTAC_"))
		{
			// send直接连接点逻辑
			MyAppContext.getInstance().setDirectMode(wifi.getSSID().replace("IWTAC_",""));
			startMain();
		}
		else {
			// 一般逻辑
			if (!AppAuthorityCheck.HasStoragePemission(this)) {
				mPermissionFlag |= 0x01;
			}

			if (!AppAuthorityCheck.HasCameraPemission(this)) {
				mPermissionFlag |= 0x04;
			}

			if (!AppAuthorityCheck.HasMicPemission(this)) {
				mPermissionFlag |= 0x02;
			}


			// When nothing is missing, login starts at once. Otherwise only the first missing
			// permission is requested, in the order storage, microphone, camera, and the rest
			// follow from doNext.
			if (mPermissionFlag == 0x00) {
				autoLogin();
			} else {
				if ((mPermissionFlag & 0x01) != 0) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ACCESS_STORAGE);
				} else if ((mPermissionFlag & 0x02) != 0) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
				} else if ((mPermissionFlag & 0x04) != 0) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
				}

			}
		}

	}

	/**
	 * Clears the bit for the request just answered without reading grantResults, so a denied
	 * permission is not asked for again. The next pending permission is then requested, or
	 * autoLogin runs once the mask reaches zero.
	 */
	private void doNext(int requestCode , int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_STORAGE) {
			mPermissionFlag = mPermissionFlag & ~0x01;
		}

		if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO) {
			mPermissionFlag = mPermissionFlag & ~0x02;
		}

		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			mPermissionFlag = mPermissionFlag & ~0x04;
		}

		if (mPermissionFlag == 0x00) {
			autoLogin();
		} else {
			if ((mPermissionFlag & 0x01) != 0) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ACCESS_STORAGE);
			} else if ((mPermissionFlag & 0x02) != 0) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
			} else if ((mPermissionFlag & 0x04) != 0) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
			}

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		doNext(requestCode,grantResults);
	}

	
	/**
	 * finish removes the splash screen from the back stack, so Back from the next screen does not
	 * return here.
	 */
	public void startMain(){
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}
	public void startLogin(){
		Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		finish();
	}
	/**
	 * The native login and device-list calls run on a separate thread, and the result reaches the
	 * UI only through handler messages.
	 */
	private void autoLogin() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				MyAppContext myapp = (MyAppContext) getApplication();
				SharedPreferences t_settings = getSharedPreferences("iwt_login_set", MODE_PRIVATE);
				// 读取本地数据
				String login_user = t_settings.getString("username", "");
				String login_pwd = t_settings.getString("password", "");
				Boolean autologin_state = t_settings.getBoolean("autologin", false);
				// No saved username means there is nothing to log in with, so message 1 opens the
				// login screen.
				if (login_user.equals("")) {
					// 用户不存在,用户不存在处理
					SplashActivity.this.handler.sendEmptyMessage(1);
				} else {
					log("begin doLogin");
					// 已有有效登录时先退出登录
					if(clientJNI.TSV_C_LoginIsValid(myapp.hLoginId) == 1) {
						log("TSV_C_LogOut");
						clientJNI.TSV_C_LogOut(myapp.hLoginId);
						myapp.hLoginId = 0;
					}

					// 用户存在
					log("before dologin");
					int loginCode = doLogin(login_user, login_pwd);
					if (loginCode == 0) {
						// 验证有效
						SplashActivity.this.handler.sendEmptyMessage(0);
						MyAppContext.getInstance().setLogin(true);
						// 重新获取设备列表
						clientJNI.TSV_C_Request_DeviceList(myapp.hLoginId,0,
								Constant.DEVICELIST_FILEPATH+"devicelist.xml");
						log("after dologin");
					} else {
						// 登录失败处理
						MyAppContext.getInstance().setLogin(false);
						SplashActivity.this.handler.sendEmptyMessage(1);
					}
					log("login thread exit");
				}
			}
		}).start();


	}

	/**
	 * Returns the native login result code, with 0 meaning success. logid and logtype are
	 * one-element arrays the native call fills as out-parameters. The initial 0xF206 equals 61958,
	 * so if the call throws, the result is logged as the network-unreachable case.
	 */
	public int doLogin(String _userID, String _password) {
		int suc = 0xF206;
		int[] logid = new int[1];
		long[] logtype = new long[1];

		MyAppContext myapp = (MyAppContext) getApplication();

		log("TSV_C_Login");
		try
		{
			suc = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT, _userID, _password, logid, 5000, logtype);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		log("ret = " + suc);

		if (suc != 0) {
			if (suc == 61958) {
				log("login fail, network unreachable:" + Constant.SERVER_ADDR);
			}
			else if (suc == 57352)
			{
				log("login fail, wrong username or password:" + Constant.SERVER_ADDR);
				SharedPreferences settings = getSharedPreferences("iwt_login_set", MODE_PRIVATE);
				// In the wrong-credentials case, the entered username and password are still
				// written to preferences.
				settings.edit().putString("username", _userID).putString("password", _password).commit();
			}
			else
			{
				log("login fail, other reason,code=" + suc);
			}
		} else {

			// On success, the session handle, the login type (narrowed from long to int) and the
			// user id go into the shared application object, then the credentials are saved.
			myapp.hLoginId = logid[0];
			myapp.hLogType = (int) logtype[0];
			myapp.setUserId(_userID);

			SharedPreferences settings = getSharedPreferences("iwt_login_set", MODE_PRIVATE);
			settings.edit().putString("username", _userID).putString("password", _password).commit();
			log("login sucess");
		}

		return suc;
	}

	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep a
	 * finished activity alive. It is created in onCreate, so the no-argument Handler constructor
	 * binds it to the main thread's Looper.
	 */
	private static class MyHandler  extends Handler {
		WeakReference<SplashActivity> mActivity;

		MyHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity theActivity = mActivity.get();
			switch (msg.what) {
				case 0:
					theActivity.startMain();
					break;
				case 1:
					theActivity.startLogin();
					break;
				default:
					break;
			}
		}
	}
}
