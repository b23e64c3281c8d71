/*
 * Runs the account flows through AppTest's android driver and cloud object. The flows are the
 * first start with permission requests, automatic sign-in from a saved login, log in, register,
 * password reset with an emailed code, and log out by menu or back key. Each test reads the answer
 * the user sees, mostly as a toast or as the current activity. It then checks the cloud side: the
 * users and passwords it holds, its open sessions in cloud.logins, and its reset codes. Sign-in
 * state is also read from MyAppContext and the iwt_login_set preferences.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start and automatic sign-in, log in, register, reset a password, log out. */
public class AccountTest extends AppTest {

	private void startFresh() {
		// Starts from SplashActivity as on a fresh launch; the test passes once the login page is
		// showing.
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
	}

	private String text(int id) {
		return ((TextView) android.current().findViewById(id)).getText().toString();
	}

	/** Taps, then waits for the app's answer as a toast. */
	private String tapForToast(int id) {
		// Clears earlier toasts so the count and the text come only from this tap; if no toast
		// appears, the await simply times out and the latest text is returned as is.
		ShadowToast.reset();
		android.tap(id);
		android.await(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private String logIn(String user, String password) {
		android.type(R.id.login_edit_account, user);
		android.type(R.id.login_edit_password, password);
		return tapForToast(R.id.bt_login);
	}

	@Test
	public void freshStartAsksPermissionsThenShowsLogin() {
		startFresh();
		for (String p : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA}) {
			// Each permission is granted by the time the login page shows, and the assertion
			// message names the permission that failed.
			assertEquals(p, PackageManager.PERMISSION_GRANTED, android.app().checkSelfPermission(p));
		}
		// An empty account field shows that no login was saved on a fresh start.
		assertEquals("", text(R.id.login_edit_account));
	}

	@Test
	public void savedLoginSignsInFetchesTheDeviceListAndOpensThePages() {
		MainActivity main = signIn();
		assertEquals(1, MyAppContext.getInstance().getDevList().size());
		assertEquals("Home", MyAppContext.getInstance().getCurrentNode().getDeviceName());
		// Every page of the home screen must be attached and have its view built after sign-in.
		for (Fragment page : main.fragments) {
			assertTrue(page.getClass().getSimpleName(), page.isAdded() && page.getView() != null);
		}
	}

	@Test
	public void savedLoginWithChangedPasswordShowsLogin() {
		// The cloud's password no longer matches the saved one, so the automatic sign-in opens no
		// session and the login page shows the saved password.
		cloud.users.put(USER, "changed");
		// The preference file and keys that hold the saved login; commit writes them before the
		// app starts.
		android.app().getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE).edit()
				.putString("username", USER).putString("password", PASSWORD).commit();
		startFresh();
		assertTrue(cloud.logins.isEmpty());
		assertEquals(PASSWORD, text(R.id.login_edit_password));
	}

	@Test
	public void logInShowsTheAccountsHosts() {
		// Only hosts bound to this account are listed, in order, after GW0001.
		cloud.addHost("GW0002", "Office", USER);
		cloud.addHost("GW0003", "Elsewhere", "13900000000");
		startFresh();
		logIn(USER, PASSWORD);
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		assertTrue(android.await(() -> MyAppContext.getInstance().getDevList().size() == 2));
		assertEquals("[GW0001, GW0002]", MyAppContext.getInstance().getDeviceList().toString());
	}

	@Test
	public void logInErrorsShowTheAppsMessages() {
		startFresh();
		// The empty password is refused in the app before any request, the wrong one by the cloud,
		// and with the network down the request cannot be made; none of the three leaves the login
		// page or opens a session.
		assertEquals("Please enter id and password", logIn(USER, ""));
		assertEquals("Wrong user name or password", logIn(USER, "wrong"));
		cloud.networkUp = false;
		assertEquals("The network is unreachable", logIn(USER, PASSWORD));
		assertTrue(android.current() instanceof LoginActivity);
		assertTrue(cloud.logins.isEmpty());
	}

	private String register(String id, String mail, String password, String again) {
		android.type(R.id.register_edit_account, id);
		android.type(R.id.register_edit_email, mail);
		android.type(R.id.register_edit_password, password);
		android.type(R.id.register_edit_password1, again);
		return tapForToast(R.id.tv_confirm);
	}

