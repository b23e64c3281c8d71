/*
 * Tests the G.711 μ-law and A-law routines of AdpcmCodec on 16-bit little-endian PCM; each routine
 * returns its output length through a one-element int array.
 */
package com.welteren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdpcmCodecTest {

    /**
     * Rebuilds sample i low byte first, and the shift keeps the high byte's sign: bytes 0x18,0xFC
     * give -1024 | 24 = -1000.
     */
    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void ulawRoundTripKeepsEachSampleWithinItsStep() {
        int n = 320;
        byte[] pcm = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            // Samples run from -32000 to 31800 in steps of 200, covering nearly the whole 16-bit
            // range.
            int s = (i - n / 2) * 200;
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        byte[] ulaw = new byte[n];
        byte[] back = new byte[2 * n];
        int[] len = new int[1];
        AdpcmCodec.G711U_AudioEncode(ulaw, len, pcm, pcm.length);
        assertEquals(n, len[0]);
        AdpcmCodec.G711U_AudioDecode(back, len, ulaw, n);
        assertEquals(2 * n, len[0]);
        for (int i = 0; i < n; i++) {
            int s = sample(pcm, i);
            // The allowed error grows with the sample's size because μ-law steps widen at high
            // levels: for s = -32000 it is 2000, and it never drops below 8.
            assertTrue("sample " + s, Math.abs(sample(back, i) - s) <= Math.max(8, Math.abs(s) / 16));
        }
    }

    @Test
    public void codesDecodeToTheStandardLevels() {
        byte[] out = new byte[8];
        int[] len = new int[1];
        // 0xFF and 0x7F both decode to zero, while 0x80 and 0x00 decode to the largest positive
        // and negative levels.
        AdpcmCodec.G711U_AudioDecode(out, len, new byte[] {(byte) 0xFF, (byte) 0x80, 0x00, 0x7F}, 4);
        assertEquals(0, sample(out, 0));
        assertEquals(32124, sample(out, 1));
        assertEquals(-32124, sample(out, 2));
        assertEquals(0, sample(out, 3));
        // The A-law codes have no zero here: the smallest levels are ±8, and the largest are
        // ±32256.
        AdpcmCodec.G711A_AudioDecode(out, len, new byte[] {(byte) 0xD5, 0x55, (byte) 0xAA, 0x2A}, 4);
        assertEquals(8, sample(out, 0));
        assertEquals(-8, sample(out, 1));
        assertEquals(32256, sample(out, 2));
        assertEquals(-32256, sample(out, 3));
    }
}
