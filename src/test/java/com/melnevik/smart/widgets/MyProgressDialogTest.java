/*
 * Checks the timeout of MyProgressDialog. The timer starts on each show and is cancelled by
 * dismiss. When it runs out, the listener receives the same dialog instance. Time passes only
 * through explicit runs of main-looper time.
 */
package com.melnevik.smart.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class MyProgressDialogTest {

	/**
	 * Advances the main looper by whole seconds, running every callback that falls due in that
	 * time.
	 */
	private static void after(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void timeoutRunsFromEachShowAndStopsOnDismiss() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<MyProgressDialog> timedOut = new ArrayList<MyProgressDialog>();
		// The timeout is 8000 ms.
		MyProgressDialog dialog = MyProgressDialog.createProgressDialog(activity, false, 8000L,
				new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog d) {
						timedOut.add(d);
					}
				});
		// LoginActivity creates it once and shows it for every login attempt
		dialog.show();
		after(5);
		// The second show at 5 s restarts the timer. At 10 s, 5 s after that show, nothing has
		// fired; at 14 s, 9 s after it, the listener has fired once.
		dialog.show();
		after(5);
		assertEquals(0, timedOut.size());
		after(4);
		assertEquals(1, timedOut.size());
		assertSame(dialog, timedOut.get(0));

		dialog.show();
		// Dismissing right after showing cancels the timer, so 10 more seconds pass with no new
		// timeout.
		dialog.dismiss();
		after(10);
		assertEquals(1, timedOut.size());
	}
}
