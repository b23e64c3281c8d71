/*
 * Exercises the if-then rules list against a fake host whose rules map is keyed by rule number. It
 * checks the exact JSON arrays the app sends when rules are created, toggled and deleted. start()
 * seeds two rules before sign-in so the list syncs them when it opens. Later steps compare
 * host.rules, the screen text and the local SQL copy.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.sql.SqlIfthen;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The if-then rules screen (home page, host online). */
public class RuleJobsTest extends ListJobTest {
	/**
	 * Used as a template: viewRulesSyncedInPages copies it and overwrites element 1 with each new
	 * rule number.
	 */
	private static final String DOOR_RULE = "[\"\",1,1,1,1,1,1,0,1,0,0,127,0,0,1]";

	private IfthenListActivity rules() {
		// Cleared first so a later check of the latest toast cannot see one from an earlier
		// screen.
		ShadowToast.reset();
		android.tap(R.id.imv_linkage);
		awaitDone();
		// Throws ClassCastException if tapping the icon did not open the rules list.
		return (IfthenListActivity) android.current();
	}

	private IfthenListActivity start() throws Exception {
		seed();
		host.rules.put(1, new JSONArray(DOOR_RULE));
		host.rules.put(2, new JSONArray("[\"\",2,2,1,0,2,1,0,0,0,0,127,7,30,1]"));
		signIn();
		return rules();
	}

	@Test
	public void viewRulesSyncedInPages() throws Exception {
		for (int i = 3; i <= 12; i++) {
			// These ten rules, added to the two from start(), make twelve, so the list is fetched
			// across more than one page.
			host.rules.put(i, new JSONArray(DOOR_RULE).put(1, i));
		}
		IfthenListActivity screen = start();
		assertTrue(android.screen().contains("Front door (Open)  Lamp (Open)"));
		assertTrue(android.screen().contains("07:30  Evening run"));
		assertEquals(12, screen.ifthenList.size());
		assertEquals(12, new SqlIfthen(screen, MyAppContext.getInstance().getUserId_2()).getIfttts(GUID).size());
		// the CRCs did not change: nothing is fetched again
		long notices = syncNotices();
		assertNotEquals(0, notices);
		android.tap(R.id.backtolast);
		rules();
		assertEquals(notices, syncNotices());
	}

	/** The trigger type picker: 0 sensor, 1 time; the "then" picker: 0 device, 1 scene. */
	private void pickType(int id, int item) {
		android.tap(id);
		pick(R.id.numberPicker, item);
		tapDialog(R.id.bt_ok);
	}

	/** Front door opening, then the Fan's node 2 does action, and 30 s later delayed. */
	private void frontDoorThenFan(String action, String delayed) {
		tapRow("Front door");
		find(android.current().getWindow().getDecorView(), "Open").performClick();
		android.tap(R.id.tv_next);
		tapRow("Fan");
		tapRow("Node2");
		android.tap(R.id.tv_next);
		assertTrue(android.screen().contains("Fan Node 2"));
		find(android.current().findViewById(R.id.rg_device_actions), action).performClick();
		android.tap(R.id.cb_ifdelay);
		android.tap(R.id.ll_ifdelaytime);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_edittext)).setText("30");
		tapDialog(R.id.tv_ok);
		find(android.current().findViewById(R.id.rg_device_delay_actions), delayed).performClick();
	}

	@Test
	public void createRules() throws Exception {
		start();
		// Emptied after start(), so each rule saved below is compared against a map that held
		// nothing before it.
		host.rules.clear();
		// a sensor condition and a device action, done after a delay
		android.tap(R.id.addnew);
		frontDoorThenFan("Open", "Close");
		android.tap(R.id.tv_save);
		// The 30 s delay set in frontDoorThenFan appears here as 1,30 at indexes 8 and 9.
		assertEquals("[null,1,1,1,1,1,2,1,1,30,0,127,0,0,1]", host.rules.get(1).toString());
		// at a time, run a scene
		android.tap(R.id.addnew);
		pickType(R.id.ll_iftype, 1);
		android.tap(R.id.ll_time);
		pick(R.id.numberPicker1, 7);
		pick(R.id.numberPicker2, 30);
		tapDialog(R.id.bt_ok);
		android.tap(R.id.tv_next);
		pickType(R.id.ll_thentype, 1);
		tapRow("Evening");
		android.tap(R.id.tv_next);
		assertEquals("[null,2,2,1,0,2,1,0,0,0,0,127,7,30,1]", host.rules.get(2).toString());
		assertTrue(android.screen().contains("Front door (Open)  Fan (Open)"));
		assertTrue(android.screen().contains("07:30  Evening run"));
		// the host has no timer left
		host.timerLimit = 1;
		android.tap(R.id.addnew);
		pickType(R.id.ll_iftype, 1);
		assertEquals("No more timers can be added", ShadowToast.getTextOfLatestToast());
		assertEquals("Sensors", ((TextView) android.current().findViewById(R.id.tv_iftype)).getText().toString());
		// so a sensor rule is made; its delay, set and then turned off, is not sent
		frontDoorThenFan("Close", "Open");
		android.tap(R.id.cb_ifdelay);
		android.tap(R.id.tv_save);
		// Indexes 8 and 9 are 0,0 here, against 1,30 in rule 1, because the delay box was unticked
		// before saving.
		assertEquals("[null,3,1,1,1,1,2,1,0,0,0,127,0,0,1]", host.rules.get(3).toString());
	}

	@Test
	public void enableAndDisableRule() throws Exception {
		start();
		View enable = row("Front door (Open)  Lamp (Open) ").findViewById(R.id.cb_ifthenenable);
		enable.performClick();
		android.settle();
		// Index 14 of the host's rule follows the checkbox: the first click sets it to 0 and the
		// second sets it back to 1.
		assertEquals(0, host.rules.get(1).getInt(14));
		enable.performClick();
		android.settle();
		assertEquals(1, host.rules.get(1).getInt(14));
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRules() throws Exception {
		start();
		holdRow("07:30  Evening run");
		tapDialog(R.id.tv_ok);
		// tv_ok alone deletes only the held rule, leaving rule 1.
		assertEquals("[1]", host.rules.keySet().toString());
		assertFalse(android.screen().contains("Evening"));
		holdRow("Front door (Open)  Lamp (Open) ");
		// tv_middle followed by tv_ok empties the host's map, deleting every rule rather than only
		// the held one.
		tapDialog(R.id.tv_middle);
		tapDialog(R.id.tv_ok);
		assertTrue(host.rules.isEmpty());
		assertTrue(android.await(() -> !android.screen().contains("Front door")));
	}
}
