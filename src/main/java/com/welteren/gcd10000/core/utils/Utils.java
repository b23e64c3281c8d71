package com.welteren.gcd10000.core.utils;

import android.content.Context;
import android.util.Log;

/**
 * Static helpers for the camera stack.
 */
public class Utils {

	/** Logs at an android.util.Log priority such as Log.ERROR. */
	public static void showLog(int level, String tag, String msg) {
		Log.println(level, tag, msg);
	}

	public static void showLog(int level, String tag, String msg, Throwable tr) {
		// The message and stack trace go out as one log entry under one tag.
		Log.println(level, tag, msg + '\n' + Log.getStackTraceString(tr));
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The int as 4 bytes, low byte first: 0xFF0001A3 gives A3 01 00 FF. */
	public static byte[] intToByteArrayLittle(int value) {
		// The shifts copy the sign bit, but each byte cast keeps only the low 8 bits.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static void sleepThread(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Log.w("Utils", "sleepThread interrupted");
		}
	}

	/** The folder (ending in "/") for a camera's pictures ("Image") or recordings ("Video"). */
	public static String getImageOrVideoPath(Context context, String kind, String did) {
		// getExternalFilesDir returns null when shared storage is unavailable, which makes this
		// throw NullPointerException.
		return context.getExternalFilesDir(kind).getPath() + "/" + did + "/";
	}
}
