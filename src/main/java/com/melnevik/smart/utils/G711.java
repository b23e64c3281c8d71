package com.melnevik.smart.utils;

/**
 * G.711 mu-law audio of the TUTK camera: one byte per 16-bit sample.
 */
public class G711 {
	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	/** Decodes len mu-law bytes from in[off] into out as 16-bit little-endian PCM (2 * len bytes). */
	public static void decode(byte[] in, int off, int len, byte[] out) {
		for (int i = 0; i < len; i++) {
			int u = ~in[off + i] & 0xFF;
			int t = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
			int pcm = (u & 0x80) != 0 ? BIAS - t : t - BIAS;
			out[2 * i] = (byte) pcm;
			out[2 * i + 1] = (byte) (pcm >> 8);
		}
	}

	/** Encodes len samples from pcm[off] into the first len bytes of out. */
	public static void encode(short[] pcm, int off, int len, byte[] out) {
		for (int i = 0; i < len; i++) {
			int s = pcm[off + i];
			int sign = (s >> 8) & 0x80;
			if (sign != 0)
				s = -s;
			s = Math.min(s, CLIP) + BIAS;
			int exp = 7;
			for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1)
				exp--;
			out[i] = (byte) ~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0F));
		}
	}
}
