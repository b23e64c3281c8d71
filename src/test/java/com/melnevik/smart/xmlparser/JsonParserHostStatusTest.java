/*
 * Checks JsonParserHostStatus on both directions of the host status exchange. On the way in it
 * reads the arm mode and host details from a status reply. On the way out it builds an arm
 * request. A reply missing one of its detail fields must be rejected with a JSONException.
 */
package com.melnevik.smart.xmlparser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class JsonParserHostStatusTest {

	@Test
	public void statusReplyGivesModeAndHostDetails() throws Exception {
		JsonParserHostStatus parser = new JsonParserHostStatus();
		// The reply is [code, [mode, host number, third item, MCU version, Wi-Fi version]]. The
		// return value is the mode, 2 here, and the details are kept in the parser for the getters
		// below.
		int status = parser.getHostStatus("[100,[2,\"H0001\",\"XR-200\",\"1.0.3\",\"2.1.0\"]]");
		assertEquals(2, status);
		assertEquals("H0001", parser.getHostNumber());
		assertEquals("1.0.3", parser.getMcuVersion());
		assertEquals("2.1.0", parser.getWifiVersion());
	}

	@Test(expected = org.json.JSONException.class)
	public void statusReplyMissingAFieldIsRejected() throws Exception {
		// With four details instead of five, reading fails with a JSONException rather than giving
		// partial results.
		new JsonParserHostStatus().getHostStatus("[100,[2,\"H0001\",\"XR-200\",\"1.0.3\"]]");
	}

	@Test
	public void armRequestCarriesTheMode() {
		// A request is [code, [mode]]: code 101 with mode 3.
		assertEquals("[101,[3]]", JsonParserHostStatus.buildHostStatusXml(101, 3));
	}
}
