package com.melnevik.smart.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wheel adapter over evenly spaced numbers, shown with at least two digits (07, 30, -12).
 */
public class DateNumericAdapter extends TextPickerAdapter {

	/** Items minValue..maxValue, both included, step 1. */
	public DateNumericAdapter(Context context, int minValue, int maxValue) {
		// The count is max - min + 1, so 0..59 gives 60 items. A min above max gives no items.
		this(context, minValue, maxValue - minValue + 1, 1);
	}

	/** count items: start, start + interval, start + 2 * interval ... */
	public DateNumericAdapter(Context context, int start, int count, int interval) {
		super(context);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Locale.US keeps ASCII digits. %02d turns 7 into "07" and -5 into "-5".
			items.add(String.format(Locale.US, "%02d", start + i * interval));
		}
		setData(items);
	}
}
