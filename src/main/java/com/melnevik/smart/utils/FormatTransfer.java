package com.melnevik.smart.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte-order swaps between the big-endian struct packing and the little-endian TUTK camera.
 */
public class FormatTransfer {

	public static int reverseInt(int value) {
		return Integer.reverseBytes(value);
	}

	public static short reverseShort(short value) {
		return Short.reverseBytes(value);
	}

	public static float reverseFloat(float value) {
		// The result is a byte pattern, not a number. For example, 1.0f (0x3F800000) becomes the
		// bits 0x0000803F.
		return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(value)));
	}

	/** The 4 IEEE bytes of the float, low byte first. */
	public static byte[] toLH(float value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
	}
}
