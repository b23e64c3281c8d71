/*
 * Checks that WheelView reports item changes set in code to its changing listeners. A move made
 * without animation is reported at once; an animated move is reported only after the scroll ends.
 * Main-looper time is run explicitly so the animation can complete.
 */
package com.melnevik.smart.wheel.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnevik.smart.adapters.DateNumericAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class WheelViewTest {
	/**
	 * Each reported change is kept as {oldValue, newValue}, in the order the listener received
	 * them.
	 */
	private final List<int[]> changes = new ArrayList<int[]>();

	private WheelView hourWheel() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		// An hours adapter with items 0..23, so indexes 5 and 8 are valid.
		wheel.setViewAdapter(new DateNumericAdapter(RuntimeEnvironment.getApplication(), 0, 23));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] { oldValue, newValue });
			}
		});
		return wheel;
	}

	private static void settle() {
		// Runs two seconds of main-looper time so a started scroll animation can finish before the
		// next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void itemsSetInCodeReachTheListenersAnimatedOrNot() {
		WheelView wheel = hourWheel();
		// A move without animation is reported once and immediately, from the initial item 0.
		wheel.setCurrentItem(5, false);
		assertEquals(1, changes.size());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(5, changes.get(0)[1]);

		// AutoArmSubActivity moves the hour, then the minute wheel animated from its arm wheel's
		// listener; the hour's change must not come before both targets are read
		wheel.setCurrentItem(8, true);
		// Right after an animated request the current item is still 5; the change to 8 lands only
		// once the scroll has run.
		assertEquals(5, wheel.getCurrentItem());
		settle();
		assertEquals(8, wheel.getCurrentItem());
		assertEquals(8, changes.get(changes.size() - 1)[1]);
	}
}
