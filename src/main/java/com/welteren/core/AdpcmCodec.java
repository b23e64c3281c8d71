package com.welteren.core;

/**
 * G.711 audio codec (ITU-T G.711, A-law and u-law). PCM is 16-bit little-endian, so one G.711
 * byte stands for two PCM bytes.
 */
public class AdpcmCodec {
    /**
     * 32635 + 0x84 (132) = 32767, so the biased sample never passes 15 bits.
     */
    private static final int ULAW_BIAS = 0x84;
    private static final int ULAW_CLIP = 32635;

    /**
     * Decodes inLen A-law bytes into outPcm; outLen[0] = 2 * inLen.
     */
    public static int G711A_AudioDecode(byte[] outPcm, int[] outLen, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            // A-law stores every other bit inverted, and XOR 0x55 restores them.
            int a = (in[i] ^ 0x55) & 0xFF;
            int exponent = (a >> 4) & 0x07;
            // +8 places the value at the middle of its step. A non-zero exponent adds the implied
            // leading bit 0x100.
            int sample = ((a & 0x0F) << 4) + 8;
            if (exponent != 0) {
                sample = (sample + 0x100) << (exponent - 1);
            }
            // In A-law, a set top bit means positive.
            putPcm(outPcm, i, (a & 0x80) != 0 ? sample : -sample);
        }
        outLen[0] = inLen * 2;
        return outLen[0];
    }

    /**
     * Decodes inLen u-law bytes into outPcm; outLen[0] = 2 * inLen.
     */
    public static int G711U_AudioDecode(byte[] outPcm, int[] outLen, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            // u-law bytes are stored inverted, and a set top bit then means negative. 0xFF decodes
            // to 0.
            int u = ~in[i] & 0xFF;
            int sample = ((((u & 0x0F) << 3) + ULAW_BIAS) << ((u >> 4) & 0x07)) - ULAW_BIAS;
            putPcm(outPcm, i, (u & 0x80) != 0 ? -sample : sample);
        }
        outLen[0] = inLen * 2;
        return outLen[0];
    }

    /**
     * Encodes pcmLen bytes of PCM into u-law; outLen[0] = pcmLen / 2.
     */
    public static int G711U_AudioEncode(byte[] out, int[] outLen, byte[] pcm, int pcmLen) {
        // The outLen buffer must hold pcmLen / 2 bytes. An odd trailing byte is ignored.
        int n = pcmLen / 2;
        for (int i = 0; i < n; i++) {
            // Low byte first. The short cast restores the sign.
            int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            int sign = 0;
            if (sample < 0) {
                sign = 0x80;
                // -32768 becomes 32768 and is then clipped to 32635.
                sample = -sample;
            }
            sample = Math.min(sample, ULAW_CLIP) + ULAW_BIAS;
            int exponent = 7;
            // The exponent is the highest set bit among bits 14..7. Silence (0 + 132) gives
            // exponent 0 and mantissa 0, which encodes as 0xFF.
            for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
                exponent--;
            }
            int mantissa = (sample >> (exponent + 3)) & 0x0F;
            out[i] = (byte) ~(sign | (exponent << 4) | mantissa);
        }
        outLen[0] = n;
        return n;
    }

    /**
     * The outPcm buffer must hold 2 * inLen bytes. The low byte is written first.
     */
    private static void putPcm(byte[] out, int index, int sample) {
        out[2 * index] = (byte) sample;
        out[2 * index + 1] = (byte) (sample >> 8);
    }
}
