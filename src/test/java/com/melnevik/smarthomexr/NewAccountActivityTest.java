package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnevik.global.MyAppContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: registering from LoginActivity's register button, reached on a fresh start. */
public class NewAccountActivityTest extends AppTest {

	@Before
	public void openRegister() {
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
		android.tap(R.id.register_new_button);
		assertTrue(android.current() instanceof NewAccountActivity);
	}

	private String register(String id, String mail, String password, String again) {
		android.type(R.id.register_edit_account, id);
		android.type(R.id.register_edit_email, mail);
		android.type(R.id.register_edit_password, password);
		android.type(R.id.register_edit_password1, again);
		ShadowToast.reset();
		android.tap(R.id.tv_confirm);
		android.await(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newIdCreatesTheAccountAndSignsIn() {
		assertEquals("Registered", register("13900000000", "me@example.com", "secret1", "secret1"));
		assertEquals("secret1", cloud.users.get("13900000000"));
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		assertTrue(cloud.logins.containsValue("13900000000"));
		assertTrue(MyAppContext.getInstance().getDevList().isEmpty());
	}

	@Test
	public void fieldChecksAndExistingId() {
		assertEquals("The user name must have 6 to 16 characters", register("1390", "me@example.com", "secret1", "secret1"));
		assertEquals("Invalid user name", register("1390-0000", "me@example.com", "secret1", "secret1"));
		assertEquals("The password must have 6 to 16 characters", register("13900000000", "me@example.com", "short", "short"));
		assertEquals("The passwords do not match", register("13900000000", "me@example.com", "secret1", "secret2"));
		assertEquals("Wrong mail address", register("13900000000", "me@", "secret1", "secret1"));
		assertFalse(cloud.users.containsKey("13900000000"));
		assertEquals("This ID already exists", register(USER, "me@example.com", "secret1", "secret1"));
		assertEquals(PASSWORD, cloud.users.get(USER));
		assertTrue(android.current() instanceof NewAccountActivity);
	}
}
