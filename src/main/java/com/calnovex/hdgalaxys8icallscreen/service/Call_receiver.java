package com.calnovex.hdgalaxys8icallscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Starts the after-call dialog when the phone goes idle, that is when a call has ended.
 */
public class Call_receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			Intent service = new Intent(context, Call_container.class);
			service.putExtra("number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			context.startService(service);
		}
	}
}
