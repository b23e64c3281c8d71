package com.melnevik.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (com.android.contacts): each contact has an id and its
 * phone numbers; the contact picker hands back a contact's uri.
 */
public class FakeContacts extends ContentProvider {
	public final List<String[]> numbers = new ArrayList<String[]>();

	public static FakeContacts install() {
		return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact; its uri is what the picker returns when the user chooses it. */
	public Uri add(String... phoneNumbers) {
		numbers.add(phoneNumbers);
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, numbers.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getPathSegments().get(0).equals("contacts")) {
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
			if (ContentUris.parseId(uri) <= numbers.size()) {
				contact.addRow(new Object[] {ContentUris.parseId(uri)});
			}
			return contact;
		}
		// Phone rows: "contact_id = ?"
		MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
		int id = Integer.parseInt(args[0]);
		// An unknown contact id throws here. Android's contacts provider returns an empty cursor
		// instead.
		for (String number : numbers.get(id - 1)) {
			phones.addRow(new Object[] {id, number});
		}
		return phones;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
