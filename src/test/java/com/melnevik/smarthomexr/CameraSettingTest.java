/*
 * Walks through a camera's settings screens against a FakeCamera. The tests set its state fields
 * (record schedule bytes, time zone, time, admin and guest passwords) beforehand and read them
 * back after taps. Each test opens the list with saved accounts and taps a row's setting control.
 * The last test checks that a guest password or a wrong password keeps the settings closed.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.wheel.widgets.WheelView;
import com.melnevik.standin.FakeCamera;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The camera's settings over TUTK (record schedule, time zone, passwords), and who may open them. */
public class CameraSettingTest extends CameraTest {

	/**
	 * Row numbers count data rows only, so the header views are skipped.
	 */
	private void tapRow(int id, int row) {
		ListView list = (ListView) android.current().findViewById(R.id.camera_mylistview);
		list.getChildAt(list.getHeaderViewsCount() + row).findViewById(id).performClick();
		android.settle();
	}

	private boolean toasted(int res) {
		return android.await(() -> android.app().getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void openSettings(FakeCamera c, String pw) {
		openList(new CameraAccount(2, "Door", c.uid, pw, "", 2));
		tapRow(R.id.tv_setting, 0);
		assertTrue(android.await(() -> android.current() instanceof CameraSettingActivity));
	}

	@Test
	public void recordScheduleAndTimeZone() throws Exception {
		FakeCamera c = camera("SZWYZ-0000021-AAAAA", "pw");
		c.recordSchedule[20] = 1; // Monday's first slot: open, 08:00 -- 18:00
		// The buffer wraps the camera's own array, so the puts change it in place. They write
		// little-endian seconds: 8*3600 = 28800 at offset 24 and 18*3600 = 64800 at offset 28. The
		// buffer is kept so the start time can be read back later.
		ByteBuffer schedule = ByteBuffer.wrap(c.recordSchedule).order(ByteOrder.LITTLE_ENDIAN).putInt(24, 8 * 3600).putInt(28, 18 * 3600);
		openSettings(c, "pw");
		android.tap(R.id.ll_recordsetting);
		assertTrue(android.await(() -> android.screen().contains("Mon\n  08:00 -- 18:00")));
		shadowOf((ListView) android.current().findViewById(R.id.lv_weekpick)).performItemClick(1);
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.cb_enable_seg1).performClick();
		picker.findViewById(R.id.tv_ok).performClick();
		android.current().findViewById(R.id.select_autorecover).findViewById(R.id.rb_select2).performClick();
		android.tap(R.id.bt_apply);
		// Applying rewrites the camera's schedule: byte 20 is cleared and byte 4 is set.
		assertTrue(android.await(() -> c.recordSchedule[20] == 0 && c.recordSchedule[4] == 1));
		// The start time at offset 24 still reads 28800.
		assertEquals(8 * 3600, schedule.getInt(24));

		android.tap(R.id.backtolast);
		android.tap(R.id.ll_timesetting);
		((WheelView) android.current().findViewById(R.id.w_urban)).setCurrentItem(12 * 4 + 8 * 4); // +08:00
		android.tap(R.id.bt_set_timezone);
		// The wheel index 12*4 + 8*4 = 80 must reach the camera as zone 8.
		assertTrue(android.await(() -> c.timeZone == 8f));
		// the set-time control says what it does
		assertEquals(android.app().getString(R.string.timesetting), ((Button) android.current().findViewById(R.id.setting_time)).getText().toString());
		android.tap(R.id.setting_time);
		// Setting the time sends the phone's clock, so the camera's time starts with today's date.
		assertTrue(android.await(() -> c.time != null && c.time.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
		assertTrue(toasted(R.string.ok));
	}

	@Test
	public void changePasswordsThenOldOneFails() throws Exception {
		FakeCamera c = camera("SZWYZ-0000022-AAAAA", "oldpass1");
		openSettings(c, "oldpass1");
		android.tap(R.id.ll_securitysetting);
		android.tap(R.id.ll_adminpass);
		android.type(R.id.ed_adminoldpass, "nottheone");
		android.type(R.id.ed_adminnewpass1, "newpass12");
		android.type(R.id.ed_adminnewpass2, "newpass12");
		android.tap(R.id.save);
		// With the wrong old password the admin password is refused.
		assertTrue(toasted(R.string.passworderr));
		// Only the old field is retyped; the two new fields keep their text.
		android.type(R.id.ed_adminoldpass, "oldpass1");
		android.tap(R.id.save);
		assertTrue(toasted(R.string.done));
		assertEquals("newpass12", c.adminPassword);
		// After success the screen returns to the settings.
		assertTrue(android.current() instanceof CameraSettingActivity);
		android.tap(R.id.ll_guestpass);
		android.type(R.id.ed_guestpass, "guest123");
		android.tap(R.id.save);
		assertTrue(android.await(() -> "guest123".equals(c.guestPassword)));
		// the app still holds the old password: the live view is refused
		android.tap(R.id.backtolast);
		android.tap(R.id.backtolast);
		// Going back twice returns to the list; tapping the picture still sends the old saved
		// password.
		tapRow(R.id.imv_screenshot, 0);
		assertTrue(toasted(R.string.passworderr));
	}

	@Test
	public void guestOrWrongPasswordCannotOpenSettings() throws Exception {
		FakeCamera guest = camera("SZWYZ-0000023-AAAAA", "adminpw"), other = camera("SZWYZ-0000024-AAAAA", "adminpw");
		guest.guestPassword = "guestpw";
		openList(new CameraAccount(2, "Guest", guest.uid, "guestpw", "", 2), new CameraAccount(2, "Wrong", other.uid, "wrong", "", 2));
		tapRow(R.id.tv_setting, 0);
		// The guest password reaches the camera but not its settings.
		assertTrue(toasted(R.string.unauthorizated));
		// The toast is cleared so the final check sees only toasts raised after this point.
		ShadowToast.reset();
		tapRow(R.id.tv_setting, 1);
		Dialog progress = ShadowDialog.getLatestDialog();
		// With the wrong password the progress dialog closes, the list stays, and no toast
		// appears.
		assertTrue(android.await(() -> !progress.isShowing()));
		android.settle();
		assertTrue(android.current() instanceof CameraListActivity);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
