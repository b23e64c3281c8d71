package com.melnevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.AppTest;
import com.melnevik.standin.FakeLan;

import org.junit.Test;

/** Job 6: the service keeps the app signed in, its device list and host status fresh, and finds the host on the LAN. */
public class AlarmserviceTest extends AppTest {

	@Test
	public void signsInAgainAfterADisconnectAndProbesTheLan() throws Exception {
		signIn();
		cloud.addHost("GW0002", "Office", USER);
		host.arm = 1;
		host.hostNum = "80002";
		cloud.disconnect();
		assertTrue(android.await(() -> MyAppContext.getInstance().getDevList().size() == 2));
		assertTrue(cloud.logins.containsKey(MyAppContext.getInstance().hLoginId));
		assertTrue(android.await(() -> MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetHostStatusSuc()));
		assertEquals(1, MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostStatus());
		assertEquals("80002", MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostNum());

		FakeLan.join(GUID);
		try {
			assertTrue(android.await(() -> "127.0.0.1".equals(MyAppContext.lanIpaddr)));
		} finally {
			FakeLan.leave();
		}
	}
}
