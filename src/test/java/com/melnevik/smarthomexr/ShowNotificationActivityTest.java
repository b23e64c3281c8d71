/*
 * Follows a cloud push from its receipt to the screen its notification opens. The receiver posts
 * the notification, its content intent is replayed into ShowNotificationActivity, and each button
 * is then checked. Intents to other apps are read from the end of android.otherApps, which holds
 * the most recent one.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.melnevik.smart.broadcast.TsvBroadcastReceiver;

import org.junit.Test;

/** The screen a notification opens leads to the home page, an SMS to the host, or the camera app. */
public class ShowNotificationActivityTest extends AppTest {

	@Test
	public void notificationOpensSmsCameraAndHomePage() {
		signIn();
		// a special push (password request) from the cloud; the user taps its notification
		new TsvBroadcastReceiver().onReceive(android.app(), new Intent("push").putExtra("action", 10001)
				.putExtra("payload", "sound=default;message=Host code:1234567;type=1".getBytes()));
		NotificationManager nm = (NotificationManager) android.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Launching with the PendingIntent's saved intent gives the activity the extras the
		// receiver put on the notification.
		android.launch(ShowNotificationActivity.class, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());

		android.tap(R.id.bt_sendmessage);
		Intent sms = android.otherApps.get(android.otherApps.size() - 1);
		assertEquals("smsto:", sms.getDataString());
		// The digits are taken from the push's "Host code:1234567" message and placed after the
		// request prefix.
		assertEquals("Password request:1234567", sms.getStringExtra("sms_body"));

		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.yoosee";
		// The camera package is installed first, because the camera button launches that package.
		shadowOf(android.app().getPackageManager()).installPackage(camera);
		android.tap(R.id.bt_entercamera);
		assertEquals("com.yoosee", android.otherApps.get(android.otherApps.size() - 1).getComponent().getPackageName());

		android.tap(R.id.bt_entermain);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
	}
}
