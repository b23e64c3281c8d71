package com.melnevik.standin;

import android.content.Intent;

import com.melnevik.smarthomexr.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as Android's launcher would under Robolectric (the manifest's
 * Application, then SplashActivity from the MAIN/LAUNCHER intent), with the stand-ins running
 * (cloud server, one alarm host bound to a demo account, one camera), and prints each activity
 * reached with its visible texts. Not a test: run it with
 * mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		FakeCloud cloud = FakeCloud.reset();
		cloud.addUser("13800000000", "123456");
		cloud.addHost("GW0001", "Home", "13800000000");
		FakeCamera camera = new FakeCamera("SZWYZ-0000001-AAAAA", "888888").start();
		Host host = new Host();
		host.verbose = true;
		try {
			host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(host.app(), SplashActivity.class));
			for (int i = 0; i < 5; i++) {
				host.settle();
			}
			System.out.println("== now on " + host.current().getClass().getSimpleName());
		} finally {
			camera.stop();
		}
	}
}
