/*
 * Robolectric tests drive the settings screen of a signed-in account against the fake cloud held
 * in `cloud`. Helpers open settings and the host picker dialog and read its rows. Others save the
 * QR code bitmap a host shows as a temporary PNG, then feed a PNG path to the add tap through the
 * capture.image system property. Each scan waits for a new toast, whose text the tests then check
 * along with the cloud's members and the app's device list.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hosts of the account (switch, rename, add by QR code, remove). */
public class HostsTest extends AppTest {
	/**
	 * TemporaryFolder gives each test a fresh folder that is deleted afterwards, so the saved PNGs
	 * never outlive a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void settings() {
		signIn();
		android.tap(R.id.menu);
	}

	/**
	 * Settling after the lookup lets the dialog's rows appear before callers read them with row.
	 */
	private ListView hostPicker() {
		android.tap(R.id.fl_switchEquipment);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylist);
		android.settle();
		return list;
	}

	/**
	 * getChildAt counts visible children, so i is a row on screen rather than an adapter position.
	 */
	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.myad_nickname_textview)).getText().toString();
	}

	/** Opens the host's QR code screen and saves the code it shows as a PNG, for the scanner. */
	private String qrCodeImage() throws Exception {
		android.tap(R.id.fl_qrcode);
		ImageView code = (ImageView) android.current().findViewById(R.id.qrcode_show_imageview);
		return png(((BitmapDrawable) code.getDrawable()).getBitmap());
	}

	private String png(Bitmap bitmap) throws Exception {
		File png = tmp.newFile();
		// Closing the stream before returning the path means the file is complete when the scan
		// reads it; PNG is lossless, so the quality value 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png.getPath();
	}

	private void scan(String image) {
		System.setProperty("capture.image", image);
		// The count is taken before the tap, so the wait ends only on a toast shown after this
		// scan, not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		android.tap(R.id.fl_addEquipment);
		android.await(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void showTheCodeRemoveTheHostThenAddItBackByScanningIt() throws Exception {
		settings();
		String image = qrCodeImage();
		// The code was saved while the host named Home was still bound.
		assertTrue(android.screen().contains("Home"));
		android.tap(R.id.release_binding_button);
		android.await(() -> android.current() instanceof SettingActivity);
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		// Removal must clear the host both in the fake cloud and in the app's node lookup.
		assertTrue(cloud.members.get(GUID).isEmpty());
		assertNull(MyAppContext.getInstance().getNodeByDeviceID(GUID));

		scan(image);
		assertEquals("Bound as administrator", ShadowToast.getTextOfLatestToast());
		assertEquals(USER, cloud.members.get(GUID).get(0).user);
		assertEquals("Home", MyAppContext.getInstance().getNodeByDeviceID(GUID).getDeviceName());
	}

	@Test
	public void scanningABoundHostOrAnUnknownIdIsRefused() throws Exception {
		settings();
		String image = qrCodeImage();
		// Leaves the QR code screen so that the add tap lands on the settings screen.
		android.tap(R.id.backtolast);
		scan(image);
		assertEquals("Binding failed: already bound " + USER, ShadowToast.getTextOfLatestToast());
		scan(png(EncodingHandler.createQRCode("GW0404", 350)));
		assertEquals("Binding failed: wrong device ID", ShadowToast.getTextOfLatestToast());
		// the spaces a code may hold are taken out of the ID that is sent
		scan(png(EncodingHandler.createQRCode("GW 0001", 350)));
		assertEquals("Binding failed: already bound " + USER, ShadowToast.getTextOfLatestToast());
		// Neither refused scan added a host, so only the original one remains.
		assertEquals(1, MyAppContext.getInstance().getDevList().size());
		// a camera permission request that was interrupted gives no result
		((SettingActivity) android.current()).onRequestPermissionsResult(0, new String[0], new int[0]);
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingWhenNoHostIsCurrentSaysSo() {
		settings();
		android.tap(R.id.fl_qrcode);
		// as a device-list refresh that finds no host leaves it
		MyAppContext.getInstance().clearDevList();
		MyAppContext.getInstance().initCurrentDev();
		android.tap(R.id.release_binding_button);
		// await returns whether the condition came true, so the assertion fails if the toast never
		// appears.
		assertTrue(android.await(() -> "No device".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void switchToAnotherHostThenRenameIt() {
		// The second host is added before sign-in, so the picker lists it as row 1.
		cloud.addHost("GW0002", "Cabin", USER);
		settings();
		ListView list = hostPicker();
		assertEquals("Cabin", row(list, 1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		android.settle();
		assertEquals("GW0002", MyAppContext.getInstance().getCurrentNode().getGUID());
		// The switch is also saved in the DevInfo preferences under current_dev.
		assertEquals("GW0002", android.app().getSharedPreferences("DevInfo", Context.MODE_PRIVATE).getString("current_dev", null));

		list = hostPicker();
		// A long click on a row opens the name entry dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		Dialog entry = ShadowDialog.getLatestDialog();
		((TextView) entry.findViewById(R.id.content_edittext)).setText("Garage");
		entry.findViewById(R.id.tv_ok).performClick();
		// Waits for the fake cloud to hold the new name, then settles so the list row shows it.
		android.await(() -> "Garage".equals(cloud.hostNames.get("GW0002")));
		android.settle();
		assertEquals("Garage", cloud.hostNames.get("GW0002"));
		assertEquals("Garage", row(list, 1));
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
	}
}
