/*
 * Plain JVM checks with no Android runtime. They cover a G.711 encode/decode round trip that must
 * give little-endian 16-bit PCM, FormatTransfer's byte-order helpers, and DateUtil's text for a
 * zone offset in minutes.
 */
package com.melnevik.smart.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodecTest {

	@Test
	public void g711RoundTripKeepsSignAndLevelAsLittleEndianPcm() {
		short[] pcm = { 0, 1000, -1000, 32767, -32768, 12345 };
		byte[] coded = new byte[pcm.length];
		byte[] out = new byte[2 * pcm.length];
		G711.encode(pcm, 0, pcm.length, coded);
		G711.decode(coded, 0, coded.length, out);
		for (int i = 0; i < pcm.length; i++) {
			// Rebuilds each sample from two bytes, low byte first. The low byte is masked to
			// unsigned, and the high byte is shifted left by 8 with its sign kept, then narrowed
			// to short.
			int back = (short) ((out[2 * i] & 0xff) | (out[2 * i + 1] << 8));
			// The allowed error grows with the level, as G.711 is coarser for loud samples. For
			// 12345 it is 12345 / 16 + 140 = 771 + 140 = 911, and for 0 it is 140.
			assertTrue(pcm[i] + " -> " + back, Math.abs(back - pcm[i]) <= Math.abs(pcm[i]) / 16 + 140);
			assertTrue(Math.signum(back) == Math.signum(pcm[i]));
		}
	}

	@Test
	public void tutkValuesAreLittleEndianOnTheWire() {
		// 8.0f has the bits 0x41000000, and toLH writes them low byte first, giving 0, 0, 0, 0x41.
		assertArrayEquals(new byte[] { 0, 0, 0, 0x41 }, FormatTransfer.toLH(8.0f));
		assertEquals(0x78563412, FormatTransfer.reverseInt(0x12345678));
		// 2024 is 0x07E8, and swapping its two bytes gives 0xE807.
		assertEquals((short) 0xE807, FormatTransfer.reverseShort((short) 2024));
		assertEquals(Float.floatToIntBits(8.0f), Integer.reverseBytes(Float.floatToIntBits(FormatTransfer.reverseFloat(8.0f))));
	}

	@Test
	public void timeZoneTextCarriesSignHoursAndMinutes() {
		// The offset is in minutes: 480 gives +08:00, -330 gives -05:30, and 0 gets a plus sign.
		assertEquals("UTC+08:00", DateUtil.getTimeZoneStr(480));
		assertEquals("UTC-05:30", DateUtil.getTimeZoneStr(-330));
		assertEquals("UTC+00:00", DateUtil.getTimeZoneStr(0));
	}
}
