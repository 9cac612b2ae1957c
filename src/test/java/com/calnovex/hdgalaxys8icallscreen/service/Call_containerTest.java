/*
 * Robolectric tests of the after-call overlay: contactCalled logs a call from contact Alice and
 * ends it, and tap clicks a view, runs the looper and returns what that click started, or null.
 * Tests check texts, started intents, the screens they open, each way of closing, and that
 * repeated starts leave nothing open.
 */
package com.calnovex.hdgalaxys8icallscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovex.hdgalaxys8icallscreen.Callfullinfo;
import com.calnovex.hdgalaxys8icallscreen.CallrecordingList;
import com.calnovex.hdgalaxys8icallscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class Call_containerTest {
	/**
	 * The save intent strips the hyphen, so its phone extra reads 5551234.
	 */
	static final String NUMBER = "555-1234";

	/**
	 * Set by contactCalled or by the test itself; tap, pref and the helpers read it, so one of
	 * those must run first.
	 */
	private Phone phone;

	/**
	 * type is the call-log type, 1 incoming, 2 outgoing, 3 missed; denied holds full permission
	 * names kept from the app.
	 */
	private Call_container contactCalled(int type, String... denied) throws Exception {
		phone = new Phone(denied);
		phone.addContact("Alice", NUMBER, null, null);
		phone.logCall(NUMBER, type, true);
		return phone.endCall(NUMBER);
	}

	private String text(Call_container service, int id) {
		return ((TextView) service.myView.findViewById(id)).getText().toString();
	}

	private Intent tap(Call_container service, int id) {
		service.myView.findViewById(id).performClick();
		phone.idle();
		// Null when the click started no activity, as with a denied call permission or the SIM
		// chooser opening.
		return shadowOf(phone.app).getNextStartedActivity();
	}

	/** Resources left open, less the input channel of each overlay still shown. */
	private long leaks() {
		// Tests compare the count before and after a service start; an equal count means that
		// start left nothing new open.
		return ShadowCloseGuard.getErrors().stream().filter(t -> !t.getMessage().startsWith("InputEventReceiver")).count();
	}

	private SharedPreferences pref() {
		return phone.app.getSharedPreferences("pref", 0);
	}

	@Test
	public void overlayShowsTheEndedCall() throws Exception {
		Call_container service = contactCalled(1);
		assertTrue(Phone.shown(service));
		assertEquals(NUMBER, text(service, R.id.txt_no));
		assertEquals("Alice", text(service, R.id.txt_name));
		assertEquals("Incoming call", text(service, R.id.txt_type));
		assertEquals(View.VISIBLE, service.myView.findViewById(R.id.btn_view).getVisibility());

		// Each start closes the cursors it opens.
		long open = leaks();
		// A number neither logged nor in contacts: the name falls back to Unknown and the WhatsApp
		// button becomes Save.
		service = phone.endCall("555-0000");
		assertEquals(open, leaks());
		assertEquals("Unknown", text(service, R.id.txt_name));
		assertEquals("Save", text(service, R.id.txt_wapp));
	}

	@Test
	public void callBackOnOneSim() throws Exception {
		Call_container service = contactCalled(1);
		// Without setSims there is one slot, so the call icon calls at once and the overlay
		// closes.
		Intent call = tap(service, R.id.img_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-1234", call.getDataString());
		assertFalse(Phone.shown(service));

		// With CALL_PHONE withdrawn the tap starts nothing and toasts, yet still closes the
		// overlay.
		shadowOf(phone.app).denyPermissions(Manifest.permission.CALL_PHONE);
		service = phone.endCall(NUMBER);
		assertEquals(null, tap(service, R.id.img_call));
		assertEquals("Call Permission Denied", ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.shown(service));
	}

	@Test
	public void dualSimChooser() throws Exception {
		Call_container service = contactCalled(1);
		// Two active SIMs make the call icon open the chooser card instead, labelled by carrier
		// name.
		phone.setSims("Airtel", "Jio");
		assertEquals(null, tap(service, R.id.img_call));
		assertEquals(View.VISIBLE, service.myView.findViewById(R.id.card_simoption).getVisibility());
		assertEquals("Airtel", text(service, R.id.txt_sim1));
		assertEquals("Jio", text(service, R.id.txt_sim2));
		Intent call = tap(service, R.id.lyout_sim2);
		assertEquals("tel:555-1234", call.getDataString());
		assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));

		service = phone.endCall(NUMBER);
		tap(service, R.id.img_call);
		// Cancel starts nothing, stores showcontainer as the string false and closes the overlay.
		assertEquals(null, tap(service, R.id.btn_cancel));
		assertEquals("false", pref().getString("showcontainer", null));
		assertFalse(Phone.shown(service));

		// Only the second slot has a subscription.
		phone.setSims("", "Jio");
		service = phone.endCall(NUMBER);
		tap(service, R.id.img_call);
		// With slot 0 empty, both labels fall back to SIM 1 and SIM 2 even though slot 2 has a
		// carrier.
		assertEquals("SIM 1", text(service, R.id.txt_sim1));
		assertEquals("SIM 2", text(service, R.id.txt_sim2));
	}

	@Test
	public void message() throws Exception {
		Intent sms = tap(contactCalled(1), R.id.img_msg);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:555-1234", sms.getDataString());
	}

	@Test
	public void saveUnknownNumber() throws Exception {
		// No contacts and no logged call, so NUMBER is unknown and the WhatsApp slot saves a
		// contact.
		phone = new Phone();
		Intent save = tap(phone.endCall(NUMBER), R.id.img_wapp);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
		assertEquals("5551234", save.getStringExtra("phone"));
	}

	@Test
	public void whatsApp() throws Exception {
		Call_container service = contactCalled(1);
		assertFalse(service.myView.findViewById(R.id.img_wapp).isEnabled());

		phone.addContact("Bob", "555-7777", "555-7777", null);
		// Bob has a WhatsApp profile but com.whatsapp is not installed, so the tap toasts and
		// opens the store page.
		Intent store = tap(phone.endCall("555-7777"), R.id.img_wapp);
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.whatsapp", store.getDataString());

		phone.installWhatsApp();
		Intent chat = tap(phone.endCall("555-7777"), R.id.img_wapp);
		// Once installed, the same tap sends to smsto:number, limited to the com.whatsapp package.
		assertEquals(Intent.ACTION_SENDTO, chat.getAction());
		assertEquals("com.whatsapp", chat.getPackage());
		assertEquals("smsto:555-7777", chat.getDataString());
	}

	@Test
	public void recordings() throws Exception {
		// The intent is built into the screen only after the files exist, because
		// CallrecordingList reads the folder in onCreate.
		Intent list = tap(contactCalled(1), R.id.img_recording);
		assertEquals(new ComponentName(phone.app, CallrecordingList.class), list.getComponent());
		File folder = new File(Environment.getExternalStorageDirectory(), ".CallScreen_recordings");
		folder.mkdirs();
		for (String name : new String[] { "555-1234_1.amr", "555-1234_2.amr", "555-0000_1.amr" }) {
			new File(folder, name).createNewFile();
		}
		ListView view = (ListView) Robolectric.buildActivity(CallrecordingList.class, list).setup().get()
				.findViewById(R.id.list_recordings);
		assertEquals(2, view.getAdapter().getCount());
		assertTrue(view.getAdapter().getItem(0).toString().startsWith(NUMBER));
		assertTrue(view.getAdapter().getItem(1).toString().startsWith(NUMBER));
	}

	@Test
	public void details() throws Exception {
		// Type 2 makes the details end with Outgoing call; logCall sets the 42 s duration and
		// caches Alice's number as Mobile.
		Intent info = tap(contactCalled(2), R.id.btn_view);
		assertEquals(new ComponentName(phone.app, Callfullinfo.class), info.getComponent());
		assertEquals("Alice", info.getStringExtra("name"));
		assertEquals(NUMBER, info.getStringExtra("num"));
		assertEquals("Mobile", info.getStringExtra("contact_type"));
		String shown = ((TextView) Robolectric.buildActivity(Callfullinfo.class, info).setup().get()
				.findViewById(R.id.txt_info)).getText().toString();
		// Only the start and end are checked, since the date between depends on the clock.
		assertTrue(shown, shown.startsWith("Alice\n555-1234\nMobile\n"));
		assertTrue(shown, shown.endsWith("\nDuration: 42 s\nOutgoing call"));
	}

	@Test
	public void closeByIconOutsideBackAndHome() throws Exception {
		phone = new Phone();
		// Four ways to close, each on a fresh service start: the close icon, lyout_callback, the
		// back key and the home-key broadcast.
		for (Consumer<Call_container> close : List.<Consumer<Call_container>>of(
				service -> service.myView.findViewById(R.id.img_close).performClick(),
				service -> service.myView.findViewById(R.id.lyout_callback).performClick(),
				service -> service.myView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
				service -> phone.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")))) {
			pref().edit().putString("in_number", NUMBER).putString("call_name", "Alice").putString("out_number", NUMBER).commit();
			Call_container service = phone.endCall(NUMBER);
			close.accept(service);
			phone.idle();
			assertFalse(Phone.shown(service));
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertEquals("1234567890", pref().getString("in_number", null));
			assertEquals("Unknown", pref().getString("call_name", null));
			assertEquals("1234567890", pref().getString("out_number", null));
		}
	}

	@Test
	public void hideThenShow() throws Exception {
		Call_container service = contactCalled(1);
		phone.app.sendBroadcast(new Intent("hide_callbackcontainer"));
		phone.idle();
		assertFalse(Phone.shown(service));
		phone.app.sendBroadcast(new Intent("show_callbackcontainer"));
		phone.idle();
		assertTrue(Phone.shown(service));
	}

	@Test
	public void recordingModeLog() throws Exception {
		contactCalled(1);
		// Switches recording to selected numbers with the entry written as 555 1234; both later
		// starts must close their database cursors.
		phone.recordOnly("555 1234");
		long open = leaks();
		phone.endCall(NUMBER);
		assertEquals(open, leaks());
		phone.endCall("555-0000");
		// Each start logs two lines and the second is the mode: all, then selected as 555 1234
		// counts as NUMBER, then else for 555-0000.
		assertEquals("all", ShadowLog.getLogsForTag("callrecord_all").get(1).msg);
		assertEquals("selected", ShadowLog.getLogsForTag("callrecord_all").get(3).msg);
		assertEquals("else", ShadowLog.getLogsForTag("callrecord_all").get(5).msg);
	}

	@Test
	public void callLogRules() throws Exception {
		Call_container service = contactCalled(3);
		assertEquals("Missed call", text(service, R.id.txt_type));
		assertEquals(Color.parseColor("#FD6651"), ((TextView) service.myView.findViewById(R.id.txt_no)).getCurrentTextColor());

		// A logged number "-1" that matches no contact.
		phone.logCall("-1", 1, false);
		Intent info = tap(phone.endCall("-1"), R.id.btn_view);
		assertEquals("Unknown", info.getStringExtra("name"));
		assertEquals("-", info.getStringExtra("num"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void croppedBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// A 200 x 100 red bitmap cropped to 50 gives a 50 x 50 result, transparent at the corner
		// yet red at the centre.
		Bitmap cropped = Call_container.getCroppedBitmap(bitmap, 50);
		assertEquals(50, cropped.getWidth());
		assertEquals(50, cropped.getHeight());
		assertEquals(Color.TRANSPARENT, cropped.getPixel(0, 0));
		assertEquals(Color.RED, cropped.getPixel(25, 25));
	}
}
