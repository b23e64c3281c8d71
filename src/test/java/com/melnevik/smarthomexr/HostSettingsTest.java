/*
 * Tests the host settings screens end to end. Each test opens a screen, checks the values read
 * from the host, changes them through the widgets a user would use (wheels, check boxes, edit
 * fields and dialogs), and saves. It then asserts on the host's stored values and reopens the
 * screen to see them read back. The navigation helpers hostConfig, open, receipt and reopen each
 * assert which activity is showing, so a wrong screen fails at once. turn and pick move wheels
 * with touch events rather than by setting items, so the wheel's own drag handling is exercised.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnevik.smart.data.HostInfo;
import com.melnevik.smart.sql.HostDatabase;
import com.melnevik.smart.wheel.widgets.WheelView;
import com.melnevik.standin.FakeContacts;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's settings screens read the host, change values, save, and read them back. */
public class HostSettingsTest extends AppTest {

	/** Signs in (unless on the home page) and opens the host settings from the home page's settings button. */
	private void hostConfig() {
		// After backtolast the home page is showing again, so a second hostConfig skips signing
		// in.
		if (!(android.current() instanceof MainActivity)) {
			signIn();
		}
		android.tap(R.id.imv_setting);
		assertTrue(android.current() instanceof HostConfigActivity);
	}

	/** Taps a row of the screen showing; the screen it opens reads the host. */
	private void open(int row, Class<? extends Activity> screen) {
		android.tap(row);
		// Compares the exact class, so a subclass would fail.
		assertEquals(screen, android.current().getClass());
	}

	/** Opens a screen of the alarm receipt menu from the host settings. */
	private void receipt(int row, Class<? extends Activity> screen) {
		hostConfig();
		open(R.id.ll_alarm_receipt, AlarmReceiptChooseActivity.class);
		open(row, screen);
	}

	/** Goes back from the screen showing and opens it again: a fresh read. */
	private void reopen(int row, Class<? extends Activity> screen) {
		android.tap(R.id.backtolast);
		open(row, screen);
	}

	private String text(int id) {
		return ((TextView) android.current().findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CompoundButton) android.current().findViewById(id)).isChecked();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private String string(int id) {
		return android.app().getString(id);
	}

