package com.melnevik.smart.utils;

import android.view.View;
import android.view.ViewGroup;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static checks and texts for names, addresses and timer settings.
 */
public class TsvUtil {
	// Characters a name may not hold.
	private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;\",\\\\\\[\\].<>/?！￥…（）—【】‘’“”；：。，、？]";

	/** The text with every special character removed. */
	public static String StringFilter(String str) {
		// SPECIAL_CHARS is a regex character class, so each listed character is dropped wherever
		// it occurs.
		return str.replaceAll(SPECIAL_CHARS, "");
	}

	/** Every character other than a letter, digit or underscore becomes "_", so the text fits in a table name. */
	public static String specialCharToUnderline(String str) {
		// For example, "Cam 1-A" becomes "Cam_1_A". Each non-ASCII character also becomes one "_".
		return str.replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** Hour and minute as "HH:MM". */
	public static String formatHourMinute(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}

	/** The days of a weekday mask (bit 0 Sunday ... bit 6 Saturday), or "every day" for all seven. */
	public static String getStringFromDateFlag(int flag) {
		MyAppContext context = MyAppContext.getInstance();
		// Only the low 7 bits count, so 0xFF also reads as every day.
		if ((flag & 0x7F) == 0x7F)
			return context.getString(R.string.everyday);
		int[] days = { R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			// Days are joined by single spaces in Sunday-first order. A flag of 0 gives an empty
			// string.
			if ((flag & (1 << i)) != 0)
				sb.append(sb.length() == 0 ? "" : " ").append(context.getString(days[i]));
		}
		return sb.toString();
	}

	/** Every view under root, at any depth, whose class has the given name. */
	public static List<View> getViewAllControls(ViewGroup root, String className) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// The exact runtime class name must match, so subclasses are not collected. A matching
			// ViewGroup is still searched below.
			if (child.getClass().getName().equals(className))
				views.add(child);
			if (child instanceof ViewGroup)
				views.addAll(getViewAllControls((ViewGroup) child, className));
		}
		return views;
	}

	/** A dotted IPv4 address such as "192.168.1.20". */
	public static boolean isValidIpAddr(String ip) {
		// Each octet is 0-255 with no leading zero, so "01" and "256" fail.
		return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** True when the text holds anything besides ASCII letters and digits (such a user id is refused). */
	public static boolean hasNonAlphanumeric(String str) {
		// Empty text matches the pattern, so this returns false for it.
		return !str.matches("[A-Za-z0-9]*");
	}

	public static boolean isValidMailAddr(String mail) {
		return mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Digits only, one to maxLen of them. */
	public static boolean isValidNumber(String str, int maxLen) {
		// maxLen is spliced into the pattern, so it must be at least 1.
		return str.matches("\\d{1," + maxLen + "}");
	}
}
