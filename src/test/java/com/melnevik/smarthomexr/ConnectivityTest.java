/*
 * Checks the ways the phone hands Wi-Fi settings to the host: the ESPTouch screen, the host's own
 * access point, and the hotspot and APN screen. The Wi-Fi manager's connection info gives the
 * phone its SSID. FakeLan puts the host on the LAN, and ShadowWifiIpc.hostsByIp makes the host
 * answer at an address. The FakeHost fields then show what the app sent.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.melnevik.global.MyAppContext;
import com.melnevik.standin.FakeLan;
import com.melnevik.standin.ShadowWifiIpc;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

/** Putting the host on Wi-Fi, its hotspot and the APN test. */
public class ConnectivityTest extends AppTest {

	/** The phone joins a Wi-Fi network, as its user would. */
	private void phoneOnWifi(String ssid) {
		// A shadow WifiInfo carrying the SSID becomes the manager's connection info; it must be
		// set before the screens that read it open.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) android.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Walks the view tree depth first and clicks every Button whose text is Confirm.
	 */
	private static void confirm(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof Button && "Confirm".equals(((Button) group.getChildAt(i)).getText().toString())) {
				group.getChildAt(i).performClick();
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				confirm((ViewGroup) group.getChildAt(i));
			}
		}
	}

	private void openSettings() {
		android.tap(R.id.menu);
		assertTrue(android.current() instanceof SettingActivity);
	}

	/** Types the Wi-Fi name and password into the ESPTouch screen (its two fields, in order) and confirms. */
	private void smartConfig(String ssid, String password) {
		ViewGroup root = (ViewGroup) android.current().getWindow().getDecorView();
		// Collects the focusable views in forward order and keeps only the EditTexts: the first is
		// the SSID field, the second the password.
		ArrayList<View> fields = root.getFocusables(View.FOCUS_FORWARD);
		fields.removeIf(v -> !(v instanceof EditText));
		((EditText) fields.get(0)).setText(ssid);
		((EditText) fields.get(1)).setText(password);
		confirm(root);
	}

	@Test
	public void smartConfigPutsTheHostOnTheTypedWifi() throws Exception {
		phoneOnWifi("HomeNet");
		signIn();
		openSettings();
		android.tap(R.id.fl_wifisetup);
		assertTrue(android.current() instanceof EsptouchDemoActivity);
		// The screen starts with the phone's current SSID.
		assertTrue(android.screen().contains("HomeNet"));

		// no host on the LAN: nobody answers and the screen says so
		smartConfig("Office", "officepass1");
		assertTrue(android.await(() -> android.screen().contains("No host answered")));
		// The host's SSID stays empty.
		assertEquals("", host.wifiSsid);

		// the host on the LAN takes the Wi-Fi the user typed and joins it
		FakeLan.join(GUID);
		try {
			smartConfig("Office", "officepass1");
			assertTrue(android.await(() -> android.screen().contains("Host " + GUID + " joined Office")));
			assertEquals("Office", host.wifiSsid);
			assertEquals("officepass1", host.wifiPwd);
			assertEquals(2, host.wifiJoin);
		} finally {
			FakeLan.leave();
		}
	}

	@Test
	public void wifiThroughTheHostsAccessPointUntilItJoins() {
		// the phone is on the host's own access point, where the host answers at 10.10.10.250
		phoneOnWifi("IWTAC_" + GUID);
		// Maps the address to the GUID so the Wi-Fi IPC shadow answers as this host; the app then
		// links to it directly.
		ShadowWifiIpc.hostsByIp.put("10.10.10.250", GUID);
		// The splash is launched without signIn, so no saved login is written first.
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		assertTrue(MyAppContext.getInstance().isLinkDirectly());
		openSettings();
		android.tap(R.id.fl_wifisetup);
		assertTrue(android.current() instanceof SetUpWifiActivity);

		// the host scans and the app lists what it sees; the user picks a network
		assertTrue(android.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list) != null));
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView aps = picker.findViewById(R.id.formcustomspinner_list);
		// The host's scan lists two networks, and the first is HomeNet.
		assertEquals(2, aps.getAdapter().getCount());
		shadowOf(aps).performItemClick(0);
		android.settle();
		EditText ssid = android.current().findViewById(R.id.wifi_ssid);
		assertEquals("HomeNet", ssid.getText().toString());

		android.type(R.id.wifi_pwd, "short");
		android.tap(R.id.bt_connectwifi);
		// A short password is refused with a toast.
		assertTrue(android.await(() -> "Wrong Wi-Fi password".equals(ShadowToast.getTextOfLatestToast())));

		android.type(R.id.wifi_pwd, "homenet-pass");
		android.tap(R.id.bt_connectwifi);
		assertTrue(android.await(() -> "Wi-Fi set".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("HomeNet", host.wifiSsid);
		assertEquals("homenet-pass", host.wifiPwd);
	}

	@Test
	public void hotspotSettingsAndApnTest() {
		ShadowWifiIpc.hostsByIp.put("10.10.10.250", GUID);
		signIn();
		openSettings();
		android.tap(R.id.fl_hotspot);
		assertTrue(android.current() instanceof SetUpHotspotActivity);
		// The host's current hotspot password fills in asynchronously.
		assertTrue(android.await(() -> "12345678".equals(((TextView) android.current().findViewById(R.id.ed_hotspot_pass)).getText().toString())));

		// a password the host can't take (letters) is not sent
		android.type(R.id.ed_hotspot_pass, "abc");
		android.tap(R.id.bt_sethotspot);
		// Right after the tap, the host's hotspot entry at index 1 still holds the old password,
		// because the letters were refused.
		assertEquals("12345678", host.hotspot.optString(1));

		android.type(R.id.ed_hotspot_pass, "4321");
		((CheckBox) android.current().findViewById(R.id.cb_enable_gsmnet)).setChecked(true);
		android.type(R.id.ed_apn_name, "internet");
		android.tap(R.id.bt_sethotspot);
		assertTrue(android.await(() -> "4321".equals(host.hotspot.optString(1))));
		// Index 3 carries the GSM-net switch and index 4 the APN name.
		assertEquals(1, host.hotspot.optInt(3));
		assertEquals("internet", host.hotspot.optString(4));

		// The toast is cleared so the OK must come from the APN test.
		ShadowToast.reset();
		android.tap(R.id.bt_startgprstest);
		assertTrue(android.await(() -> "OK".equals(ShadowToast.getTextOfLatestToast())));
	}
}
