/*
 * Shows one call's details in txt_info: the name, number and contact_type extras, one per line,
 * then the date, duration and type of the call-log row, only when READ_CALL_LOG is granted and
 * that row exists.
 */
package com.calnovex.hdgalaxys8icallscreen;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The details of one call: the extras the dialog hands on, and the date, duration and type of
 * the call-log row whose _ID is the extra "id".
 */
public class Callfullinfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callfullinfo);
		String info = getIntent().getStringExtra("name") + "\n"
				+ getIntent().getStringExtra("num") + "\n"
				+ getIntent().getStringExtra("contact_type");
		if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			// The projection order fixes the indexes read below: 0 is the date in milliseconds, 1
			// the duration in seconds, 2 the type.
			Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE },
					CallLog.Calls._ID + " = ?", new String[] { getIntent().getStringExtra("id") }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String[] types = { "Incoming call", "Outgoing call", "Missed call" };
				int type = cursor.getInt(2);
				// Types 1 to 3 pick types[type - 1], so 2 shows Outgoing call; any other value,
				// say 5, shows as Type 5.
				info += "\n" + DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(0)))
						+ "\nDuration: " + cursor.getLong(1) + " s\n"
						+ (type >= 1 && type <= 3 ? types[type - 1] : "Type " + type);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		((TextView) findViewById(R.id.txt_info)).setText(info);
	}
}