	/** Drags the wheel with a finger until it shows the item, then lets go. */
	private void turn(WheelView wheel, int index) {
		// One gesture: every event shares the down time, and the event time t grows with each
		// move.
		long down = SystemClock.uptimeMillis(), t = down;
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		for (int i = 0; i < 10000 && wheel.getCurrentItem() != index; i++) {
			// The finger goes up 3 pixels to reach a higher item and down 3 to reach a lower one,
			// each move 20 ms apart. It stops at the item or after 10000 moves.
			y += index > wheel.getCurrentItem() ? -3 : 3;
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 20, MotionEvent.ACTION_MOVE, 0, y, 0));
		}
		// A last move a second later at the same y makes the drag end at rest before the finger
		// lifts; the assertion below checks that the wheel stayed on the item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 1000, MotionEvent.ACTION_MOVE, 0, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, 0, y, 0));
		android.settle();
		assertEquals(index, wheel.getCurrentItem());
	}

	private WheelView wheel(int id) {
		return (WheelView) android.current().findViewById(id);
	}

	/** Taps a row that opens a wheel dialog, turns its wheels to the items and taps its OK. */
	private void pick(int row, int... items) {
		android.tap(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// One item means the single-wheel dialog; two items mean the two-wheel dialog, turned in
		// order.
		int[] wheels = items.length == 1 ? new int[] {R.id.numberPicker} : new int[] {R.id.numberPicker1, R.id.numberPicker2};
		for (int i = 0; i < items.length; i++) {
			turn((WheelView) dialog.findViewById(wheels[i]), items[i]);
		}
		dialog.findViewById(R.id.bt_ok).performClick();
		android.settle();
	}

	@Test
	public void delaysSirenRingAndTimeZone() {
		hostConfig();
		assertEquals("30s", text(R.id.tv_armdelay));
		assertEquals("1min", text(R.id.tv_alarmtime));
		assertEquals("UTC+08:00", text(R.id.tv_timezone));
		pick(R.id.ll_armdelay, 45);
		// Field 1 holds the arm delay in seconds.
		assertEquals(45, host.config[1]);
		pick(R.id.ll_alarmdelay, 10);
		pick(R.id.ll_alarmtime, 3);
		pick(R.id.ll_ringtime, 20);
		pick(R.id.ll_timezone, 17, 2); // -12 + 17 = UTC+5, 2 * 15 = 30 minutes
		android.tap(R.id.save);
		assertEquals(string(R.string.ok), toast());
		// Fields 0, 1, 2 and 6 are the alarm time in seconds (3 min = 180), the arm delay 45, the
		// alarm delay 10 and the ring time 20. Field 9 is the time zone in minutes: 5 × 60 + 30 =
		// 330.
		assertEquals("[180, 45, 10, 10, 2, 2, 20, 1, 2, 330, 2]", Arrays.toString(host.config));

		android.tap(R.id.backtolast);
		hostConfig();
		assertEquals("45s", text(R.id.tv_armdelay));
		assertEquals("10s", text(R.id.tv_alarmdelay));
		assertEquals("3min", text(R.id.tv_alarmtime));
		assertEquals("20s", text(R.id.tv_ringtime));
		assertEquals("UTC+05:30", text(R.id.tv_timezone));
	}

	@Test
	public void voiceLanguage() {
		hostConfig();
		assertEquals(string(R.string.english_female), text(R.id.tv_voice));
		// Wheel item 4 is stored as field 7 = 5; the English default is 1, so the stored value is
		// the item plus one.
		pick(R.id.ll_voice, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // confirm the change
		android.settle();
		assertEquals(string(R.string.please_note_host_prompt), toast());
		assertEquals(5, host.config[7]);
		android.tap(R.id.backtolast);
		hostConfig();
		assertEquals(string(R.string.german_female), text(R.id.tv_voice));
	}

	@Test
	public void volumes() {
		hostConfig();
		open(R.id.ll_volume, EditVolumActivity.class);
		// The alarm volume wheel starts on item 2, read from the host.
		assertEquals(2, wheel(R.id.alarmVolunmPicker).getCurrentItem());
		turn(wheel(R.id.voicePromptVolumPicker), 0);
		turn(wheel(R.id.voiceMessageVolumPicker), 1);
		turn(wheel(R.id.speechVolunmPicker), 1);
		android.tap(R.id.save);
		assertTrue(android.current() instanceof HostConfigActivity);
		assertEquals(string(R.string.ok), toast());
		// Only the volume fields change; the rest keep the host's values, for example the time
		// zone of 480 minutes (UTC+08:00).
		assertEquals("[60, 30, 30, 10, 2, 1, 3, 1, 0, 480, 1]", Arrays.toString(host.config));
		android.tap(R.id.backtolast);
		hostConfig();
		open(R.id.ll_volume, EditVolumActivity.class);
		assertEquals(0, wheel(R.id.voicePromptVolumPicker).getCurrentItem());
		assertEquals(1, wheel(R.id.voiceMessageVolumPicker).getCurrentItem());
		assertEquals(1, wheel(R.id.speechVolunmPicker).getCurrentItem());
	}

	/** The rows of the auto arm list, top to bottom. */
	private List<View> timerRows() {
		// Only children with the rl_autoarm id count as timer rows.
		ViewGroup list = (ViewGroup) android.current().findViewById(R.id.lv_autoarm);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getId() == R.id.rl_autoarm) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private String timerRow(int i) {
		View row = timerRows().get(i);
		return ((TextView) row.findViewById(R.id.tv_time1)).getText() + "-" + ((TextView) row.findViewById(R.id.tv_time2)).getText()
				+ (((CompoundButton) row.findViewById(R.id.cb_autoarm)).isChecked() ? " on" : " off");
	}

	@Test
	public void autoArmSchedule() throws Exception {
		// Three timers of five numbers: a flag field, then start hour, start minute, end hour and
		// end minute.
		host.autoArm = new JSONArray("[[190,7,0,22,30],[0,0,0,0,0],[0,0,0,0,0]]");
		hostConfig();
		open(R.id.ll_autoarm, SubAutoArmSettingActivity.class);
		assertEquals(3, timerRows().size());
		assertEquals("07:00-22:30 on", timerRow(0));
		timerRows().get(0).findViewById(R.id.cb_autoarm).performClick(); // off: sent at once
		android.settle();
		// 190 becomes 62, which is 190 − 128: switching off clears the 128 bit and keeps the
		// times.
		assertEquals("[62,7,0,22,30]", host.autoArm.getString(0));

		// Tapping the row itself, not its box, opens the editor for timer 1.
		timerRows().get(1).performClick();
		android.settle();
		assertEquals(AutoArmSubActivity.class, android.current().getClass());
		turn(wheel(R.id.hourPicker), 8);
		turn(wheel(R.id.minutePicker), 30);
		// Turning armPicker to 1 makes the hour and minute wheels set the end time, so the 18 that
		// follows is the end hour.
		turn(wheel(R.id.armPicker), 1); // the disarm time
		turn(wheel(R.id.hourPicker), 18);
		android.tap(R.id.ll_datepicker);
		Dialog week = ShadowDialog.getLatestDialog();
		week.findViewById(R.id.zone_validity_work).performClick();
		// the work-day and weekend boxes follow the days ticked one by one
		CompoundButton workDays = week.findViewById(R.id.zone_validity_work), weekend = week.findViewById(R.id.zone_validity_weekend);
		week.findViewById(R.id.zone_validity_week_5).performClick(); // Friday off
		assertFalse(workDays.isChecked());
		week.findViewById(R.id.zone_validity_week_5).performClick();
		assertTrue(workDays.isChecked());
		week.findViewById(R.id.zone_validity_week_7).performClick(); // Sunday, then Saturday
		week.findViewById(R.id.zone_validity_week_6).performClick();
		assertTrue(weekend.isChecked());
		weekend.performClick(); // and the weekend off again
		week.findViewById(R.id.tv_ok).performClick();
		android.tap(R.id.save);
		assertEquals(SubAutoArmSettingActivity.class, android.current().getClass());
		// With the weekend off again the saved flag is 62, the same value the first timer had once
		// switched off. The times are 08:30 to 18:00.
		assertEquals("[62,8,30,18,0]", host.autoArm.getString(1));
		// Ticking the box switches the timer on; the host's answer shows as the OK toast.
		timerRows().get(1).findViewById(R.id.cb_autoarm).performClick(); // on
		android.settle();
		assertEquals(string(R.string.ok), toast());

		reopen(R.id.ll_autoarm, SubAutoArmSettingActivity.class);
		assertEquals("07:00-22:30 off", timerRow(0));
		assertEquals("08:30-18:00 on", timerRow(1));
		assertEquals("00:00-00:00 off", timerRow(2));
	}

	@Test
	public void smsNotices() {
		// The flag 5 is read as power fail plus arm/disarm. Tapping the low-voltage box adds 8 (5
		// + 8 = 13). Clearing power fail removes 1 and SMS push adds 512 (13 − 1 + 512 = 524).
		host.smsFlag = 5;
		hostConfig();
		open(R.id.ll_smsarm, SubSmsSettingActivity.class);
		assertTrue(checked(R.id.cb_sms_pwrfail) && checked(R.id.cb_sms_armdisarm) && !checked(R.id.cb_sms_pwrrecover));
		android.tap(R.id.cb_sms_hostlowvolt);
		assertEquals(13, host.smsFlag);
		android.tap(R.id.cb_sms_pwrfail);
		android.tap(R.id.cb_sms_smspush);
		assertEquals(524, host.smsFlag);
		reopen(R.id.ll_smsarm, SubSmsSettingActivity.class);
		assertTrue(!checked(R.id.cb_sms_pwrfail) && checked(R.id.cb_sms_armdisarm) && checked(R.id.cb_sms_hostlowvolt)
				&& checked(R.id.cb_sms_smspush) && !checked(R.id.cb_sms_dooropen));
		// two boxes ticked before the host answers the first: both reach it
		android.current().findViewById(R.id.cb_sms_dooropen).performClick();
		android.tap(R.id.cb_sms_doorclose);
		// Both door bits, 128 and 256, join the earlier 524, so neither tick was lost.
		assertEquals(524 | 128 | 256, host.smsFlag);

		// the sub-screens open only while the host is online
		android.tap(R.id.backtolast);
		cloud.setOnline(GUID, false);
		android.settle();
		// Offline, the row shows a toast and the settings screen stays.
		android.tap(R.id.ll_smsarm);
		assertEquals(string(R.string.offline), toast());
		assertEquals(HostConfigActivity.class, android.current().getClass());
	}

	@Test
	public void passwordAndPhoneNumbers() {
		// add returns the contact's Uri, with two numbers for this contact.
		FakeContacts contacts = FakeContacts.install();
		android.net.Uri bob = contacts.add("5550100", "5550199");
		receipt(R.id.ll_alarm_phone_sms_setting, SubPhoneSettingActivity.class);
		assertEquals("1234", text(R.id.ed_hostpass));
		assertEquals("80001", text(R.id.ed_hostnum));
		// Reading the screen also stores the host's password in the local host record.
		assertEquals("1234", new HostDatabase().getHostRecord(android.app(), GUID).getPassword());

		android.type(R.id.ed_hostpass, "4321");
		android.type(R.id.ed_phone1, "13900000001");
		android.tap(R.id.imv_bt_addphonenum2); // asks for the contacts, then opens the picker; Bob is chosen
		// The last intent sent to another app is the contact picker.
		Intent picker = android.otherApps.get(android.otherApps.size() - 1);
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		// Hands the picked contact back to the screen as the picker's result.
		shadowOf(android.current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(bob));
		// Item 1 is the second of the two numbers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Bob has two numbers
		assertEquals("5550199", text(R.id.ed_phone2));
		android.tap(R.id.save);
		assertEquals(AlarmReceiptChooseActivity.class, android.current().getClass());
		// The phone list holds the password, the host number and then eight phone slots; only the
		// two filled slots have text.
		assertEquals("[4321, 80001, 13900000001, 5550199, , , , , , ]", Arrays.toString(host.phones));
		HostInfo local = new HostDatabase().getHostRecord(android.app(), GUID);
		// Saving also updates the local host record with the new password and number.
		assertEquals("4321 80001", local.getPassword() + " " + local.getNumber());

		open(R.id.ll_alarm_phone_sms_setting, SubPhoneSettingActivity.class);
		assertEquals("4321", text(R.id.ed_hostpass));
		assertEquals("13900000001", text(R.id.ed_phone1));
		assertEquals("5550199", text(R.id.ed_phone2));
	}

	@Test
	public void siaAndContactIdReporting() throws Exception {
		receipt(R.id.ll_sia_center_setting, SIASettingActivity.class);
		assertEquals("127.0.0.1", text(R.id.ed_sia_csr));
		assertEquals("7000", text(R.id.ed_sia_port));
		android.tap(R.id.cb_enable_sia);
		// 300 is out of range for an address part, so the save is refused.
		android.type(R.id.ed_sia_csr, "192.168.1.300");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.invalid_ipaddr), toast());
		android.type(R.id.ed_sia_csr, "192.168.1.30");
		android.type(R.id.ed_sia_port, "");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.invalid_port), toast());
		// The refused save sent nothing: field 7, which the enable box sets, is still 0.
		assertEquals(0, host.sia.getInt(7));
		android.type(R.id.ed_sia_port, "7001");
		android.type(R.id.ed_sia_account, "1234");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.ok), toast());
		// Fields 3 to 5 and 8 keep the host's values; field 7 is now 1 from the ticked box.
		assertEquals("[\"192.168.1.30\",7001,\"1234\",\"R1\",\"L0\",\"\",0,1,\"FFFFFFFF\"]", host.sia.toString());
		reopen(R.id.ll_sia_center_setting, SIASettingActivity.class);
		assertEquals("192.168.1.30", text(R.id.ed_sia_csr));
		assertEquals("7001", text(R.id.ed_sia_port));
		assertTrue(checked(R.id.cb_enable_sia));

		// Goes back to the receipt menu and opens the contact ID screen.
		reopen(R.id.ll_cid_center_setting, CIDSettingActivity.class);
		android.type(R.id.ed_cid_phone1, "5550111");
		android.type(R.id.ed_account, "4321");
		android.tap(R.id.cb_enable_cid);
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.ok), toast());
		// The empty second phone is saved as an empty string, and the ticked box sets field 3 to
		// 1.
		assertEquals("[\"5550111\",\"\",\"4321\",1,\"FFFF\"]", host.cid.toString());
		reopen(R.id.ll_cid_center_setting, CIDSettingActivity.class);
		assertEquals("5550111", text(R.id.ed_cid_phone1));
		assertEquals("4321", text(R.id.ed_account));
		assertTrue(checked(R.id.cb_enable_cid));
	}

	@Test
	public void mailReports() {
		receipt(R.id.ll_mail_setting, MailSettingActivity.class);
		assertEquals("smtp.example", text(R.id.ed_smtp_server));
		android.tap(R.id.cb_enable_mail);
		// The port has a letter in it, so the save is refused.
		android.type(R.id.ed_smtp_port, "25a");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.invalid_port), toast());
		android.type(R.id.ed_smtp_server, "smtp.mail.example");
		android.type(R.id.ed_smtp_port, "465");
		android.type(R.id.ed_mail_sender_id, "alarm@mail.example");
		android.type(R.id.ed_mail_sender_password, "secret");
		android.type(R.id.ed_mail_receiver, "me@mail.example");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.ok), toast());
		// The enable flag comes first, then server, port, sender, password and receiver.
		assertEquals("[1,\"smtp.mail.example\",465,\"alarm@mail.example\",\"secret\",\"me@mail.example\"]", host.mail.toString());
		reopen(R.id.ll_mail_setting, MailSettingActivity.class);
		assertTrue(checked(R.id.cb_enable_mail));
		assertEquals("465", text(R.id.ed_smtp_port));
		assertEquals("me@mail.example", text(R.id.ed_mail_receiver));
	}

	@Test
	public void customReportServer() {
		receipt(R.id.ll_custom_address_setting, CustomeServerActivity.class);
		android.tap(R.id.cb_enable_report);
		android.type(R.id.ed_server, "report.example");
		// An empty port is refused just as one with a letter is.
		android.type(R.id.ed_port, "");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.invalid_port), toast());
		android.type(R.id.ed_port, "9000");
		android.tap(R.id.tv_save);
		assertEquals(string(R.string.ok), toast());
		// The enable flag, server and port are stored in that order.
		assertEquals("[1,\"report.example\",9000]", host.server.toString());
		reopen(R.id.ll_custom_address_setting, CustomeServerActivity.class);
		assertTrue(checked(R.id.cb_enable_report));
		assertEquals("report.example", text(R.id.ed_server));
		assertEquals("9000", text(R.id.ed_port));
	}
}
