package com.calnovex.hdgalaxys8icallscreen;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The phone's SIM slots, read afresh on each getInstance.
 */
public class TelephonyInfo {
	private final Context context;

	private TelephonyInfo(Context context) {
		this.context = context;
	}

	public static TelephonyInfo getInstance(Context context) {
		return new TelephonyInfo(context);
	}

	public boolean isDualSIM() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getPhoneCount() > 1;
	}

	/**
	 * A subscription active in the second slot. Without READ_PHONE_STATE this throws.
	 */
	public boolean isSIM2Ready() {
		return SubscriptionManager.from(context)
				.getActiveSubscriptionInfoForSimSlotIndex(1) != null;
	}
}
