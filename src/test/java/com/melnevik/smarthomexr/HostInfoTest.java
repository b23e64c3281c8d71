/*
 * Tests two host status screens: the about dialog, from which a firmware upgrade is started and
 * stopped, and the event history, which loads a page at a time. The about test joins the host to
 * the local network through FakeLan and waits for the app to learn its LAN address before using
 * the menu. It leaves the network at the end. The history test puts 15 events on the host and
 * checks the first page, then the next page after scrolling to the end.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.HistoryRecord;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.standin.FakeLan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Host information and firmware upgrade; the host's event history. */
public class HostInfoTest extends AppTest {

	private void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		android.settle();
	}

	@Test
	public void hostInfoThenUpgradeWithProgressThenStop() throws Exception {
		host.mcu = "2.1.0";
		FakeLan.join(GUID);
		signIn();
		// Waits until the app holds a LAN address before opening the menu.
		assertTrue(android.await(() -> MyAppContext.lanIpaddr != null));
		android.tap(R.id.menu);
		android.tap(R.id.fl_about);
		Dialog about = ShadowDialog.getLatestDialog();
		String info = ((TextView) about.findViewById(R.id.noticedlg_content)).getText().toString();
		// The info text is the failure message, so a mismatch shows the whole dialog content.
		assertTrue(info, info.contains("Mcu:2.1.0") && info.contains("Wifi Signal:80") && info.contains("GSM signal:20"));

		// Two OKs in a row, first the about dialog's and then the next dialog's, start the upgrade
		// on the host.
		tapInDialog(R.id.tv_ok);
		tapInDialog(R.id.tv_ok);
		assertTrue(host.upgrading);
		host.upgradeProgress(40);
		android.settle();
		// Progress the host reports shows as a toast with the percentage.
		assertEquals("Firmware upgrade  : 40%", ShadowToast.getTextOfLatestToast());
		android.tap(R.id.fl_about);
		// With the about dialog open again, its middle button stops the upgrade, and the host's
		// answer shows as an OK toast.
		tapInDialog(R.id.tv_middle);
		assertFalse(host.upgrading);
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		FakeLan.leave();
	}

	@Test
	public void eventHistoryPageByPageNewestFirst() {
		// Fourteen arm changes alternating 1 and 3, then one alarm, make 15 events in all.
		for (int i = 0; i < 14; i++) {
			host.setArm(i % 2 == 0 ? 1 : 3);
		}
		host.raiseAlarm(1, 1, 0, 0, "Panel");
		signIn();
		android.tap(R.id.imv_history);
		HistoryActivity history = (HistoryActivity) android.current();
		// The first page holds 12 records, newest first, so item 0 is the alarm raised last.
		assertTrue(android.await(() -> history.adapter.getCount() == 12));
		assertEquals("Home\r\nSOS", ((HistoryRecord) history.adapter.getItem(0)).record);

		MyListView list = (MyListView) history.findViewById(R.id.lv_history);
		// Scrolls a screen height at a time until the last row is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight()); // the user scrolls to the end of the list
		}
		// Reporting the idle state at the end of the list asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(android.await(() -> history.adapter.getCount() == 15));
		// The count is 12 plus the last 3. Item 14 is the oldest event, the setArm(1) from i = 0,
		// and it shows as an away arm.
		assertEquals("Home\r\nAway arm", ((HistoryRecord) history.adapter.getItem(14)).record);
	}
}
