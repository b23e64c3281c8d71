package com.melnevik.smarthomexr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.standin.FakeCamera;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Operating devices, a linked camera and the air-conditioner remote. */
public class DeviceControlJobsTest extends AppTest {
	private ListView list;

	private void addDevice(int index, String name, int type, int node) throws Exception {
		// A host device row has fourteen fields: name, index, type at 3, and the output count at
		// 10.
		host.devices.put(index, new JSONArray(String.format("[\"%s\",%d,0,%d,1,0,0,0,0,0,%d,0,0,\"\"]", name, index, type, node)));
	}

	private void openDevices() {
		MainActivity main = signIn();
		((ViewPager) main.findViewById(R.id.main_content_viewpager)).setCurrentItem(0);
		android.settle();
		list = (ListView) main.findViewById(R.id.lv_devicelist);
	}

	private FitDeviceTypeActivity open(int position) {
		// Rows are clicked by position; row i shows device i + 1, in the order they were added.
		list.performItemClick(list.getChildAt(position), position, position);
		android.settle();
		return (FitDeviceTypeActivity) android.current();
	}

	private Button button(int tag) {
		return (Button) android.current().findViewById(R.id.group_device_buttons).findViewWithTag(String.valueOf(tag));
	}

	/** A control button looks pressed (white text) when its action matches the output's state. */
	private boolean pressed(int tag) {
		return button(tag).getCurrentTextColor() == android.app().getResources().getColor(R.color.white);
	}

