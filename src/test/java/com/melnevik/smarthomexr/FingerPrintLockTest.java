/*
 * Tests the fingerprint lock list: only zones of type 15 show, a lock is added, locks are renamed
 * and deleted, and the users enrolled at a lock are named. openLocks seeds three zones through
 * SensorListTest.zone, one of type 1 and two of type 15, then signs in and opens the list. Every
 * test therefore starts with Main lock (key 2) in row 0 and Back lock (key 3) in row 1. The enter
 * and tapInRow helpers drive the text dialogs and the per-row buttons, and they settle after each
 * step so host state can be checked at once.
 */
package com.melnevik.smarthomexr;

import static com.melnevik.smarthomexr.SensorListTest.rows;
import static com.melnevik.smarthomexr.SensorListTest.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.TreeMap;

/** Fingerprint locks (zones of type 15) and the names of their enrolled users. */
public class FingerPrintLockTest extends AppTest {

	/**
	 * Key 1 is of type 1 and must not show; keys 2 and 3 become rows 0 and 1.
	 */
	private ListView openLocks() {
		host.zones.put(1, zone(1, "Front door", 1));
		host.zones.put(2, zone(2, "Main lock", 15));
		host.zones.put(3, zone(3, "Back lock", 15));
		signIn();
		android.tap(R.id.imv_fingerprint);
		// The list screen may not be current right after the tap, so the test waits for it.
		assertTrue(android.await(() -> android.current() instanceof FingerPrintLockListActivity));
		android.settle();
		return android.current().findViewById(R.id.lv_arealist);
	}

	/** Types into the text dialog on top and taps its OK. */
	private void enter(String text) {
		// Works on the latest dialog only, so the caller must have just opened a dialog that has
		// this edit field.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.content_edittext)).setText(text);
		d.findViewById(R.id.tv_ok).performClick();
		android.settle();
	}

	private void tapInRow(ListView lv, int position, int button) {
		// Gets a new row view from the adapter for that position. The click goes to whatever
		// listener the adapter attached in getView, whether or not that row is laid out.
		lv.getAdapter().getView(position, null, lv).findViewById(button).performClick();
		android.settle();
	}

	@Test
	public void viewLocksAndAddOne() throws Exception {
		ListView lv = openLocks();
		// Two rows: the type-1 zone is left out.
		assertEquals(2, rows(lv));
		// The host has received 165 by the time the list shows.
		assertTrue(host.received.contains(165));
		android.tap(R.id.addnew);
		assertTrue(android.current() instanceof SubDetectorSettingActivity);
		android.type(R.id.ed_detector_name, "Garage lock");
		android.tap(R.id.save);
		// The text entered here becomes field 13 of the new zone.
		enter("1234");
		assertTrue(host.received.contains(156));
		assertTrue(host.completeLearn());
		android.settle();
		assertTrue(android.current() instanceof FingerPrintLockListActivity);
		// lastEntry is the highest key. The new lock takes key 4, after the seeded 3.
		JSONArray row = host.zones.lastEntry().getValue();
		// Fields 0, 1, 3 and 13 are the name, the key, the type and the text entered in the
		// dialog.
		assertEquals(Arrays.asList("Garage lock", 4, 15, "1234"),
				Arrays.asList(row.get(0), row.get(1), row.get(3), row.get(13)));
		assertEquals(3, rows(lv));
	}

	@Test
	public void renameAndDeleteLocks() throws Exception {
		ListView lv = openLocks();
		// Row 0 is key 2, so the rename lands on zone 2.
		tapInRow(lv, 0, R.id.bt_edit);
		enter("Porch lock");
		assertEquals("Porch lock", host.zones.get(2).getString(0));
		// A long press on row 1 (Back lock, key 3) with no row view; its OK deletes only that
		// lock.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		android.settle();
		assertEquals(Arrays.asList(1, 2), Arrays.asList(host.zones.keySet().toArray()));
		assertEquals(1, rows(lv));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_middle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		android.settle();
		// delete all takes the locks only
		assertEquals(Arrays.asList(1), Arrays.asList(host.zones.keySet().toArray()));
		assertEquals(0, rows(lv));
	}

	@Test
	public void nameLockUsers() {
		// two fingerprints were enrolled at lock 3, in slots 0 and 4
		TreeMap<Integer, String> users = new TreeMap<Integer, String>();
		users.put(0, "");
		users.put(4, "");
		host.lockUsers.put(3, users);
		ListView lv = openLocks();
		// Row 1 is Back lock, key 3, whose users were seeded above.
		lv.performItemClick(null, 1, 1);
		android.settle();
		assertTrue(android.current() instanceof FPLockPersonNameActivity);
		assertTrue(android.screen().contains("Back lock"));
		ListView names = android.current().findViewById(R.id.fingerlock_mylistview);
		assertEquals(2, rows(names));
		tapInRow(names, 1, R.id.bt_edit);
		enter("Alice");
		// the second row is the user in slot 4
		assertEquals("Alice", host.lockUsers.get(3).get(4));
		// The slot keys are unchanged: renaming writes the name and adds no slot.
		assertEquals(Arrays.asList(0, 4), Arrays.asList(host.lockUsers.get(3).keySet().toArray()));
	}
}
