/*
 * Wraps one SQLiteOpenHelper for callscreen.db at version 1; open must run before fetchAll, as db
 * is null until then.
 */
package com.calnovex.hdgalaxys8icallscreen.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. tblcontact holds the numbers whose calls are recorded when
 * callrecord_all is false.
 */
public class DataBase {
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DataBase(Context context) {
		helper = new SQLiteOpenHelper(context, "callscreen.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created; numbers are stored as free
				// text, with no format rule.
				db.execSQL("create table tblcontact (_id integer primary key autoincrement, number text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public Cursor fetchAll(String table) {
		// Returns every row and column of the named table; the caller must close the cursor.
		return db.query(table, null, null, null, null, null, null);
	}

	public void close() {
		helper.close();
	}
}
