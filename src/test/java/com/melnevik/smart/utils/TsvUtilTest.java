/*
 * Checks TsvUtil's text filters, its validators for IP addresses, user names, mail addresses and
 * digit strings, its zero-padded hour:minute format, and the recursive search that collects
 * controls of a given class name from a view tree. These are mostly pure string functions; only
 * the last check builds real views in the Robolectric application context.
 */
package com.melnevik.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// getStringFromDateFlag reads its texts through MyAppContext.getInstance(), which this
// configuration does not start, so it is not exercised here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsvUtilTest {

	@Test
	public void nameFilterDropsSpecialCharactersOnly() {
		assertEquals("Door1", TsvUtil.StringFilter("Door#1"));
		// Letters, digits, spaces, '-' and non-Latin characters all pass the filter unchanged.
		assertEquals("Living room-2 客厅", TsvUtil.StringFilter("Living room-2 客厅"));
		// '@' and '.' are removed, not replaced.
		assertEquals("userexamplecom", TsvUtil.StringFilter("user@example.com"));
		// Unlike StringFilter, this turns '-' and space into '_' instead of removing them.
		assertEquals("user_1_x", TsvUtil.specialCharToUnderline("user-1 x"));
	}

	@Test
	public void validators() {
		assertTrue(TsvUtil.isValidIpAddr("192.168.1.20"));
		// An octet of 256 is out of range, and an address with only three parts is rejected.
		assertFalse(TsvUtil.isValidIpAddr("192.168.1.256"));
		assertFalse(TsvUtil.isValidIpAddr("192.168.1"));
		assertFalse(TsvUtil.hasNonAlphanumeric("alice42"));
		// An underscore counts as non-alphanumeric.
		assertTrue(TsvUtil.hasNonAlphanumeric("alice_42"));
		assertTrue(TsvUtil.isValidMailAddr("a.b@mail.example.org"));
		// A domain without a dot is rejected.
		assertFalse(TsvUtil.isValidMailAddr("a.b@example"));
		// The second argument is a length limit: 8 digits within 9 are accepted, while 10 digits,
		// or letters, are refused.
		assertTrue(TsvUtil.isValidNumber("12345678", 9));
		assertFalse(TsvUtil.isValidNumber("1234567890", 9));
		assertFalse(TsvUtil.isValidNumber("1234abcd", 9));
	}

	@Test
	public void timerTimeIsZeroPadded() {
		assertEquals("09:05", TsvUtil.formatHourMinute(9, 5));
		assertEquals("23:59", TsvUtil.formatHourMinute(23, 59));
	}

	/**
	 * The root holds a Button and a LinearLayout, and the LinearLayout holds a second Button and
	 * an ImageButton, so both Buttons must be found across two depths.
	 */
	@Test
	public void controlsAreCollectedAtAnyDepthByExactClass() {
		Context context = RuntimeEnvironment.getApplication();
		RelativeLayout root = new RelativeLayout(context);
		LinearLayout inner = new LinearLayout(context);
		root.addView(new Button(context));
		root.addView(inner);
		inner.addView(new Button(context));
		inner.addView(new ImageButton(context));
		assertEquals(2, TsvUtil.getViewAllControls(root, Button.class.getName()).size());
		assertEquals(1, TsvUtil.getViewAllControls(root, ImageButton.class.getName()).size());
	}
}
