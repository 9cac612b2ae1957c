/*
 * Builds the phone from -D properties in a set order, ends the call once, then replays each entry
 * of -Dtap on the same service, printing after every tap the activities it started, the screens of
 * this app's ones, any new toast and whether the overlay is still shown.
 */
package com.calnovex.hdgalaxys8icallscreen.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The start example, not part of the test run: the app in its host, Robolectric. It does the
 * phone's part from the -D options that the README lists, ends the call, then prints what the
 * overlay shows and what each tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCallExample {
	/**
	 * Kept before run redirects System.out, so the report still reaches the console while
	 * everything else printed is discarded.
	 */
	private final PrintStream out = System.out;

	private static String[] list(String property) {
		String value = System.getProperty(property, "");
		// An empty or unset property yields no items rather than one empty string; otherwise items
		// split on commas.
		return value.isEmpty() ? new String[0] : value.split(",");
	}

	@Test
	public void run() throws Exception {
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		System.setErr(System.out);
		String number = System.getProperty("number", "555-1234");
		String name = System.getProperty("name");
		String whatsapp = System.getProperty("whatsapp");
		String[] denied = list("deny");
		for (int i = 0; i < denied.length; i++) {
			// Short names such as CALL_PHONE become full permission names, the form Phone removes
			// from the grant.
			denied[i] = "android.permission." + denied[i];
		}
		Phone phone = new Phone(denied);
		if (name != null) {
			// A contact is added only when a name is given; a whatsapp property of any value gives
			// it a WhatsApp profile on the same number.
			phone.addContact(name, number, whatsapp != null ? number : null, System.getProperty("photo"));
		}
		if ("installed".equals(whatsapp)) {
			phone.installWhatsApp();
		}
		// Type defaults to 1; the row is cached as a contact's number only when a name was given.
		phone.logCall(number, Integer.parseInt(System.getProperty("type", "1")), name != null);
		if (list("sims").length > 0) {
			phone.setSims(list("sims"));
		}
		// Must be the folder CallrecordingList reads: a dot, the app name, then _recordings.
		File folder = new File(Environment.getExternalStorageDirectory(), ".CallScreen_recordings");
		folder.mkdirs();
		for (String file : list("recordings")) {
			new File(folder, file).createNewFile();
		}
		if (list("recordonly").length > 0) {
			phone.recordOnly(list("recordonly"));
		}

		// All setup above must come first, since this starts the service straight away.
		Call_container service = phone.endCall(number);
		out.println("Overlay after the call with " + number + ":");
		print(service.myView, "  ");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("callrecord_all")) {
			out.println("log callrecord_all: " + item.msg);
		}
		for (String tap : list("tap")) {
			out.println("tap " + tap + ":");
			int toasts = ShadowToast.shownToastCount();
			// A tap is back, home, hide, show, or otherwise a view id name looked up in this app's
			// resources and clicked.
			if (tap.equals("back")) {
				service.myView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (tap.equals("home")) {
				phone.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			} else if (tap.equals("hide") || tap.equals("show")) {
				phone.app.sendBroadcast(new Intent(tap + "_callbackcontainer"));
			} else {
				service.myView.findViewById(phone.app.getResources().getIdentifier(tap, "id",
						phone.app.getPackageName())).performClick();
			}
			phone.idle();
			Intent started;
			// Drains every activity the tap started, so none is reported again under the next tap.
			while ((started = shadowOf(phone.app).getNextStartedActivity()) != null) {
				out.println("  started: action " + started.getAction() + ", data " + started.getData()
						+ ", type " + started.getType() + ", component " + started.getComponent()
						+ ", package " + started.getPackage());
				if (started.getExtras() != null) {
					for (String key : started.getExtras().keySet()) {
						out.println("    extra " + key + " = " + started.getExtras().get(key));
					}
				}
				// Only this app's own activities are built and printed; others, such as a call or
				// SMS intent, are only described.
				if (started.getComponent() != null
						&& started.getComponent().getPackageName().equals(phone.app.getPackageName())) {
					Activity screen = Robolectric.buildActivity(
							Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
							.setup().get();
					out.println("  screen " + screen.getClass().getSimpleName() + ":");
					print(screen.findViewById(android.R.id.content), "    ");
				}
			}
			// A toast is reported only if the count grew during this tap.
			if (ShadowToast.shownToastCount() > toasts) {
				out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			out.println("  overlay shown: " + Phone.shown(service));
			if (Phone.shown(service)) {
				print(service.myView, "    ");
			}
		}
		out.println("preference showcontainer: "
				+ phone.app.getSharedPreferences("pref", 0).getString("showcontainer", null));
	}

	/** Prints the shown views: texts with their colour, images with what they show. */
	private void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			out.println(indent + id + " \"" + ((TextView) view).getText() + "\" "
					+ String.format("#%06X", 0xFFFFFF & ((TextView) view).getCurrentTextColor()));
		} else if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			// A TextDrawable is the letter avatar; a drawable not made from a resource id reports
			// -1 and prints as bitmap.
			String shows = image instanceof TextDrawable ? "letter avatar"
					: shadowOf(image).getCreatedFromResId() == -1 ? "bitmap"
					: view.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
			out.println(indent + id + " image: " + shows + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof AdapterView) {
			AdapterView<?> items = (AdapterView<?>) view;
			out.println(indent + id + " lists " + items.getCount() + ":");
			for (int i = 0; i < items.getCount(); i++) {
				out.println(indent + "  " + items.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
