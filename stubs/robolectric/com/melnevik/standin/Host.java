package com.melnevik.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android system's part around the app under Robolectric: it starts the
 * activities and services the app asks for, grants the permissions it requests as a user would,
 * delivers activity results, goes back when an activity finishes, and lets time pass while the
 * app's threads and the stand-ins' callbacks run.
 */
public class Host {
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	public final List<Service> services = new ArrayList<Service>();
	/** Intents for other apps' screens (dialer, SMS, camera app), as the system would hand them over. */
	public final List<Intent> otherApps = new ArrayList<Intent>();
	/** Prints each activity reached and its visible texts, as the launcher shows them. */
	public boolean verbose;
	public boolean grantPermissions = true;

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts an activity as the launcher or another app would. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
		if (!stack.isEmpty()) {
			// The screen below is paused and stopped before the new one is created, unlike
			// Android, which stops it only after the new one has resumed.
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(c);
		c.setup();
		if (verbose) {
			System.out.println("== " + cls.getSimpleName() + "\n" + screen());
		}
		return c.get();
	}

	/** Lets the app run: callbacks, the main loop, started components, finished screens. */
	public void settle() {
		for (int i = 0; i < 10; i++) {
			step(10);
		}
	}

	/** Lets the app run until the condition holds (up to about 10 s). */
	public boolean await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step(20);
		}
		return condition.getAsBoolean();
	}

	private void step(long millis) {
		FakeCloud.get().drain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		startServices();
		answerPermissions();
		followActivities();
	}

	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				for (Service s : services) {
					if (s.getClass() == cls) {
						// A service already running gets flags 0 and startId 1 on every start
						// here, unlike Android, which gives each start a new, higher startId.
						s.onStartCommand(intent, 0, 1);
						cls = null;
						break;
					}
				}
				if (cls != null) {
					@SuppressWarnings("unchecked")
					Service s = Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get();
					services.add(s);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String[] answered;

	private void answerPermissions() {
		Activity a = current();
		if (a == null) {
			return;
		}
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		if (request == null || request.requestedPermissions == answered) {
			return;
		}
		answered = request.requestedPermissions;
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (grantPermissions) {
				shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
			}
			results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// as the system's dispatch does: the request is over, then the activity hears the answer
		org.robolectric.util.ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	private void followActivities() {
		// Robolectric records every start app-wide; a start for a result comes from the top screen.
		ShadowActivity.IntentForResult next;
		while (current() != null && (next = shadowOf(current()).getNextStartedActivityForResult()) != null
				|| current() == null && (next = startedByService()) != null) {
			if (!taken.add(next.intent)) { // met before in Robolectric's other list of starts
				taken.remove(next.intent);
				continue;
			}
			ComponentName target = next.intent.getComponent();
			if (target == null || !target.getPackageName().equals(app().getPackageName()) && !isOwn(target)) {
				if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
					otherApps.add(next.intent); // the permission dialog is answered above
				}
				continue; // another app's screen (dialer, contacts...): not this app's to start
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
				if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					for (int j = stack.size() - 1; j >= 0; j--) {
						if (stack.get(j).get().getClass() == cls) {
							while (stack.size() > j) {
								stack.remove(stack.size() - 1).pause().stop().destroy();
							}
							break;
						}
					}
				}
				Activity from = current();
				Activity started = launch(cls, next.intent);
				if (next.requestCode >= 0 && from != null) {
					resultTo.add(new Object[] {started, from, next.requestCode});
				}
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			// The finished screen is stopped and destroyed before the one below it resumes, unlike
			// Android, which resumes that one first.
			c.pause().stop().destroy();
			for (Object[] r : new ArrayList<Object[]>(resultTo)) {
				if (r[0] == c.get()) {
					resultTo.remove(r);
					ShadowActivity shadow = shadowOf(c.get());
					shadowOf((Activity) r[1]).receiveResult(new Intent(app(), c.get().getClass()), shadow.getResultCode(),
							shadow.getResultIntent());
				}
			}
			if (top && !stack.isEmpty()) {
				stack.get(stack.size() - 1).start().resume();
				if (verbose) {
					System.out.println("== back to " + current().getClass().getSimpleName() + "\n" + screen());
				}
			}
		}
	}

	/** Robolectric lists each start twice, app-wide and for results: each is followed once. */
	private final Set<Intent> taken = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	private ShadowActivity.IntentForResult startedByService() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
	}

	private static boolean isOwn(ComponentName target) {
		try {
			Class.forName(target.getClassName());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private final List<Object[]> resultTo = new ArrayList<Object[]>();

	/** The visible texts of the current screen, one per line. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (current() != null) {
			texts(current().getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Types into a field of the current screen, as a user would. */
	public void type(int id, String text) {
		((TextView) current().findViewById(id)).setText(text);
	}

	/** Taps a view of the current screen, then lets the app run. */
	public void tap(int id) {
		View v = current().findViewById(id);
		if (v == null) {
			throw new IllegalStateException("no view " + id + " on " + current());
		}
		v.performClick();
		settle();
	}
}
