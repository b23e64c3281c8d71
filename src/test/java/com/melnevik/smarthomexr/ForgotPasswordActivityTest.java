package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: resetting a forgotten password with the code the cloud sends, then logging in with it. */
public class ForgotPasswordActivityTest extends AppTest {

	@Test
	public void resetWithTheCodeThenLogIn() {
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
		android.tap(R.id.forget_passwd_button);
		android.type(R.id.edit_account, "13911111111");
		android.type(R.id.edit_verifycode, "123456");
		android.type(R.id.edit_find_password1, "newpass1");
		android.tap(R.id.tv_confirm);
		assertTrue(android.await(() -> "This user ID does not exist".equals(ShadowToast.getTextOfLatestToast())));

		android.type(R.id.edit_account, USER);
		android.tap(R.id.tv_send_email);
		assertTrue(android.await(() -> "OK".equals(ShadowToast.getTextOfLatestToast())));
		android.type(R.id.edit_verifycode, String.valueOf(cloud.resetCodes.get(USER)));
		ShadowToast.reset();
		android.tap(R.id.tv_confirm);
		assertTrue(android.await(() -> "OK".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("newpass1", cloud.users.get(USER));

		android.tap(R.id.backtolast);
		assertTrue(android.current() instanceof LoginActivity);
		android.type(R.id.login_edit_account, USER);
		android.type(R.id.login_edit_password, "newpass1");
		android.tap(R.id.bt_login);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
	}
}
