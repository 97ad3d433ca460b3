/*
 * Serves a phone book to the code under test through the contacts authority. install stores number
 * and name pairs in a static list and registers this provider. query builds a cursor from that
 * list, filtering by the last digits when selection arguments are given. The write methods do
 * nothing.
 */
package com.qihoo.gamecenter.sdk.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's phone book for a test: number and name rows, read as the contacts provider serves them. */
public class FakeContacts extends ContentProvider {
	private static final List<String[]> rows = new ArrayList<>();

	/** number, name, number, name, ... */
	public static void install(String... numberAndName) {
		// Each install replaces the previous rows. Arguments must come in pairs, or reading the
		// last name runs past the array.
		rows.clear();
		for (int i = 0; i < numberAndName.length; i += 2) {
			rows.add(new String[] {numberAndName[i], numberAndName[i + 1]});
		}
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] row : rows) {
			// the one selection the plug-in makes: the number LIKE '%<last digits>'
			if (args != null && !row[0].endsWith(args[0].substring(1))) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Every column other than the number gets the name, whatever the projection asks
				// for.
				values[i] = Phone.NUMBER.equals(projection[i]) ? row[0] : row[1];
			}
			cursor.addRow(values);
		}
		return cursor;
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