	@Test
	public void registerCreatesTheAccountAndSignsIn() {
		startFresh();
		android.tap(R.id.register_new_button);
		// A successful registration stores the password in the cloud, signs in with the new ID and
		// starts with no hosts.
		assertEquals("Registered", register("13900000000", "me@example.com", "secret1", "secret1"));
		assertEquals("secret1", cloud.users.get("13900000000"));
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
		assertTrue(cloud.logins.containsValue("13900000000"));
		assertTrue(MyAppContext.getInstance().getDevList().isEmpty());
	}

	@Test
	public void registerChecksTheFieldsAndRefusesAnExistingId() {
		startFresh();
		android.tap(R.id.register_new_button);
		// Four characters fall below 6; '-' makes a name invalid; a 5-character password is too
		// short; then a mismatch and a bad mail address. None of these creates the account.
		assertEquals("The user name must have 6 to 16 characters", register("1390", "me@example.com", "secret1", "secret1"));
		assertEquals("Invalid user name", register("1390-0000", "me@example.com", "secret1", "secret1"));
		assertEquals("The password must have 6 to 16 characters", register("13900000000", "me@example.com", "short", "short"));
		assertEquals("The passwords do not match", register("13900000000", "me@example.com", "secret1", "secret2"));
		assertEquals("Wrong mail address", register("13900000000", "me@", "secret1", "secret1"));
		assertFalse(cloud.users.containsKey("13900000000"));
		// An existing ID is refused and its stored password is left as it was.
		assertEquals("This ID already exists", register(USER, "me@example.com", "secret1", "secret1"));
		assertEquals(PASSWORD, cloud.users.get(USER));
		assertTrue(android.current() instanceof NewAccountActivity);
	}

	@Test
	public void resetPasswordWithTheCodeThenLogIn() {
		startFresh();
		android.tap(R.id.forget_passwd_button);
		android.type(R.id.edit_account, "13911111111");
		android.type(R.id.edit_verifycode, "123456");
		android.type(R.id.edit_find_password1, "newpass1");
		// An unknown ID is refused at confirmation.
		assertEquals("This user ID does not exist", tapForToast(R.id.tv_confirm));
		android.type(R.id.edit_account, USER);
		assertEquals("OK", tapForToast(R.id.tv_send_email));
		// The code the cloud sent for this account is typed back from cloud.resetCodes.
		android.type(R.id.edit_verifycode, String.valueOf(cloud.resetCodes.get(USER)));
		assertEquals("OK", tapForToast(R.id.tv_confirm));
		assertEquals("newpass1", cloud.users.get(USER));
		// Returns to the login page to sign in with the new password.
		android.tap(R.id.backtolast);
		logIn(USER, "newpass1");
		assertTrue(android.await(() -> android.current() instanceof MainActivity));
	}

	@Test
	public void logoutShowsLoginWithTheSavedLogin() {
		signIn();
		// The session ID the app holds, used to check that logout ends it in the cloud.
		int session = MyAppContext.getInstance().hLoginId;
		android.tap(R.id.menu);
		android.tap(R.id.fl_logout);
		assertTrue(android.current() instanceof LoginActivity);
		// Logout leaves only the login page on the stack, ends the session, clears the device list
		// and keeps the saved login in the fields.
		assertEquals(1, android.stack.size());
		assertFalse(cloud.logins.containsKey(session));
		assertTrue(MyAppContext.getInstance().getDevList().isEmpty());
		assertEquals(USER, text(R.id.login_edit_account));
		assertEquals(PASSWORD, text(R.id.login_edit_password));
	}

	@Test
	public void backOnTheHomePageLogsOut() {
		MainActivity main = signIn();
		int session = MyAppContext.getInstance().hLoginId;
		// Back on the home page closes every activity and ends the session, while the saved
		// password stays in the preferences.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.settle();
		assertTrue(android.stack.isEmpty());
		assertFalse(cloud.logins.containsKey(session));
		assertEquals(PASSWORD, android.app().getSharedPreferences("iwt_login_set", 0).getString("password", ""));
	}
}
