/*
 * Runs DevicesManage against two fake cameras over the P2P transport, one online and one offline.
 * A registered receiver records every status and login broadcast in heard, keyed by action name
 * plus device ID. The test polls that map with android.await after each call. The order is status
 * checks, then login, then a video stream from the logged-in camera.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.melnevik.standin.FakeCamera;
import com.melnevik.standin.Host;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The PPCS path of the app (DevicesManage, P2PNewDev, SettingListener) against a camera over the P2P transport. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {
	private final Host android = new Host();
	/**
	 * The receiver writes to this map while await's lambdas read and remove entries; a concurrent
	 * map keeps those operations consistent.
	 */
	private final Map<String, Object> heard = new ConcurrentHashMap<String, Object>();

	/** The login's answer; sent again if a session the status checks replaced lost it, as the screen would. */
	private String login(DevicesManage dm, String did, String password) {
		// At most three tries, each waiting for an answer; the answer is then removed so that the
		// next login waits for a fresh one.
		for (int i = 0; i < 3 && !heard.containsKey("RET_AUTH" + did); i++) {
			dm.verification(did, "admin", password);
			android.await(() -> heard.containsKey("RET_AUTH" + did));
		}
		return (String) heard.remove("RET_AUTH" + did);
	}

	@Test
	public void statusLoginAndPictures() throws Exception {
		FakeCamera on = new FakeCamera("SZWYZ-0000031-AAAAA", "pw").start(), off = new FakeCamera("SZWYZ-0000032-AAAAA", "pw").start();
		off.setOnline(false);
		on.colorY = 0x33;
		try {
			android.app().registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					// substring(22) drops the "com.welteren.gcd10000." prefix, leaving
					// GET_DEVICES_STATE or RET_AUTH; the value is the int status when present, and
					// otherwise the result string.
					heard.put(i.getAction().substring(22) + i.getStringExtra("DID"),
							i.hasExtra("status") ? (Object) i.getIntExtra("status", 0) : i.getStringExtra("result"));
				}
			}, new IntentFilter("com.welteren.gcd10000.GET_DEVICES_STATE") {{ addAction("com.welteren.gcd10000.RET_AUTH"); }});
			DevicesManage dm = DevicesManage.getInstance();
			dm.checkStatus(off.uid);
			assertTrue(android.await(() -> heard.containsKey("GET_DEVICES_STATE" + off.uid)));
			// The offline camera reports status 2; the online one must reach 1 below.
			assertEquals(2, heard.get("GET_DEVICES_STATE" + off.uid));
			// a busy machine may time the first connect out: the list checks again, as here
			for (int i = 0; i < 5 && !Integer.valueOf(1).equals(heard.get("GET_DEVICES_STATE" + on.uid)); i++) {
				heard.remove("GET_DEVICES_STATE" + on.uid);
				dm.checkStatus(on.uid);
				android.await(() -> heard.containsKey("GET_DEVICES_STATE" + on.uid));
			}
			assertEquals(1, heard.get("GET_DEVICES_STATE" + on.uid));
			assertEquals("pwd", login(dm, on.uid, "bad"));
			assertEquals("ok", login(dm, on.uid, "pw"));
			byte[][] picture = new byte[1][];
			dm.regAVListener(on.uid, 0, new IAVListener() {
				public void updateMoreYUVFrame(String did, int ch, byte[] yuv, int w, int h) {
					// Only a 640x360 frame is kept; a frame of any other size clears the slot, so
					// the await passes only on the expected size.
					picture[0] = w == 640 && h == 360 ? yuv : null;
				}
				public void updateAVInfo(String did, int ch, int t, int r, String s) {}
				public void updateMoreDataAVInfo(String did, int ch, byte[] b, int n, int e, int f, int w, int h) {}
				public void updateMoreDataAVInfoDate(String did, int ch, int t, byte p, int d) {}
				public void updateMoreVFrame(String did, int ch, Bitmap b) {}
			});
			dm.openVideoStream(on.uid, "0", "2");
			assertTrue(android.await(() -> picture[0] != null));
			// colorY was set on the camera, so the first byte of the Y plane must match it.
			assertEquals(0x33, picture[0][0]);
		} finally {
			// Stopped in finally, so the fake cameras do not outlive a failed test.
			on.stop();
			off.stop();
		}
	}
}
