package com.melnevik.smarthomexr;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;

import com.melnevik.device.NotifyParser;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.messages.IMDataSender;
import com.melnevik.standin.FakeCloud;
import com.melnevik.standin.FakeHost;
import com.melnevik.standin.Host;
import com.melnevik.standin.ShadowClientJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

	/** Tests of a class share the app's statics: close its screens and services so none hears the next test. */
	@After
	public void closeApp() {
		// Walks the back stack from the top down. Only the top screen is still resumed, so only it
		// is paused and stopped; the ones below it are just destroyed.
		for (int i = android.stack.size() - 1; i >= 0; i--) {
			if (i == android.stack.size() - 1) {
				android.stack.get(i).pause().stop();
			}
			android.stack.get(i).destroy();
		}
		// Services are ended after the screens, so no destroyed screen is left bound to a live
		// service.
		android.services.forEach(Service::onDestroy);
		// then its listeners and singletons go (here, not in @Before: the next app registers its own first)
		ShadowClientJNI.reset();
		ReflectionHelpers.setStaticField(NotifyParser.class, "m_notify", null);
		ReflectionHelpers.setStaticField(IMDataSender.class, "mInstance", null);
		ReflectionHelpers.setStaticField(Alarmservice.class, "mInstance", null);
	}

	/** The app starts with a saved login, as after an earlier sign-in, and reaches the home page. */
	protected MainActivity signIn() {
		// commit() writes the login synchronously, so SplashActivity finds it at launch and signs
		// in without the login screen.
		android.app().getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE).edit()
				.putString("username", USER).putString("password", PASSWORD).commit();
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		// Lets the home page finish loading before a test taps on it.
		android.settle();
		return (MainActivity) android.current();
	}
}
