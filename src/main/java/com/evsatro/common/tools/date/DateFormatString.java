/*
 * Two fixed date-time patterns to the second on a 24-hour clock; the second spells out each unit
 * in Chinese.
 */
package com.evsatro.common.tools.date;

/**
 * Date patterns; toString() gives the SimpleDateFormat pattern.
 */
public enum DateFormatString {
	yyyy_MM_dd_HH_mm_ss("yyyy-MM-dd HH:mm:ss"),
	yyyy_MM_dd_HH_mm_ss_H("yyyy年MM月dd日 HH时mm分ss秒");

	private final String pattern;

	DateFormatString(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public String toString() {
		return pattern;
	}
}
