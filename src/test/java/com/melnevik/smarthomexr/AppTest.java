package com.melnevik.smarthomexr;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnevik.standin.FakeCloud;
import com.melnevik.standin.FakeHost;
import com.melnevik.standin.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job tests start the app as its launcher does, with a fresh cloud holding one account and its host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String USER = "13800000000", PASSWORD = "123456", GUID = "GW0001";
	protected FakeCloud cloud;
	protected FakeHost host;
	protected final Host android = new Host();

	@Before
	public void startStandIns() {
		cloud = FakeCloud.reset();
		cloud.addUser(USER, PASSWORD);
		host = cloud.addHost(GUID, "Home", USER);
	}

	/** The app starts with a saved login, as after an earlier sign-in, and reaches the home page. */
	protected MainActivity signIn() {
		android.app().getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE).edit()
				.putString("username", USER).putString("password", PASSWORD).commit();
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		android.settle();
		return (MainActivity) android.current();
	}
}
