/*
 * Drives the sensor list and the add-by-type screen against a fake host that keeps one JSON row
 * per sensor, keyed by zone index. Tests seed zones with zone(), open the list with openSensors()
 * and act through taps and the dialog helpers answer() and dialogText(). They then compare
 * host.zones, the rows shown, the local SQL copy and the command codes recorded in host.received.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlFeatureValue;
import com.melnevik.smart.sql.SqlSensor;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Sensors and SelectTypeActivity's add-by-type. */
public class SensorListTest extends AppTest {

	/**
	 * Builds a 14-element row with the name at index 0, the index at 1 and the type at 3; the
	 * other values are the same for every zone.
	 */
	static JSONArray zone(int index, String name, int type) {
		return new JSONArray(Arrays.asList(name, index, 0, type, 1, 0, 1, 0, 0, 0, 1, 0, 0, ""));
	}

	/**
	 * Waits until the sensor list is the current activity and lets the app settle, so the returned
	 * list already holds the synced rows.
	 */
	private ListView openSensors() {
		signIn();
		android.tap(R.id.imv_sensor);
		assertTrue(android.await(() -> android.current() instanceof SensorListActivity));
		android.settle();
		return android.current().findViewById(R.id.lv_arealist);
	}

	/**
	 * A ListView's adapter counts header and footer views too, so they are subtracted to leave
	 * only data rows; for example, 12 sensors and one header give an adapter count of 13 and 12
	 * rows.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps a button of the dialog on top (tv_ok, tv_middle, tv_cancel) and lets the app run. */
	void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		android.settle();
	}

	/**
	 * Yields "" once the latest dialog has closed, so an assertion can tell a dismissed dialog
	 * from one still showing text.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? ((TextView) d.findViewById(R.id.noticedlg_content)).getText().toString() : "";
	}

	/**
	 * Reads the local SQL table for USER and GUID, which the app fills as it syncs.
	 */
	private int storedSensors() {
		return new SqlSensor(android.app(), USER).getSensors(GUID).size();
	}

	@Test
	public void viewSensorsPagedAndCachedWhileCrcHolds() {
		for (int i = 1; i <= 12; i++) {
			// Even indexes get type 8 and odd ones type 1, so the list holds both kinds.
			host.zones.put(i, zone(i, "Zone" + i, i % 2 == 0 ? 8 : 1));
		}
		ListView lv = openSensors();
		assertEquals(12, rows(lv));
		assertEquals(2, Collections.frequency(host.received, 102)); // pages 1-10, 11-12
		assertEquals(12, storedSensors());
		android.tap(R.id.backtolast);
		// unchanged CRC: the stored list is shown, no page is asked
		host.received.clear();
		android.tap(R.id.imv_sensor);
		lv = android.current().findViewById(R.id.lv_arealist);
		assertEquals(12, rows(lv));
		assertFalse(host.received.contains(102));
		android.tap(R.id.backtolast);
		// a sensor added at the host changes the CRC: the list is read again
		host.zones.put(13, zone(13, "Garage", 1));
		android.tap(R.id.imv_sensor);
		lv = android.current().findViewById(R.id.lv_arealist);
		assertEquals(13, rows(lv));
		assertEquals("Garage", ((DeviceSensor) lv.getAdapter().getItem(12)).name);
		assertEquals(13, storedSensors());
	}

	@Test
	public void learnSensorAndCancelLearning() {
		host.zones.put(1, zone(1, "Front door", 1));
		ListView lv = openSensors();
		// a sensor's settings opened and left first: the list still hears the learn result
		lv.performItemClick(null, 0, 0);
		android.settle();
		android.tap(R.id.backtolast);
		android.tap(R.id.addnew);
		assertTrue(host.received.contains(157));
		assertEquals(android.app().getString(R.string.islearningsensor), dialogText());
		// Succeeds here because the host is still waiting on the learn started by addnew; at the
		// end it fails because that wait was cancelled.
		assertTrue(host.completeLearn());
		android.settle();
		assertEquals(android.app().getString(R.string.notice_new_zone), dialogText());
		answer(R.id.tv_ok);
		// The learned sensor joins "Front door", giving two rows, and appears as "Sensor 2".
		assertEquals(2, rows(lv));
		assertTrue(android.screen().contains("Sensor 2"));
		// learning again, then cancelled from the wait dialog: the host stops waiting
		android.tap(R.id.addnew);
		answer(R.id.tv_ok);
		assertTrue(host.received.contains(163));
		assertFalse(host.completeLearn());
		assertEquals(2, host.zones.size());
	}

	@Test
	public void editSensor() throws Exception {
		host.zones.put(1, zone(1, "Front door", 1));
		ListView lv = openSensors();
		lv.performItemClick(null, 0, 0);
		android.settle();
		assertTrue(android.current() instanceof SubDetectorSettingActivity);
		android.type(R.id.ed_detector_name, "Back door");
		android.tap(R.id.rb_defence_2ndline);
		android.tap(R.id.cb_alarmdelay);
		android.tap(R.id.cb_doorchime);
		android.tap(R.id.save);
		assertTrue(android.current() instanceof SensorListActivity);
		JSONArray row = host.zones.get(1);
		assertEquals("Back door", row.getString(0));
		// second line (status 3 in bits 5-6), linkage, alarm delay, door chime
		assertEquals(0x40 | 0x01 | 0x02 | 0x08, row.getInt(6));
		assertTrue(android.screen().contains("Back door"));
		assertEquals("Back door", new SqlSensor(android.app(), USER).getSensors(GUID).get(0).name);
	}

	@Test
	public void deleteRefusedThenOneThenAll() throws Exception {
		for (int i = 1; i <= 3; i++) {
			host.zones.put(i, zone(i, "Zone" + i, 1));
		}
		// rule 7 is triggered by zone 1: the host refuses to delete that zone
		host.rules.put(7, new JSONArray(Arrays.asList("R", 7, 1, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 1)));
		ListView lv = openSensors();
		// The listener is called directly with position 0 and a null view instead of a real long
		// press.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		answer(R.id.tv_ok);
		assertTrue(dialogText().startsWith(android.app().getString(R.string.please_del_otherfirst)));
		assertTrue(dialogText().contains(":7"));
		// After the refused delete, the stored sensor feature value is INVALID.
		assertEquals("INVALID", new SqlFeatureValue(android.app(), USER).getValue(GUID, SqlFeatureValue.SENSOR_VALUE));
		answer(R.id.tv_ok);
		assertEquals(3, rows(lv));
		// Position 1 is Zone2, so keys 1 and 3 remain on the host, and two rows remain on screen
		// and in SQL.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		answer(R.id.tv_ok);
		assertEquals(Arrays.asList(1, 3), Arrays.asList(host.zones.keySet().toArray()));
		assertEquals(2, rows(lv));
		assertEquals(2, storedSensors());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// tv_middle then tv_ok removes every zone from the host, the list and the SQL table.
		answer(R.id.tv_middle);
		answer(R.id.tv_ok);
		assertTrue(host.zones.isEmpty());
		assertEquals(0, rows(lv));
		assertEquals(0, storedSensors());
	}

	@Test
	public void hostStartsSelectTypeToAddSensorByType() {
		signIn();
		android.launch(SelectTypeActivity.class, new Intent(android.app(), SelectTypeActivity.class).putExtra("MODE", 0));
		ListView lv = android.current().findViewById(R.id.lv_selectors);
		assertTrue(android.screen().contains("PIR motion sensor"));
		// Item 1 is the PIR motion sensor, which is saved below with type 8.
		lv.performItemClick(null, 1, 1);
		android.settle();
		assertTrue(android.current() instanceof SubDetectorSettingActivity);
		android.type(R.id.ed_detector_name, "Hall PIR");
		android.tap(R.id.save);
		assertEquals(android.app().getString(R.string.islearningsensor), dialogText());
		assertTrue(host.completeLearn());
		android.settle();
		// Once learning succeeds, the app returns to the type picker with a dialog offering to add
		// another.
		assertTrue(android.current() instanceof SelectTypeActivity);
		assertEquals(android.app().getString(R.string.add_ok_continue), dialogText());
		JSONArray row = host.zones.firstEntry().getValue();
		assertEquals("Hall PIR", row.optString(0));
		assertEquals(8, row.optInt(3));
		assertEquals(1, storedSensors());
		assertEquals(android.app().getString(R.string.ok), ShadowToast.getTextOfLatestToast());
	}
}
