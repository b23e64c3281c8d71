package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.melnevik.global.MyAppContext;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: the start, its permission requests and the automatic sign-in. A failed sign-in leaves the
 * service retrying in the background, so those tests run last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashActivityTest extends AppTest {

	@Test
	public void autoSignInFetchesTheDeviceListAndOpensThePages() {
		MainActivity main = signIn();
		assertEquals(1, MyAppContext.getInstance().getDevList().size());
		assertEquals("Home", MyAppContext.getInstance().getCurrentNode().getDeviceName());
		for (Fragment page : main.fragments) {
			assertTrue(page.getClass().getSimpleName(), page.isAdded() && page.getView() != null);
		}
	}

	@Test
	public void freshStartAsksPermissionsThenShowsLogin() {
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
		for (String p : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA}) {
			assertEquals(p, PackageManager.PERMISSION_GRANTED, android.app().checkSelfPermission(p));
		}
	}

	@Test
	public void savedLoginWithChangedPasswordShowsLogin() {
		cloud.users.put(USER, "changed");
		android.app().getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE).edit()
				.putString("username", USER).putString("password", PASSWORD).commit();
		android.launch(SplashActivity.class, null);
		assertTrue(android.await(() -> android.current() instanceof LoginActivity));
		assertTrue(cloud.logins.isEmpty());
		assertEquals(PASSWORD, ((android.widget.TextView) android.current().findViewById(R.id.login_edit_password)).getText().toString());
	}
}
