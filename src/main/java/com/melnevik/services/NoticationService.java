package com.melnevik.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service MainActivity hands to the Getui PushManager; the push SDK runs in it. The client id
 * and payloads reach the app through TsvBroadcastReceiver, so the service adds nothing itself.
 */
public class NoticationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients can start this service but not bind to it.
		return null;
	}
}
