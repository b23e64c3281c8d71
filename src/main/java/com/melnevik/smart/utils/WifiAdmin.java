package com.melnevik.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context keeps the system service from holding an Activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The current Wi-Fi's SSID as Android gives it (in double quotes), or "" when there is none. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// The quotes are kept, so a caller comparing with a bare network name must strip them.
		return info == null || info.getSSID() == null ? "" : info.getSSID();
	}

	/** Whether the active network is a connected Wi-Fi. */
	public boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
