/*
 * Drives the camera list screen end to end against FakeCamera objects started by the base class.
 * Each test signs in with some saved camera accounts and opens the list, then works it by taps and
 * typing. It checks the screen text and also the app's SQLite table. Small helpers open the add
 * menu's popup items, give the phone a Wi-Fi lease for the LAN search, match a row's name and
 * status, and read a camera's stored password straight from the database.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DesUtils;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlOp;
import com.melnevik.standin.FakeCamera;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The camera list, adding (by UID, from the LAN search), Wi-Fi by QR, edit and delete. */
public class CameraListTest extends CameraTest {
	/**
	 * Opens the add menu's popup and clicks the given item in the latest popup window; settle lets
	 * the started screen come up before the caller looks at it.
	 */
	private void menu(int item) {
		android.tap(R.id.addnew);
		shadowOf(android.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		android.settle();
	}

	/** The phone is on Wi-Fi; the search screen is opened from the list's menu. */
	private void searchLan() {
		// Gives the Wi-Fi shadow a DHCP address and netmask so the search screen has a network to
		// scan; this must be set before the menu opens the search.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x00FFFFFF;
		shadowOf((WifiManager) android.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		menu(R.id.tv_search_camera);
	}

	private boolean shows(String name, int status) {
		// True when the screen text holds the row's name followed, on the next line after two
		// spaces, by the given status string.
		return android.screen().contains(name + "\n  " + android.app().getString(status));
	}

	private String storedPassword(String uid) {
		SQLiteDatabase db = android.app().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Reads the table directly by UID and returns null when no row matches, which the delete
		// test relies on; the cursor closes with the try block and the database in finally.
		try (Cursor c = db.rawQuery("SELECT password FROM tcameraccountv3 WHERE p2p_uid=?", new String[] {uid})) {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	@Test
	public void listShowsEachCamerasOnlineState() throws Exception {
		FakeCamera door = camera("SZWYZ-0000001-AAAAA", "pw1"), yard = camera("SZWYZ-0000002-AAAAA", "pw2");
		yard.setOnline(false);
		openList(new CameraAccount(2, "Door", door.uid, "pw1", "", 2), new CameraAccount(2, "Yard", yard.uid, "pw2", "", 2));
		// Status arrives asynchronously, so the first row is awaited; Yard is checked only after
		// Door's state has shown.
		assertTrue(android.await(() -> shows("Door", R.string.online)));
		assertTrue(shows("Yard", R.string.offline));
	}

	@Test
	public void addByUidStoresPasswordEncrypted() throws Exception {
		FakeCamera c = camera("SZWYZ-0000003-AAAAA", "secret8");
		openList();
		menu(R.id.tv_add_device);
		android.type(R.id.ed_camera_name, "Garage");
		android.type(R.id.ed_camera_id, c.uid);
		android.type(R.id.ed_camera_password, "secret8");
		android.tap(R.id.imv_save);
		assertTrue(android.current() instanceof CameraListActivity);
		assertTrue(android.await(() -> shows("Garage", R.string.online)));
		String stored = storedPassword(c.uid);
		// The stored column must differ from the typed password but decrypt back to it with
		// DesUtils.
		assertTrue(!"secret8".equals(stored) && "secret8".equals(new DesUtils().decrypt(stored)));
	}

	@Test
	public void addFromLanSearch() throws Exception {
		FakeCamera c = camera("SZWYZ-0000004-AAAAA", "lanpw");
		openList();
		searchLan();
		ListView results = (ListView) android.current().findViewById(R.id.lv_lan_scan);
		// The scan answers asynchronously, so this waits until at least one result row exists.
		assertTrue(android.await(() -> results.getCount() > 0));
		shadowOf(results).performItemClick(0);
		android.settle();
		// Picking a result opens the add form with the UID already filled in.
		assertEquals(c.uid, ((android.widget.TextView) android.current().findViewById(R.id.ed_camera_id)).getText().toString());
		android.type(R.id.ed_camera_name, "Porch");
		android.type(R.id.ed_camera_password, "lanpw");
		android.tap(R.id.imv_save);
		assertTrue(android.await(() -> android.current() instanceof CameraListActivity && shows("Porch", R.string.online)));
	}

	@Test
	public void wifiQrCodeCarriesSsidAndPassword() throws Exception {
		openList();
		menu(R.id.tv_configure_camera);
		android.type(R.id.ed_ssid, "HomeNet");
		android.type(R.id.ed_password, "wifi-pass");
		android.tap(R.id.bt_next);
		Bitmap qr = ((BitmapDrawable) ((ImageView) android.current().findViewById(R.id.imv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The QR image's pixels are read into an int array and decoded with ZXing into its text.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The text holds semicolon-separated fields: the first is the SSID and the second the
		// password, each Base64-encoded.
		String[] parts = text.split(";");
		assertEquals("HomeNet", new String(Base64.decodeBase64(parts[0])));
		assertEquals("wifi-pass", new String(Base64.decodeBase64(parts[1])));
	}

	@Test
	public void editThenDeleteCamera() throws Exception {
		FakeCamera c = camera("SZWYZ-0000005-AAAAA", "old");
		openList(new CameraAccount(2, "Hall", c.uid, "old", "", 2));
		ListView list = (ListView) android.current().findViewById(R.id.camera_mylistview);
		android.settle();
		// The first data row sits after the header views; its modify control opens the edit
		// screen.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_modify).performClick();
		android.settle();
		android.type(R.id.ed_camera_name, "Hallway");
		android.type(R.id.ed_camera_password, "newpass");
		android.tap(R.id.tv_save);
		assertTrue(android.await(() -> shows("Hallway", R.string.online)));
		assertEquals("newpass", new DesUtils().decrypt(storedPassword(c.uid)));
		// A long press on the row's picture asks to delete, and the dialog's OK confirms it.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.imv_screenshot).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		android.settle();
		assertTrue(!android.screen().contains("Hallway"));
		assertNull(storedPassword(c.uid));
	}

	@Test
	public void lanSearchWithoutCamerasTimesOut() throws Exception {
		openList();
		searchLan();
		String timeout = android.app().getString(R.string.timeout);
		// One await may end before the search gives up, so up to four are tried, stopping as soon
		// as the timeout toast is the latest.
		for (int i = 0; i < 4 && !timeout.equals(ShadowToast.getTextOfLatestToast()); i++)
			android.await(() -> timeout.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(timeout, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) android.current().findViewById(R.id.lv_lan_scan)).getCount());
	}
}
