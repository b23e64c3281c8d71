/*
 * Robolectric tests built on AppTest's fakes: android, cloud, host, USER and GUID. Each test signs
 * in, drives the fake cloud, the alarm host or a push entry point, and then waits with
 * android.await for the app's reaction. The reactions checked are a repeated sign-in with a
 * reloaded list, a notice dialog, a notification, or a reported push client id.
 */
package com.melnevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.broadcast.TsvBroadcastReceiver;
import com.melnevik.smart.data.AlarmCenterParams;
import com.melnevik.smarthomexr.AppTest;
import com.melnevik.smarthomexr.R;
import com.melnevik.smarthomexr.ShowNotificationActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gcm.play.android.samples.com.gcmquickstart.MyGcmListenerService;

/** Staying signed in; the host's alarms and events, and cloud pushes, reach the user. */
public class AlarmserviceTest extends AppTest {

	/**
	 * The title-view check keeps text from failing when the latest dialog is some other dialog.
	 */
	private boolean dialogSays(String title, String content) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.noticedlg_title) != null
				&& title.equals(text(R.id.noticedlg_title))
				&& content.equals(text(R.id.noticedlg_content));
	}

	private String text(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void signsInAgainAfterADisconnectWithTheNewDeviceListAndHostStatus() {
		signIn();
		// the phone's network comes up: the service hears it as the system broadcasts it
		android.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE,
				ConnectivityManager.TYPE_WIFI));
		// Runs pending work before the cloud and the host change.
		android.settle();
		cloud.addHost("GW0002", "Office", USER);
		host.arm = 1;
		host.hostNum = "80002";
		// After the disconnect, the app must sign in again on its own and load the new list, which
		// now has two devices including GW0002.
		cloud.disconnect();
		assertTrue(android.await(() -> MyAppContext.getInstance().getDevList().size() == 2));
		// The app's new login id must be one the cloud has recorded.
		assertTrue(cloud.logins.containsKey(MyAppContext.getInstance().hLoginId));
		AlarmCenterParams status = MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam();
		assertTrue(android.await(status::isGetHostStatusSuc));
		// A host status of 1 reflects host.arm = 1, set before the disconnect.
		assertEquals(1, status.getHostStatus());
		assertEquals("80002", status.getHostNum());
	}

	@Test
	public void hostAlarmOpensADialogAndAnEventANotification() {
		signIn();
		host.raiseAlarm(3, 0, 1, 1, "Front door");
		// The alarm's dialog content is GUID, a CRLF, then the zone name, a colon and the event
		// text.
		assertTrue(android.await(() -> dialogSays("Alarm", GUID + "\r\nFront door:Door opened Alarm")));
		host.raiseAlarm(4, 0, 1, 0, "Back door");
		NotificationManager nm = (NotificationManager) android.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(android.await(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Notice", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The event goes to a notification instead of a dialog, and here the zone name and event
		// text are joined with no colon and end in a space.
		assertEquals(GUID + "\r\nBack doorDoor closed ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(n.when > 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShowNotificationActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void gcmMessageOpensADialog() {
		signIn();
		// The message extra of the GCM intent becomes the dialog content.
		android.app().startService(new Intent(android.app(), MyGcmListenerService.class).putExtra("from", "1234")
				.putExtra("message", "Zone 2 alarm").putExtra("sound", "alarm.mp3"));
		assertTrue(android.await(() -> dialogSays("Alarm", "Zone 2 alarm")));
	}

	@Test
	@Config(qualifiers = "zh")
	public void getuiClientIdIsReportedAndItsPayloadShown() {
		signIn();
		// Action 10002 carries the client id, which the app reports to the cloud for USER.
		getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", cloud.pushTokens.get(USER));
		// Action 10001 carries a payload of key=value pairs split by ';', and its message value
		// becomes the dialog content.
		getui(new Intent().putExtra("action", 10001).putExtra("payload", "sound=alarm.mp3;message=Intrusion".getBytes()));
		assertTrue(android.await(() -> dialogSays("Alarm", "Intrusion")));
	}

	/** What the push SDK hands the app's receiver. */
	private void getui(Intent intent) {
		// Calls the receiver directly with action "push", then settles.
		new TsvBroadcastReceiver().onReceive(android.app(), intent.setAction("push"));
		android.settle();
	}
}
