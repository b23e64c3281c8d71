/*
 * Round-trips a password through DesUtils. The stored form must not contain the plain text, and a
 * second, separate instance must decrypt it, so decryption cannot depend on state kept only in the
 * instance that encrypted.
 */
package com.melnevik.smart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class DesUtilsTest {

	@Test
	public void passwordIsStoredEncodedAndReadBack() throws Exception {
		String stored = new DesUtils().encrypt("888888");
		assertFalse(stored.contains("888888"));
		assertEquals("888888", new DesUtils().decrypt(stored));
	}
}