	private void setWifi(boolean on) {
		shadowOf((ConnectivityManager) android.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI
						: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private String str(int id) {
		return android.app().getString(id);
	}

	@Test
	public void operateEachLayout() throws Exception {
		// the device types of the table (config/iwtdev.xml): type, outputs, buttons of its layout
		int[][] types = {{128, 1, 2}, {129, 2, 4}, {134, 3, 6}, {135, 4, 8}, {132, 1, 2}, {141, 3, 6}, {254, 1, 2}};
		for (int i = 0; i < types.length; i++) {
			addDevice(i + 1, "Dev" + types[i][0], types[i][0], types[i][1]);
			// Status 1 means output 0 is on, so the button tagged 1 must look pressed.
			host.deviceStatus.put(i + 1, 1);
		}
		// Curtain status 2 is shown as half open.
		addDevice(8, "Curtain", 130, 1);
		host.deviceStatus.put(8, 2);
		// Type 200 is absent from the table, so this device gets the plain layout.
		addDevice(9, "Gadget", 200, 1); // a type the table lacks
		openDevices();
		for (int i = 0; i < types.length; i++) {
			// sub is the first tag of the last output (n = 3 gives 2000). For one output, action 0
			// turns output 0 off; otherwise action 1 turns the last output on.
			int n = types[i][1], sub = (n - 1) * 1000, action = n == 1 ? 0 : 1;
			FitDeviceTypeActivity screen = open(i);
			assertEquals("Dev" + types[i][0], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(types[i][2], screen.buttons.size());
			assertTrue(pressed(1)); // output 0 is on (224)
			button(sub + action).performClick();
			android.settle();
			// For one output the expected status is 0, else 1 | 1 << (n - 1). For example n = 3
			// gives 1 | 4 = 5, and n = 4 gives 9.
			assertEquals(n == 1 ? 0 : 1 | 1 << (n - 1), host.status(i + 1));
			assertTrue(pressed(sub + action)); // the host's notification redraws it
			assertEquals(str(R.string.control_ok), ShadowToast.getTextOfLatestToast());
			android.tap(R.id.backtolast);
		}
		// the curtain shows its position
		TextView status = (TextView) open(types.length).findViewById(R.id.tv_status);
		assertEquals(str(R.string.halfopen), status.getText().toString());
		button(1).performClick();
		android.settle();
		assertEquals(str(R.string.on), status.getText().toString());
		// the host does not answer: the operation fails
		host.online = false;
		button(0).performClick();
		android.settle();
		assertEquals(str(R.string.fail), ShadowToast.getTextOfLatestToast());
		// The curtain's status stays 1 from the earlier tap, since nothing reached the offline
		// host.
		assertEquals(1, host.status(8));
		// Set back online before the remaining steps.
		host.online = true;
		android.tap(R.id.backtolast);
		// a type the table lacks: the plain layout, whose buttons do nothing
		assertEquals("Gadget", ((TextView) open(types.length + 1).findViewById(R.id.tv_title)).getText().toString());
		button(1).performClick();
		android.settle();
		// The plain layout's button must leave the host status at 0.
		assertEquals(0, host.status(9));
	}

	@Test
	public void linkCameraAndWatch() throws Exception {
		FakeCamera camera = new FakeCamera("CAM0001", "campw").start();
		addDevice(1, "Lamp", 128, 1);
		openDevices();
		new SqlCameraAccouts(android.app()).insertCamera(new CameraAccount(2, "Porch", "CAM0001", "campw", "", 2));
		// Wi-Fi is on, so the linked camera plays on the device screen.
		setWifi(true);
		FitDeviceTypeActivity screen = open(0);
		android.tap(R.id.tv_setcamera);
		ListView cameras = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		// Picking the camera must save the link by host GUID and device index.
		assertEquals("CAM0001", new SqlLocalCameraLinkDevice().getCameraIdOfDevice(GUID, 1));
		assertEquals(str(R.string.unlinkcamera), ((TextView) screen.findViewById(R.id.tv_setcamera)).getText().toString());
		Monitor monitor = (Monitor) screen.findViewById(R.id.monitor_view);
		assertTrue(android.await(() -> monitor.m_yuvDatas != null));
		assertEquals(640, monitor.m_width); // the camera's frames, at the quality the screen asks
		android.tap(R.id.backtolast);

		// the phone is on mobile data: the linked camera is not played
		setWifi(false);
		screen = open(0);
		assertEquals(str(R.string.unlinkcamera), ((TextView) screen.findViewById(R.id.tv_setcamera)).getText().toString());
		// Ten settles give the camera time to deliver a frame, so a null below means it was never
		// played.
		for (int i = 0; i < 10; i++) {
			android.settle();
		}
		assertNull(((Monitor) screen.findViewById(R.id.monitor_view)).m_yuvDatas);
		android.tap(R.id.tv_setcamera); // unlink
		// After unlinking, the device's camera ID is an empty string.
		assertEquals("", new SqlLocalCameraLinkDevice().getCameraIdOfDevice(GUID, 1));
		camera.stop();
	}

	@Test
	public void airConditionerRemote() throws Exception {
		addDevice(5, "Aircon", 140, 1);
		signIn();
		DeviceSensor ac = new DeviceSensor();
		ac.index = 5;
		ac.name = "Aircon";
		ac.priv = "";
		// the host starts the remote for its device
		android.launch(ControllerAirconditionActivity.class,
				new Intent(android.app(), ControllerAirconditionActivity.class).putExtra("device", ac));
		android.settle();
		// The shown temperature starts at 26, so one raise gives 27; the raise at 832 gives 28.
		android.tap(R.id.bt_inc_temp);
		android.tap(R.id.bt_temp1); // not learned yet: learn it
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedlg_content)).getText().toString().endsWith("27℃"));
		tapDialog(R.id.tv_ok);
		// After OK the screen asks for the key to be pressed on the remote; completeLearn stands
		// in for that press.
		assertEquals(str(R.string.pleasetriggerirkey), dialogText());
		assertTrue(host.completeLearn()); // the user presses the key on the remote
		android.settle();
		assertEquals("27℃", ((Button) android.current().findViewById(R.id.bt_temp1)).getText().toString());
		android.tap(R.id.bt_temp1);
		// Tapping a learned key sends it; 6 is temp1's key number.
		assertEquals(6, host.status(5)); // key 6, the first temperature key
		assertEquals(str(R.string.ok), ShadowToast.getTextOfLatestToast());

		android.tap(R.id.rb_heating); // a mode key
		tapDialog(R.id.tv_ok);
		assertTrue(host.completeLearn());
		android.settle();
		android.tap(R.id.rb_heating);
		assertEquals(3, host.status(5));
		android.tap(R.id.rb_poweron); // learned too, so three keys are stored
		tapDialog(R.id.tv_ok);
		assertTrue(host.completeLearn());
		android.settle();

		android.tap(R.id.rb_auto); // learning cancelled
		tapDialog(R.id.tv_ok);
		tapDialog(R.id.tv_ok);
		assertFalse(host.completeLearn());
		// When learning is cancelled, completeLearn finds nothing and the fail toast shows.
		assertEquals(str(R.string.fail), ShadowToast.getTextOfLatestToast());

		android.current().findViewById(R.id.bt_temp1).performLongClick(); // forget the key
		// Long-press menu: item 1 forgets the key, and item 0 (at 848) learns it again.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		android.settle();
		assertEquals(str(R.string.notset), ((Button) android.current().findViewById(R.id.bt_temp1)).getText().toString());
		// one two-character code per learned key, in key order: power on (0x0b), heating (0x13)
		ControllerAirconditionActivity screen = (ControllerAirconditionActivity) android.current();
		assertEquals(0b1010, screen.mDev.mask);
		// Two hex characters per learned key, so two remaining keys give four characters.
		assertEquals("0b13", screen.mDev.priv);

		android.tap(R.id.bt_inc_temp);
		android.tap(R.id.bt_temp3); // learned at 28, after the two mode keys' pairs
		tapDialog(R.id.tv_ok);
		assertTrue(host.completeLearn());
		android.settle();
		screen.finish();
		android.settle();
		// opened again with the stored device, the third key reads its own pair
		DeviceSensor stored = new SqlPeripheral(android.app(), MyAppContext.getInstance().getUserId_2()).getDeviceByIndex(5, GUID);
		// Three keys give six characters; temp3's pair "33" follows the two mode pairs.
		assertEquals("0b1333", stored.priv);
		android.launch(ControllerAirconditionActivity.class,
				new Intent(android.app(), ControllerAirconditionActivity.class).putExtra("device", stored));
		android.settle();
		assertEquals("28℃", ((Button) android.current().findViewById(R.id.bt_temp3)).getText().toString());
		// learned again from its menu, the key takes the temperature shown now
		android.current().findViewById(R.id.bt_temp3).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		android.settle();
		assertTrue(host.completeLearn());
		android.settle();
		// The reopened screen shows 26, so learning again stores 26, not the 28 it was first
		// learned at.
		assertEquals("26℃", ((Button) android.current().findViewById(R.id.bt_temp3)).getText().toString());
	}

	private String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedlg_content)).getText().toString();
	}

	private void tapDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		android.settle();
	}
}
