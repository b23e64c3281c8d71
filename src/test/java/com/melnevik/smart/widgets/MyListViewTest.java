/*
 * Drives MyListView, a list with pull-down refresh and bottom load-more, inside a real activity
 * window, using synthetic drags. The tests count the onLoad and onRefresh callbacks. A new load or
 * refresh starts only after the previous one is completed with onLoadComplete or
 * onRefreshComplete, and a result size of 0 stops any further load.
 */
package com.melnevik.smart.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class MyListViewTest {
	/**
	 * Counts onLoad calls from the list's load listener.
	 */
	private int loads;
	/**
	 * Counts onRefresh calls from the list's refresh listener.
	 */
	private int refreshes;

	private MyListView list() {
		// A set-up activity gives the list a window, so it is laid out and can take touch events.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(activity, null);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setOnLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
		list.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		// Runs pending layout, so the three rows, header and footer are placed before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** A finger drag from y = 20 by dy pixels, resting before it lifts. */
	private static void drag(MyListView list, int dy) {
		// drag: ten moves 50 ms apart, each a tenth of dy further. With dy = -60 the finger goes
		// from y 20 to 14, 8, and so on down to -40, and lifts at 2000 ms, well after the last
		// move.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, 50, 20 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 20 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reachingTheFooterLoadsOnePageAtATimeUntilNoneIsLeft() {
		MyListView list = list();
		list.setRefreshEnable(false);
		list.setPageSize(12);
		// A negative dy pushes the content up, toward the footer, which with only three rows is
		// reached at once.
		drag(list, -60);
		assertEquals(1, loads);
		// A second drag before onLoadComplete must not start another load.
		drag(list, -60); // still loading
		assertEquals(1, loads);
		list.onLoadComplete();
		drag(list, -60);
		assertEquals(2, loads);
		// HistoryActivity: a result size of 0 means no further page exists
		list.setResultSize(0);
		list.onLoadComplete();
		drag(list, -60);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}

	@Test
	public void pullingPastTheHeaderRefreshesUntilComplete() {
		MyListView list = list();
		list.setLoadEnable(false);
		// A 20 px pull does not reach far enough past the header to refresh.
		drag(list, 20); // too short a pull
		assertEquals(0, refreshes);
		drag(list, 600);
		assertEquals(1, refreshes);
		// Pulling again while the first refresh is unfinished must not start a second one.
		drag(list, 600); // still refreshing
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		drag(list, 600);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}
}
