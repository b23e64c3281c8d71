package com.melnevik.smart.wheel.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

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
	private final List<int[]> changes = new ArrayList<int[]>();

	private WheelView hourWheel() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A slow drag: the finger moves by dy pixels (negative = upwards) and rests before lifting. */
	private static void drag(WheelView wheel, int dy) {
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
		settle();
	}

	@Test
	public void itemsSetInCodeReachTheListenersAnimatedOrNot() {
		WheelView wheel = hourWheel();
		wheel.setCurrentItem(5, false);
		assertEquals(1, changes.size());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(5, changes.get(0)[1]);

		// AutoArmSubActivity moves the hour, then the minute wheel animated from its arm wheel's
		// listener; the hour's change must not come before both targets are read
		wheel.setCurrentItem(8, true);
		assertEquals(5, wheel.getCurrentItem());
		settle();
		assertEquals(8, wheel.getCurrentItem());
		assertEquals(8, changes.get(changes.size() - 1)[1]);
	}

	@Test
	public void dragTurnsByWholeItemsAndWrapsOnlyWhenCyclic() {
		WheelView wheel = hourWheel();
		LinearLayout column = new LinearLayout(RuntimeEnvironment.getApplication());
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(new DateNumericAdapter(RuntimeEnvironment.getApplication(), 0, 1).getItem(0, null, column));
		column.measure(0, 0);
		int item = column.getChildAt(0).getMeasuredHeight();
		drag(wheel, -2 * item - item / 4);
		assertEquals(2, wheel.getCurrentItem());

		drag(wheel, 3 * item);
		assertEquals(0, wheel.getCurrentItem());

		wheel.setCyclic(true);
		drag(wheel, item);
		assertEquals(23, wheel.getCurrentItem());
		assertEquals(23, changes.get(changes.size() - 1)[1]);
	}
}
