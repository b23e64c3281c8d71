/*
 * Drives the member-sharing screen through the app's UI against the fake cloud. Each test checks
 * both the rows the list shows and the cloud's member list for GUID. Rows are found by phone
 * number with row(), and every action goes through toastAfter, so assertions run only after the
 * app has shown its reply.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevik.standin.FakeCloud;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Who shares the host, my relation label, granting and revoking another user's access. */
public class MembersTest extends AppTest {
	/**
	 * Phone number of the second user; it is added to the cloud with the shared PASSWORD so that
	 * binding it can succeed.
	 */
	private static final String OTHER = "13900000000";

	/**
	 * Must run after any cloud seeding, because the screen reads the members when it opens.
	 */
	private void members() {
		signIn();
		android.tap(R.id.menu);
		android.tap(R.id.fl_authorization);
	}

	/** The member row showing this phone number, or null. */
	private View row(String phone) {
		// Only child views currently attached to the list are scanned, so a row that is not laid
		// out is reported as null, just like a missing one.
		ViewGroup list = (ViewGroup) android.current().findViewById(R.id.family_menber_mylistview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView number = (TextView) list.getChildAt(i).findViewById(R.id.family_member_phone_textview);
			if (number != null && number.getText().toString().equals(phone)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Throws NullPointerException when no row shows the phone, so it is only called for rows known
	 * to be present.
	 */
	private String label(String phone) {
		return ((TextView) row(phone).findViewById(R.id.family_member_name_textview)).getText().toString();
	}

	/** Taps the row's button, then waits for the answer the app shows. */
	private void tapButton(String phone) {
		toastAfter(row(phone).findViewById(R.id.family_member_power_button));
	}

	private void enter(String text) {
		Dialog entry = ShadowDialog.getLatestDialog();
		((TextView) entry.findViewById(R.id.content_edittext)).setText(text);
		toastAfter(entry.findViewById(R.id.tv_ok));
	}

	private void toastAfter(View tapped) {
		// The count is taken before the click so that only a new toast ends the wait; comparing
		// text alone could match an older toast with the same words.
		int toasts = ShadowToast.shownToastCount();
		tapped.performClick();
		android.await(() -> ShadowToast.shownToastCount() > toasts);
		android.settle();
	}

	private void membersWithOther() {
		cloud.addUser(OTHER, PASSWORD);
		// The relation is set on the cloud side, so the label asserted later must have been synced
		// from the cloud.
		FakeCloud.Member other = new FakeCloud.Member(OTHER, false);
		other.relation = "Son";
		// Appended after the signed-in user, who stays at index 0; later checks read index 0 and
		// remove index 1.
		cloud.members.get(GUID).add(other);
		members();
	}

	@Test
	public void seeTheMembersAndSetMyRelationLabel() {
		membersWithOther();
		assertEquals("Son", label(OTHER));
		assertEquals("Unbind", ((TextView) row(OTHER).findViewById(R.id.family_member_power_button)).getText());
		// The user's own row button opens the relation entry dialog instead of unbinding.
		row(USER).findViewById(R.id.family_member_power_button).performClick();
		enter("Dad");
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		assertEquals("Dad", cloud.members.get(GUID).get(0).relation);
		assertEquals("Dad", label(USER));
	}

	@Test
	public void grantAnotherUserAccessThenRevokeIt() {
		cloud.addUser(OTHER, PASSWORD);
		members();
		android.tap(R.id.family_member_authorize_button);
		enter("13700000000");
		// The unregistered number adds nothing, so the count of 2 below comes from the second
		// attempt alone.
		assertEquals("Binding failed", ShadowToast.getTextOfLatestToast());
		android.tap(R.id.family_member_authorize_button);
		enter(OTHER);
		assertEquals("Bound", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cloud.members.get(GUID).size());
		android.await(() -> row(OTHER) != null);

		tapButton(OTHER);
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		assertNull(row(OTHER));
		assertEquals(1, cloud.members.get(GUID).size());
	}

	@Test
	public void revokingWhenTheServerTimesOutOrTheUserIsGone() {
		membersWithOther();
		// With the network down the revoke fails and the row stays; the row goes only once the
		// cloud no longer has the member.
		cloud.networkUp = false;
		tapButton(OTHER);
		assertEquals("Timed out", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(OTHER));
		cloud.networkUp = true;
		cloud.members.get(GUID).remove(1);
		tapButton(OTHER);
		assertEquals("No device is bound", ShadowToast.getTextOfLatestToast());
		assertNull(row(OTHER));
	}
}
