package com.calnovex.hdgalaxys8icallscreen.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's own call-log and contacts providers, which Robolectric lacks: one
 * in-memory table for each. The call log is the table "calls"; the contacts table "data" holds
 * phone rows (display_name, lookup, number, photo_uri), WhatsApp raw contacts (_id, display_name,
 * account_type) and their profile rows (mimetype, raw_contact_id, data3). A phone lookup matches
 * the number as it was stored.
 */
public class PhoneProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key, number text, date integer,"
				+ " type integer, numbertype text, duration integer)");
		db.execSQL("create table data (_id integer primary key, display_name text, lookup text,"
				+ " number text, photo_uri text, photo_thumb_uri text, account_type text,"
				+ " mimetype text, raw_contact_id integer, data3 text)");
		return true;
	}

	private String table(Uri uri) {
		return uri.getAuthority().equals(CallLog.AUTHORITY) ? "calls" : "data";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.getPathSegments().get(0).equals("phone_lookup")) {
			selection = "number = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
