package com.melnevik.smarthomexr;

import static org.junit.Assert.assertTrue;


import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.standin.FakeCamera;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/** Camera job tests: cameras started per test and stopped after it; the signed-in app's services end with the test. */
public abstract class CameraTest extends AppTest {
	/**
	 * Cameras started by this test. They are stopped after it even when the test fails.
	 */
	private final List<FakeCamera> cameras = new ArrayList<FakeCamera>();

	@After
	public void stopCameras() {
		for (FakeCamera c : cameras)
			c.stop();
	}

	protected FakeCamera camera(String uid, String pw) throws Exception {
		// Registered as soon as it starts, so stopCameras stops it whatever happens later.
		FakeCamera c = new FakeCamera(uid, pw).start();
		cameras.add(c);
		return c;
	}

	/** Signs in with these cameras saved, and opens the camera list from the home page. */
	protected void openList(CameraAccount... saved) {
		MainActivity main = signIn();
		// Saved after sign-in and before the list opens, so the list loads these cameras.
		for (CameraAccount a : saved)
			new SqlCameraAccouts(main).insertCamera(a);
		android.tap(R.id.imv_camera);
		assertTrue(android.current() instanceof CameraListActivity);
	}
}
