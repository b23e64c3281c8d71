package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnevik.global.MyAppContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in from LoginActivity, reached on a fresh start. */
public class LoginActivityTest extends AppTest {

	@Before
	public void startFresh() {
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
	}

	private void logIn(String user, String password) {
		android.type(R.id.login_edit_account, user);
		android.type(R.id.login_edit_password, password);
		android.tap(R.id.bt_login);
	}

	@Test
	public void rightPasswordShowsTheAccountsHosts() {
		cloud.addHost("GW0002", "Office", USER);
		cloud.addHost("GW0003", "Elsewhere", "13900000000");
		logIn(USER, PASSWORD);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		assertTrue(android.await(() -> MyAppContext.getInstance().getDevList().size() == 2));
		assertEquals("[GW0001, GW0002]", MyAppContext.getInstance().getDeviceList().toString());
	}

	@Test
	public void errorsShowTheAppsMessages() {
		logIn(USER, "");
		assertEquals("Please enter id and password", ShadowToast.getTextOfLatestToast());
		logIn(USER, "wrong");
		assertTrue(android.await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast())));
		cloud.networkUp = false;
		logIn(USER, PASSWORD);
		assertTrue(android.await(() -> "The network is unreachable".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(android.current() instanceof LoginActivity);
		assertTrue(cloud.logins.isEmpty());
	}
}
