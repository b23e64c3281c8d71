package com.melnevik.smarthomexr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnevik.smart.wheel.widgets.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Jobs on the host's lists (scenes, rules): a host that has a sensor and two devices, and list gestures. */
public abstract class ListJobTest extends AppTest {
	protected void seed() throws JSONException {
		host.zones.put(1, new JSONArray("[\"Front door\",1,0,1,1,0,0,0,0,0,1,0,0,\"\"]"));
		host.devices.put(1, new JSONArray("[\"Lamp\",1,0,128,1,0,0,0,0,0,1,0,0,\"\"]"));
		host.devices.put(2, new JSONArray("[\"Fan\",2,0,129,1,0,0,0,0,0,2,0,0,\"\"]"));
		host.scenes.put(1, new JSONArray("[\"Evening\",1,2,[1,0,1,0,1],[2,1,1,0,1]]"));
	}

	/** The list row that shows the text. */
	protected View row(String text) {
		// Throws if the text is not on screen: find returns null and getParent is then called on
		// it.
		View v = find(android.current().getWindow().getDecorView(), text);
		// Climbs to the direct child of the AdapterView, because that child is the view the list's
		// position and click calls expect.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	protected View find(View v, String text) {
		// The match is on the whole text and is depth-first, so the first matching view in tree
		// order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	protected void tapRow(String text) {
		View r = row(text);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int pos = list.getPositionForView(r);
		// This goes through the list's item click listener, as a real tap would; the position
		// comes from the view, so header rows are counted.
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
		android.settle();
	}

	protected void holdRow(String text) {
		View r = row(text);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int pos = list.getPositionForView(r);
		// Long presses have no performItemClick counterpart, so the listener is called directly.
		// It throws if the list has none.
		list.getOnItemLongClickListener().onItemLongClick(list, r, pos, list.getItemIdAtPosition(pos));
		android.settle();
	}

	protected void tapDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		android.settle();
	}

	/** Turns a wheel of the picker dialog to an item. */
	protected void pick(int wheel, int item) {
		((WheelView) ShadowDialog.getLatestDialog().findViewById(wheel)).setCurrentItem(item);
	}

	/** Waits for the "Done" a finished sync shows (a sync thread, slow when the machine is busy). */
	protected void awaitDone() {
		BooleanSupplier done = () -> "Done".equals(ShadowToast.getTextOfLatestToast());
		// Three waits in a row give a slow sync more time. The || stops at the first success.
		assertTrue(android.await(done) || android.await(done) || android.await(done));
		android.settle();
	}

	/** How many "Updating ..." notices a sync has shown so far. */
	protected long syncNotices() {
		// Shown dialogs pile up over the whole test, so callers compare counts taken before and
		// after. A null message becomes "null", which does not match.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
				&& String.valueOf(shadowOf((ProgressDialog) d).getMessage()).startsWith("Updating")).count();
	}
}
