/*
 * Drives the home page after the AppTest sign-in, using taps, raw touch events and looper time.
 * Each test checks two sides. On the app side it looks at which arm button is lit, the toasts,
 * dialogs and intents sent to other apps. On the host side it looks at what the host object
 * records: its arm mode, the command codes it received and the files uploaded to it. In these
 * tests mode 1 is away, 2 is home and 3 is disarmed.
 */
package com.melnevik.smart.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.AppTest;
import com.melnevik.smarthomexr.R;
import com.melnevik.smarthomexr.SettingActivity;
import com.melnevik.standin.FakeLan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.time.Duration;

/** Arming, the arm state, a voice message and a call, from the home page. */
public class MainFragmentTest extends AppTest {

	/**
	 * Reads the page's arm state from the button itself: a mode button counts as lit when its text
	 * colour equals R.color.white.
	 */
	private boolean lit(int button) {
		Button b = (Button) android.current().findViewById(button);
		return b.getCurrentTextColor() == android.app().getResources().getColor(R.color.white);
	}

	/**
	 * Waits for both the host's mode and the lit button, so the check passes only once the reply
	 * has come back to the page, not merely once the command was sent.
	 */
	private void arm(int button, int mode) {
		android.tap(button);
		assertTrue(android.await(() -> host.arm == mode && lit(button)));
	}

	/**
	 * Settles the main looper first, so a toast posted by a pending reply is already shown before
	 * the latest one is read.
	 */
	private String toast() {
		android.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void armAwayHomeAndDisarm() {
		signIn();
		arm(R.id.bt_awayarm, 1);
		assertEquals("OK", toast());
		arm(R.id.bt_homearm, 2);
		// Arming home must also turn off the away button; only one mode shows as lit.
		assertFalse(lit(R.id.bt_awayarm));
		arm(R.id.bt_disarm, 3);
	}

	@Test
	public void openZoneRefusesArmingUntilForced() {
		// An open zone on the host before sign-in makes the away command come back as a notice
		// dialog naming the zone, instead of arming.
		host.openZones.add(4);
		signIn();
		android.tap(R.id.bt_awayarm);
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.noticedlg_content);
		assertTrue(content.getText().toString().endsWith("Zone No.:4"));
		// The host stays disarmed (3) while the notice is open.
		assertEquals(3, host.arm);
		// Clears earlier toasts so the OK checked below can only come from the forced arming.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(android.await(() -> host.arm == 1 && lit(R.id.bt_awayarm)));
		// the forced arming's answer is reported like any other
		assertEquals("OK", toast());
	}

	@Test
	public void armStateOnEnteringAndFromElsewhere() {
		// The mode is set on the host before sign-in, so the lit home button proves the page read
		// the state on entering.
		host.arm = 2;
		signIn();
		assertTrue(android.await(() -> lit(R.id.bt_homearm)));
		// setArm changes the mode from the host's side, and the page must follow without any tap.
		host.setArm(1);
		assertTrue(android.await(() -> lit(R.id.bt_awayarm) && !lit(R.id.bt_homearm)));
		// a home page made again, as on turning the phone, shows the known state and commands nothing
		host.received.clear();
		// Recreates the topmost activity on android.stack; 101 is the code buildHostStatusXml puts
		// on an arm request, so it must not be among the commands received afterwards.
		android.stack.get(android.stack.size() - 1).recreate();
		assertTrue(android.await(() -> lit(R.id.bt_awayarm)));
		assertFalse(host.received.contains(101));
	}

	@Test
	public void offlineHostIsReportedAndNotCommanded() {
		host.online = false;
		signIn();
		// The offline state is reported at sign-in and again on a tap, while host.arm stays 3, so
		// no arm command reached the host.
		assertEquals("Offline", toast());
		ShadowToast.reset();
		android.tap(R.id.bt_awayarm);
		assertEquals("Offline", toast());
		assertEquals(3, host.arm);
		// the host comes back: the app says so and asks for its state
		host.received.clear();
		cloud.setOnline(GUID, true);
		assertTrue(android.await(() -> "Home Online".equals(ShadowToast.getTextOfLatestToast())));
		// 100 is the code that leads the status reply in JsonParserHostStatusTest; the app sends
		// it once the host is back online.
		assertTrue(android.await(() -> host.received.contains(100)));
	}

	@Test
	public void unansweredCommandTimesOut() {
		signIn();
		// With cloudLost set the host no longer answers over the cloud, so the progress dialog
		// opened by the tap stays up.
		host.cloudLost = true;
		android.tap(R.id.bt_awayarm);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Eight seconds of looper time passes the command's timeout: the page reports Failed,
		// closes the dialog and the mode is still 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("Failed", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, host.arm);
	}

	@Test
	public void onTheHostsLanCommandsGoOverTheLan() throws Exception {
		signIn();
		host.cloudLost = true;
		// With cloud answers cut, arming can only succeed over the LAN; waiting for lanIpaddr
		// first makes sure the host was found there before the tap.
		FakeLan.join(GUID);
		try {
			assertTrue(android.await(() -> FakeLan.ADDRESS.equals(MyAppContext.lanIpaddr)));
			arm(R.id.bt_awayarm, 1);
		} finally {
			FakeLan.leave();
			MyAppContext.lanIpaddr = null;
		}
	}

	@Test
	public void voiceMessageIsUploadedToTheHost() throws Exception {
		signIn();
		View record = android.current().findViewById(R.id.imv_message);
		// Pressing the record view starts a recording into the path held in the view's private
		// fileName field.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the recorder writes no sound here: the run puts a recording where it would have written it
		String path = ReflectionHelpers.getField(record, "fileName");
		// The bytes written here are compared byte for byte with what the host receives at the
		// end.
		byte[] sound = new byte[5000];
		sound[0] = '#';
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(sound);
		}
		// The finger stays down for 1.5 seconds of looper time before it lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		android.settle();
		// Confirming the dialog shown after release sends the recording.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(android.await(() -> "Voice message sent".equals(ShadowToast.getTextOfLatestToast())));
		// The host keeps the upload under the file's base name, the part after the last '/'.
		String name = path.substring(path.lastIndexOf('/') + 1);
		assertArrayEquals(sound, host.files.get(name).toByteArray());
	}

	@Test
	public void callsTheNumberTheHostReported() {
		host.hostNum = "13912345678";
		signIn();
		// the call and settings controls each say what they are, and a finger on the word works them
		touchWord(R.string.call);
		// The newest intent sent to another app must be a call to the number the host reported.
		Intent call = android.otherApps.get(android.otherApps.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		touchWord(R.string.setting);
		assertTrue(android.await(() -> android.current() instanceof SettingActivity));
	}

	/** A finger's down and up, dispatched to the window at the centre of the word's view. */
	private void touchWord(int word) {
		// touchWord: finds the views showing the word, takes the first, and aims at its centre in
		// window coordinates. For example, a view at (100, 40) of size 80 x 30 is touched at (140,
		// 55).
		ArrayList<View> found = new ArrayList<View>();
		View window = android.current().getWindow().getDecorView();
		window.findViewsWithText(found, android.app().getString(word), View.FIND_VIEWS_WITH_TEXT);
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The touch is dispatched to the decor view rather than the found view, so it reaches
		// whichever view handles that point, as a real finger would.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 50 ms after the DOWN at the same point makes a tap rather than a long press or a
		// drag.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		android.settle();
	}
}
