/*
 * An Android service whose only work happens at creation. It copies the appKey, username and
 * password from the application's manifest meta-data, plus the telephony device ID, into the
 * static fields of ErpConstants. HttpOperate then uses the username and password there for
 * authentication. Binding is not supported, and the other lifecycle methods only log.
 */
package com.welteren.erp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welteren.erp.constants.ErpConstants;

public class WelterenService extends Service {
	private static final String	TAG	= WelterenService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service startable but not bindable.
		return null;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "mothed:onCreate");

		try {
			// 读取manifest中appKey、username和password，以及设备ID
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			ErpConstants.WELTEREN_APPKEY = appInfo.metaData.getString("WELTEREN_APPKEY");
			ErpConstants.WELTEREN_USERNAME = appInfo.metaData.getString("WELTEREN_USERNAME");
			// get plus String.valueOf lets a password that the manifest parses as a number still
			// become a string; a missing key becomes the text "null".
			ErpConstants.WELTEREN_PASSWORD = String.valueOf(appInfo.metaData.get("WELTEREN_PASSWORD"));
			// getDeviceId needs phone-state permission. If it throws, the exception is caught and
			// the random default ID stays in place.
			ErpConstants.WELTEREN_MID = tm.getDeviceId();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "mothed:onStartCommand");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "mothed:onDestroy");
		super.onDestroy();
	}
}
