// Stand-in for the Getui push SDK's PushManager (not served here): no push transport; initialize
// starts the app's push service class as the SDK would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<?> userPushService) {
		context.startService(new Intent(context, userPushService));
	}
}
