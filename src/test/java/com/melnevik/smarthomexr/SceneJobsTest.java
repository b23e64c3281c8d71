/*
 * Checks the scenes page of the home screen against a fake host. It covers syncing scenes, devices
 * and sensors into the local SQL tables, then creating, editing, running and deleting scenes.
 * start() seeds the host, signs in and moves the pager to the scenes page. Each test then acts on
 * rows found by their text and compares host.scenes with exact JSON arrays.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.sql.SqlScene;
import com.melnevik.smart.sql.SqlSensor;
import com.melnevik.smart.widgets.NewViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scenes page of the home page. */
public class SceneJobsTest extends ListJobTest {
	/**
	 * The home activity returned by signIn(); its pager is driven directly, and it serves as the
	 * context for the SQL helpers.
	 */
	private MainActivity main;

	private void scenePage() {
		NewViewPager pager = main.findViewById(R.id.main_content_viewpager);
		// Moving to page 1 first makes page 2 a real page change even when the pager already shows
		// it, so the page loads again.
		pager.setCurrentItem(1);
		// Cleared between the two moves, so only toasts raised by opening the scenes page remain.
		ShadowToast.reset();
		pager.setCurrentItem(2);
		awaitDone();
	}

	private void start() throws Exception {
		seed();
		main = signIn();
		scenePage();
	}

	@Test
	public void viewScenesAfterSync() throws Exception {
		start();
		assertTrue(android.screen().contains("Evening"));
		String user = MyAppContext.getInstance().getUserId_2();
		assertEquals("Evening", new SqlScene(main, user).getScenes(GUID).get(0).name);
		assertEquals(2, new SqlPeripheral(main, user).getPeripherals(GUID).size());
		assertEquals("Front door", new SqlSensor(main, user).getSensors(GUID).get(0).name);
		// the CRCs did not change: nothing is fetched again
		long notices = syncNotices();
		assertNotEquals(0, notices);
		// Reopening the page must not raise syncNotices(), because the host's CRCs still match the
		// stored ones.
		scenePage();
		assertEquals(notices, syncNotices());
	}

	@Test
	public void createAndEditScene() throws Exception {
		// A third device, of type 130, is added before sign-in so that it syncs with the others.
		host.devices.put(3, new JSONArray("[\"Curtain\",3,0,130,1,0,0,0,0,0,1,0,0,\"\"]"));
		start();
		android.tap(R.id.addnew);
		row("Curtain").findViewById(R.id.cb_relay).performClick();
		row("Lamp").findViewById(R.id.cb_relay).performClick();
		tapRow("Fan");
		row("Node2").findViewById(R.id.cb_relay).performClick();
		android.type(R.id.ed_scene_name, "Night");
		// This save moves on to setting each chosen device's state; only the second save sends the
		// scene, as the wait on host.scenes below shows.
		android.tap(R.id.save);
		row("Lamp").findViewById(R.id.cb_onoff).performClick();
		// the curtain (type 130 in config/iwtdev.xml) gets the window row: close, open or pause
		assertNull(row("Lamp").findViewById(R.id.rb_pause));
		row("Curtain").findViewById(R.id.rb_pause).performClick();
		android.tap(R.id.save);
		// If host.scenes never gets key 2, the assertion's message is the latest toast text.
		assertTrue(ShadowToast.getTextOfLatestToast(), android.await(() -> host.scenes.containsKey(2)));
		assertEquals("[\"Night\",2,3,[1,0,1,0,1],[2,1,0,0,0],[3,0,2,0,2]]", host.scenes.get(2).toString());
		assertSame(main, android.current());
		// edit: the scene's devices come ticked; the fan's node 2 is switched on now
		tapRow("Night");
		assertTrue(((CheckBox) row("Lamp").findViewById(R.id.cb_relay)).isChecked());
		android.type(R.id.ed_scene_name, "Late");
		android.tap(R.id.save);
		row("Fan Node2").findViewById(R.id.cb_onoff).performClick();
		android.tap(R.id.save);
		// Compared with the first save, only the name and the fan's entry differ: after node 2 is
		// switched on, that entry goes from [2,1,0,0,0] to [2,1,1,0,1].
		assertEquals("[\"Late\",2,3,[1,0,1,0,1],[2,1,1,0,1],[3,0,2,0,2]]", host.scenes.get(2).toString());
		assertTrue(android.screen().contains("Late"));
	}

	@Test
	public void runScene() throws Exception {
		start();
		row("Evening").findViewById(R.id.tv_trigger).performClick();
		android.settle();
		// Running "Evening" sets the host's devices 1 and 2 to states 1 and 2.
		assertEquals(1, host.status(1));
		assertEquals(2, host.status(2));
		assertEquals("Running…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void deleteScenes() throws Exception {
		host.scenes.put(2, new JSONArray("[\"Movie\",2,1,[1,0,0,0,0]]"));
		host.rules.put(1, new JSONArray("[\"\",1,2,1,0,2,2,0,0,0,0,127,7,30,1]"));
		start();
		holdRow("Evening");
		tapDialog(R.id.tv_ok);
		assertFalse(host.scenes.containsKey(1));
		assertFalse(android.screen().contains("Evening"));
		// a rule runs this scene: the host refuses
		holdRow("Movie");
		tapDialog(R.id.tv_ok);
		assertTrue(host.scenes.containsKey(2));
		// The refusal dialog ends with ":1" and CRLF, naming rule 1.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedlg_content)).getText().toString().endsWith(":1\r\n"));
		tapDialog(R.id.tv_ok);
		host.rules.clear();
		holdRow("Movie");
		// tv_middle then tv_ok deletes every scene once no rule refers to them.
		tapDialog(R.id.tv_middle);
		tapDialog(R.id.tv_ok);
		assertTrue(host.scenes.isEmpty());
		assertTrue(android.await(() -> !android.screen().contains("Movie")));
	}
}
