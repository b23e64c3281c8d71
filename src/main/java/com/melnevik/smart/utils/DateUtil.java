package com.melnevik.smart.utils;

public class DateUtil {

	/** A UTC offset in minutes (negative west of Greenwich) as "UTC+08:00" or "UTC-05:30". */
	public static String getTimeZoneStr(int minutes) {
		int abs = Math.abs(minutes);
		// For example, -90 gives "UTC-01:30". No Locale is passed, so the digits follow the
		// default locale.
		return String.format("UTC%s%02d:%02d", minutes < 0 ? "-" : "+", abs / 60, abs % 60);
	}
}
