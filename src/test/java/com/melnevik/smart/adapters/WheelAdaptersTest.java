/*
 * Checks the two wheel adapters under Robolectric. DateNumericAdapter turns an index into a
 * number, either from a min..max range or from a start, a count and an interval. TextPickerAdapter
 * takes a list of strings and notifies every registered DataSetObserver when the list is set. Item
 * text is read back from the view each adapter inflates, so the checks see what a wheel would
 * draw.
 */
package com.melnevik.smart.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class WheelAdaptersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Gives getItem and getEmptyItem a real ViewGroup to inflate their item layouts against.
	 */
	private final FrameLayout parent = new FrameLayout(context);

	/**
	 * Passes null as the view to reuse, so a fresh item view is built each time, then reads the
	 * text of its R.id.text child.
	 */
	private String text(TextPickerAdapter adapter, int index) {
		return ((TextView) adapter.getItem(index, null, parent).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void numericItemsFollowRangeOrStartCountInterval() {
		// NumberPickerDialog / AutoArmSubActivity: min..max inclusive, the index maps to min + i
		DateNumericAdapter hours = new DateNumericAdapter(context, 0, 23);
		assertEquals(24, hours.getItemsCount());
		assertEquals("07", text(hours, 7));
		assertEquals("23", text(hours, 23));
		// DoubleNumberPicker: item i is start + i * interval
		DateNumericAdapter zone = new DateNumericAdapter(context, -12, 25, 1);
		assertEquals(25, zone.getItemsCount());
		assertEquals("-12", text(zone, 0));
		assertEquals("12", text(zone, 24));
		// Start 0, count 4 and interval 15 give 0, 15, 30 and 45, so index 3 is 0 + 3 * 15 = 45.
		DateNumericAdapter quarters = new DateNumericAdapter(context, 0, 4, 15);
		assertEquals(4, quarters.getItemsCount());
		assertEquals("45", text(quarters, 3));
	}

	@Test
	public void textItemsReachEveryWheelSharingTheAdapter() {
		TextPickerAdapter adapter = new TextPickerAdapter(context);
		// One counter per observer, so a change that reaches only one of the two wheels shows up
		// as a mismatch.
		final int[] changes = new int[2];
		for (int i = 0; i < 2; i++) {
			final int wheel = i;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					changes[wheel]++;
				}
			});
		}
		adapter.setData(Arrays.asList("mute", "low", "loud"));
		assertEquals(1, changes[0]);
		assertEquals(1, changes[1]);
		assertEquals(3, adapter.getItemsCount());
		assertEquals("loud", text(adapter, 2));
		// The empty item, which the wheel draws where there is no entry, carries empty text.
		assertEquals("", ((TextView) adapter.getEmptyItem(null, parent).findViewById(R.id.text)).getText().toString());
	}
}
