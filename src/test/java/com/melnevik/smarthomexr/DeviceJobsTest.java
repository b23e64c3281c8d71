/*
 * Tests the device list on page 0 of the home screen: showing devices, learning a new one, editing
 * one, and deleting one or all. Each test fills host.devices before openDevices signs in, so the
 * list shows the seeded rows. The helpers read names from the list's laid-out children, press rows
 * and tap buttons of the newest dialog. After each action they call android.settle so the screen
 * has caught up before the next assertion. The list field is set only by openDevices, so it must
 * run before names or longPress.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The device list (home page 0), learning, editing and deleting devices. */
public class DeviceJobsTest extends AppTest {
	/**
	 * The device list of the signed-in home screen; null until openDevices runs.
	 */
	private ListView list;

	private void addDevice(int index, String name, int type) throws Exception {
		// Builds a row in the host's device layout: name at 0, index at 1, type at 3, and field 5
		// is read back later as the timeout. For example, addDevice(1, "Lamp", 128) stores
		// ["Lamp",1,0,128,1,0,0,0,0,0,1,0,0,""] under key 1.
		host.devices.put(index, new JSONArray(String.format("[\"%s\",%d,0,%d,1,0,0,0,0,0,1,0,0,\"\"]", name, index, type)));
	}

	private void openDevices() {
		MainActivity main = signIn();
		((ViewPager) main.findViewById(R.id.main_content_viewpager)).setCurrentItem(0);
		android.settle();
		list = (ListView) main.findViewById(R.id.lv_devicelist);
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		// Only rows laid out as children are read. Children with no name view are skipped, so the
		// footers under the list never add an entry.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_device_name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	private Dialog dialog() {
		// Every dialog helper here works on the dialog shown most recently, so a test must open
		// the right dialog just before calling them.
		return ShadowDialog.getLatestDialog();
	}

	private String dialogText() {
		return ((TextView) dialog().findViewById(R.id.noticedlg_content)).getText().toString();
	}

	private void tapDialog(int id) {
		dialog().findViewById(id).performClick();
		android.settle();
	}

	private void longPress(int position) {
		// Calls the long-click listener directly and passes the position as the id too.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		android.settle();
	}

	@Test
	public void viewDevices() throws Exception {
		addDevice(1, "Lamp", 128);
		addDevice(2, "Curtain", 130);
		openDevices();
		assertEquals(List.of("Lamp", "Curtain"), names());
		// the footer under the synced rows says all is loaded, not that there is no data
		assertTrue(android.await(() -> list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void learnDeviceAndCancel() throws Exception {
		openDevices();
		cloud.setOnline(GUID, false);
		android.settle();
		android.tap(R.id.addnew); // an offline host is not asked
		assertEquals(android.app().getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		// False means no learn was pending on the host, so nothing was asked while offline.
		assertFalse(host.completeLearn("Socket", 128, 1));
		cloud.setOnline(GUID, true);
		android.settle();

		android.tap(R.id.addnew);
		assertEquals(android.app().getString(R.string.islearningsensor), dialogText());
		tapDialog(R.id.tv_ok); // the wait dialog's only button cancels
		// The cancel left nothing pending on the host.
		assertFalse(host.completeLearn("Socket", 128, 1));

		android.tap(R.id.addnew);
		// Without a cancel the learn is still pending, so completing it on the host succeeds and
		// the app then shows the new-device notice.
		assertTrue(host.completeLearn("Socket", 128, 1));
		android.settle();
		assertEquals(android.app().getString(R.string.notice_new_zone), dialogText());
		tapDialog(R.id.tv_ok);
		assertEquals(List.of("Socket"), names());
	}

	@Test
	public void editDevice() throws Exception {
		addDevice(1, "Lamp", 128);
		addDevice(2, "Gadget", 200); // a type the table lacks: not editable
		openDevices();
		// Row 1 is Gadget; tapping its edit button leaves the home screen showing.
		list.getChildAt(1).findViewById(R.id.tv_edit).performClick();
		android.settle();
		assertTrue(android.current() instanceof MainActivity);
		list.getChildAt(0).findViewById(R.id.tv_edit).performClick();
		android.settle();
		assertTrue(android.current() instanceof EditDeviceActivity);
		android.type(R.id.ed_devname, "Desk lamp");
		android.type(R.id.ed_timeout, "30");
		android.tap(R.id.save);
		// Saving writes the name into field 0 and the timeout into field 5 of the host's row 1.
		assertEquals("Desk lamp", host.devices.get(1).getString(0));
		assertEquals(30, host.devices.get(1).getInt(5));
		assertTrue(android.current() instanceof MainActivity);
		assertEquals(List.of("Desk lamp", "Gadget"), names());
	}

	@Test
	public void deleteOneThenAll() throws Exception {
		addDevice(1, "Lamp", 128);
		addDevice(2, "Siren", 132);
		addDevice(3, "Fan", 128);
		host.scenes.put(1, new JSONArray("[\"Night\",1,1,[1,0,1,0,0]]"));
		openDevices();
		longPress(0);
		tapDialog(R.id.tv_ok);
		// a scene uses the lamp: the host refuses and says why
		assertTrue(dialogText().startsWith(android.app().getString(R.string.please_del_otherfirst)));
		tapDialog(R.id.tv_ok);
		assertTrue(host.devices.containsKey(1));

		// The lamp is still there, so position 1 is the siren (key 2), which no scene uses; it
		// goes at once.
		longPress(1);
		tapDialog(R.id.tv_ok);
		assertFalse(host.devices.containsKey(2));
		assertEquals(List.of("Lamp", "Fan"), names());

		// Delete all removes even the lamp that the scene uses, which the single delete above
		// refused.
		longPress(0);
		tapDialog(R.id.tv_middle); // delete all
		tapDialog(R.id.tv_ok);
		assertTrue(host.devices.isEmpty());
		assertEquals(List.of(), names());
	}
}
