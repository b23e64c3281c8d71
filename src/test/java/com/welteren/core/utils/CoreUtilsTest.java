/*
 * Checks byte helpers used for device packets: little-endian header fields written and read back,
 * the LAN search request bytes, and the lowercase MD5 hex digest used for camera auth.
 */
package com.welteren.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welteren.gcd10000.core.shake.ShakeData;
import com.welteren.gcd10000.core.utils.Utils;

import org.junit.Test;

public class CoreUtilsTest {

	@Test
	public void headerWrittenLittleEndianReadsBack() {
		byte[] header = new byte[16];
		System.arraycopy(Utils.intToByteArrayLittle(0xFF0001A3), 0, header, 0, 4);
		PublicFunction.setLong(header, 11, 4, 5);
		System.arraycopy(Utils.intToByteArrayLittle(300), 0, header, 12, 4);
		// 0xFF0001A3 is too large for a positive int, so bytes 0 to 3 (the end index is inclusive)
		// read back as the signed value -16776797.
		assertEquals(-16776797, PublicFunction.getLong(header, 0, 3));
		assertEquals(11, PublicFunction.getLong(header, 4, 5));
		assertEquals(300, PublicFunction.getLong(header, 12, 15));
		assertEquals(300, PublicFunction.byteToInt(header, 12));
		// 300 is 0x012C, so it is stored low byte first as 44, 1, 0, 0.
		assertArrayEquals(new byte[] { 44, 1, 0, 0 }, PublicFunction.subByte(header, 12, 4));
	}

	@Test
	public void lanSearchRequestBytes() {
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 2, 0x5B }, ShakeData.getBytes(new ShakeData()));
	}

	@Test
	public void cameraAuthDigestIsLowercaseHexMd5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PwdPolicyUtils.md5("abc"));
	}
}
