package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;

import org.junit.Test;

/** Job 5: logging out from the settings, and leaving the home page with Back. */
public class SettingActivityTest extends AppTest {

	@Test
	public void logoutShowsLoginWithTheSavedLogin() {
		signIn();
		int session = MyAppContext.getInstance().hLoginId;
		android.tap(R.id.menu);
		assertTrue(android.current() instanceof SettingActivity);
		android.tap(R.id.fl_logout);
		assertTrue(android.current() instanceof LoginActivity);
		assertEquals(1, android.stack.size());
		assertFalse(cloud.logins.containsKey(session));
		assertTrue(MyAppContext.getInstance().getDevList().isEmpty());
		assertEquals(USER, ((TextView) android.current().findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals(PASSWORD, ((TextView) android.current().findViewById(R.id.login_edit_password)).getText().toString());
	}

	@Test
	public void backOnTheHomePageLogsOut() {
		MainActivity main = signIn();
		int session = MyAppContext.getInstance().hLoginId;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.settle();
		assertTrue(android.stack.isEmpty());
		assertFalse(cloud.logins.containsKey(session));
		assertEquals(PASSWORD, android.app().getSharedPreferences("iwt_login_set", 0).getString("password", ""));
	}
}
