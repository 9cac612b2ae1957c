package com.calnovex.hdgalaxys8icallscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists by file name the recordings of the extra "number": the files in
 * <external storage>/.<app name>_recordings/ whose names contain the number.
 */
public class CallrecordingList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callrecording_list);
		String number = getIntent().getStringExtra("number");
		File folder = new File(Environment.getExternalStorageDirectory(),
				"." + getString(R.string.app_name) + "_recordings");
		List<String> names = new ArrayList<>();
		String[] files = folder.list();
		if (files != null) {
			for (String file : files) {
				if (file.contains(number)) {
					names.add(file);
				}
			}
		}
		((ListView) findViewById(R.id.list_recordings)).setAdapter(
				new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}
}
