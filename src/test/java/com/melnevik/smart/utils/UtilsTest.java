/*
 * Checks Utils' time fields for a history entry from epoch seconds, and its text for delays given
 * in seconds. The default time zone is set to UTC before each test and restored after it, so the
 * results do not depend on the machine's zone and the change does not reach other tests.
 */
package com.melnevik.smart.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UtilsTest {
	/**
	 * The zone in force before the test, restored by restoreZone.
	 */
	private TimeZone saved;

	@Before
	public void useUtc() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void historyTimeFieldsFromEpochSeconds() {
		int t = 1709473500; // Sunday 2024-03-03 13:45:00 UTC
		// Months count from 0, so the third month gives 2.
		assertEquals(2, Utils.getMonth(t));
		assertEquals(3, Utils.getDay(t));
		// Sunday gives 1, so weekdays count from Sunday as 1.
		assertEquals(1, Utils.getDayInWeek(t));
		assertEquals("13:45", Utils.getHourMinute(t));
		assertEquals("2024-03-03 13:45:00", Utils.getFormatTime(t));
	}

	@Test
	public void delaysInSecondsAreShownInMinutesAndSeconds() {
		assertEquals("0s", Utils.formatTime(0));
		assertEquals("45s", Utils.formatTime(45));
		// Whole minutes drop the seconds part: 300 gives 5min, while 90 = 60 + 30 gives 1min30s.
		assertEquals("5min", Utils.formatTime(300));
		assertEquals("1min30s", Utils.formatTime(90));
	}
}
