package com.calnovex.hdgalaxys8icallscreen.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.calnovex.hdgalaxys8icallscreen.database.DataBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import dalvik.system.CloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's part around the app, for the start example and the tests: its call-log and
 * contacts providers, the user's permissions and recording setting, its SIMs and apps, and the
 * broadcast that a call has ended.
 */
public class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	private long date = System.currentTimeMillis();

	Phone(String... denied) throws PackageManager.NameNotFoundException {
		CloseGuard.setEnabled(false);
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		List<String> granted = new ArrayList<>(Arrays.asList(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
		granted.removeAll(Arrays.asList(denied));
		shadowOf(app).grantPermissions(granted.toArray(new String[0]));
		shadowOf(app.getSystemService(SubscriptionManager.class))
				.setReadPhoneStatePermission(granted.contains("android.permission.READ_PHONE_STATE"));
	}

	/** Logs a call a minute after the one before; a contact's number is cached as Mobile. */
	void logCall(String number, int type, boolean contact) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date += 60000);
		values.put(CallLog.Calls.DURATION, 42);
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, contact ? "2" : null);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** whatsapp, when not null, is the number the contact's WhatsApp profile offers. */
	void addContact(String name, String number, String whatsapp, String photo) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("lookup", "key-" + name);
		values.put("number", number);
		values.put("photo_uri", photo);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		if (whatsapp != null) {
			values = new ContentValues();
			values.put("display_name", name);
			values.put("account_type", "com.whatsapp");
			long raw = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values));
			values = new ContentValues();
			values.put("mimetype", "vnd.android.cursor.item/vnd.com.whatsapp.profile");
			values.put("raw_contact_id", raw);
			values.put("data3", "Message " + whatsapp);
			app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/** The user's setting that only the calls of these numbers are recorded. */
	void recordOnly(String... numbers) {
		app.getSharedPreferences("pref", 0).edit().putBoolean("callrecord_all", false).commit();
		new DataBase(app).open();
		for (String number : numbers) {
			ContentValues row = new ContentValues();
			row.put("number", number);
			app.openOrCreateDatabase("callscreen.db", 0, null).insert("tblcontact", null, row);
		}
	}

	void installWhatsApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Two SIM slots; carrier i is the subscription in slot i, and an empty name leaves that slot empty. */
	void setSims(String... carriers) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
		List<SubscriptionInfo> subscriptions = new ArrayList<>();
		for (int i = 0; i < carriers.length; i++) {
			if (!carriers[i].isEmpty()) {
				subscriptions.add(SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i)
						.setCarrierName(carriers[i]).buildSubscriptionInfo());
			}
		}
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
	}

	/** Sends the call-ended broadcast and starts the service that the app asks for. */
	Call_container endCall(String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
		return Robolectric.buildService(Call_container.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shown(Call_container service) {
		return ((ShadowWindowManagerImpl) Shadow.extract(service.wm)).getViews().contains(service.myView);
	}
}
