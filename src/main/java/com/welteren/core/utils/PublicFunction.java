package com.welteren.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Byte helpers for the camera protocol (little-endian: the byte at the lower index is the less
 * significant) and picture files.
 */
public class PublicFunction {

	/** The little-endian integer in b[first..last] (inclusive). */
	public static int getLong(byte[] b, int first, int last) {
		int value = 0;
		for (int i = last; i >= first; i--)
			value = (value << 8) | (b[i] & 0xff);
		return value;
	}

	/** Writes value little-endian into b[first..last] (inclusive); higher bytes are dropped. */
	public static void setLong(byte[] b, long value, int first, int last) {
		// For example, 0x1234 into two bytes writes 0x34 then 0x12.
		for (int i = first; i <= last; i++, value >>= 8)
			b[i] = (byte) value;
	}

	public static byte[] subByte(byte[] src, int offset, int length) {
		// copyOfRange pads with zeros past the end of src and throws when offset is past the end.
		return Arrays.copyOfRange(src, offset, offset + length);
	}

	public static int byteToInt(byte[] b) {
		return getLong(b, 0, 3);
	}

	public static int byteToInt(byte[] b, int offset) {
		return getLong(b, offset, offset + 3);
	}

	public static void createPath(String dir) {
		// An existing directory is left as is, and the result is not checked.
		new File(dir).mkdirs();
	}

	/** Saves the bitmap as a JPEG file dir + fileName and lets the gallery index it. */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap, String dir, String fileName) {
		// Plain concatenation, so dir must end with a separator.
		String path = dir + fileName;
		try (FileOutputStream out = new FileOutputStream(path)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				return false;
		} catch (IOException e) {
			Log.e("PublicFunction", "saveImageToGallery " + path, e);
			return false;
		}
		// Runs after the stream is closed, so the scanner sees the complete file.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		return true;
	}

	public static int dip2px(Context context, float dp) {
		// +0.5 rounds positive values to the nearest pixel. For example, 3 dp at density 1.5 gives
		// 4.5 + 0.5, which is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
