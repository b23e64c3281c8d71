package com.melnevik.smart.utils;

import com.welteren.core.AdpcmCodec;

import java.util.Arrays;

/**
 * G.711 mu-law audio of the TUTK camera: one byte per 16-bit sample, coded by AdpcmCodec.
 */
public class G711 {

	/** Decodes len mu-law bytes from in[off] into out as 16-bit little-endian PCM (2 * len bytes). */
	public static void decode(byte[] in, int off, int len, byte[] out) {
		// The slice is copied so the codec gets an array that starts at off. out needs room for 2
		// * len bytes.
		AdpcmCodec.G711U_AudioDecode(out, new int[1], Arrays.copyOfRange(in, off, off + len), len);
	}

	/** Encodes len samples from pcm[off] into the first len bytes of out. */
	public static void encode(short[] pcm, int off, int len, byte[] out) {
		byte[] le = new byte[2 * len];
		for (int i = 0; i < len; i++) {
			// Low byte first, so sample 0x1234 becomes 0x34 then 0x12.
			le[2 * i] = (byte) pcm[off + i];
			le[2 * i + 1] = (byte) (pcm[off + i] >> 8);
		}
		AdpcmCodec.G711U_AudioEncode(out, new int[1], le, le.length);
	}
}
