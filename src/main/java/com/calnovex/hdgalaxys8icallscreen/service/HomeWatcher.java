/*
 * Registers one receiver for the close-system-dialogs broadcast, passing reason homekey to
 * onHomePressed and recentapps to onHomeLongPressed; any other reason, or none, is ignored.
 */
package com.calnovex.hdgalaxys8icallscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of the home key and the recent-apps key through the system's close-dialogs
 * broadcast.
 */
public class HomeWatcher {
	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				// The listener is read at each broadcast, so it must be set before startWatch; a
				// null listener fails here.
				listener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				listener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		// Valid only after startWatch; unregistering a receiver that is not registered throws.
		context.unregisterReceiver(receiver);
	}
}
