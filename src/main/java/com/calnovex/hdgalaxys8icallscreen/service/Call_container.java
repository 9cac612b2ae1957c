/*
 * Shows a full-screen overlay after a call. onStartCommand builds it from the callback_dialog
 * layout, fills it with the number from the "number" extra, the contact name, a photo or letter
 * avatar and the type of the newest call-log entry, then adds it through WindowManager. Its
 * buttons open the recordings list, the SMS app, a chat app or the contact editor, or the
 * call-detail screen, or they place a call and let the user pick a SIM slot on dual-SIM phones.
 * Most actions broadcast "close_callbackcontainer", whose receiver resets three stored
 * preferences, removes the overlay and stops the service, and then they call stopService
 * themselves. State is shared through fields set in onStartCommand, such as myView, wm, params and
 * Outnumber, which the listeners and helpers read later.
 */
package com.calnovex.hdgalaxys8icallscreen.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.calnovex.hdgalaxys8icallscreen.Callfullinfo;
import com.calnovex.hdgalaxys8icallscreen.CallrecordingList;
import com.calnovex.hdgalaxys8icallscreen.R;
import com.calnovex.hdgalaxys8icallscreen.TelephonyInfo;
import com.calnovex.hdgalaxys8icallscreen.database.DataBase;
import com.calnovex.hdgalaxys8icallscreen.helpers.Themehelper;
import com.calnovex.hdgalaxys8icallscreen.helpers.Util;
import com.calnovex.hdgalaxys8icallscreen.helpers.pref_keys;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Call_container extends Service {
	/**
	 * id and num hold the _ID and number of the newest call-log row read by checkstate; name and
	 * tp go with them to the detail screen.
	 */
	String id, num;
	WindowManager wm;
	LayoutParams params;
	View myView;
	String selected_id;
	CardView card_simoption;
	ImageView img_recordings, img_cb, img_close, img_msg, img_star, img_dp,
			img_sim1, img_sim2;
	RelativeLayout lyout_sim1, lyout_sim2;
	Button btn_cancel;
	String Outnumber;
	TextView txt_recordings, txt_name, txt_no, txt_wapp, txt_msg, txt_cb,
			txt_sim1, txt_sim2,txt_type;
	/**
	 * type holds the call-log TYPE code as text and stays "none" when the log can't be read, so no
	 * call-type label is set; tp holds the phone-type label or "Unknown".
	 */
	String  type = "none",tp;
	Intent intent;
	HomeWatcher watch;
	/**
	 * Numbers found by getWhatsAppNumbers for the shown contact name; the list is cleared before
	 * each lookup, and an empty result disables the chat button.
	 */
	List<String> Wapp_number = new ArrayList<>();
	RelativeLayout lyout_main;
	String name;

	ImageView img_wapp;
	/**
	 * Round letter-avatar builder, recreated each time an avatar is drawn in retrieveContactPhoto.
	 */
	private TextDrawable.IBuilder mDrawableBuilder;

	/**
	 * Returning null means clients can't bind; the service runs only through startService and the
	 * broadcasts below.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregisters the close receiver and stops the home-key watcher that onStartCommand
		// started.
		unregisterReceiver(close_callbackcontainer);
		watch.stopWatch();
		// Kills the app's own process, which ends every other component running in it as well.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public int onStartCommand(final Intent intent, int flags, int startId) {
		this.intent = intent;
		// The three receivers listen for plain custom action strings, so any sendBroadcast with
		// these actions drives the overlay: close, hide or show.
		registerReceiver(close_callbackcontainer, new IntentFilter(
				"close_callbackcontainer"));
		registerReceiver(hide_callbackcontainer, new IntentFilter(
				"hide_callbackcontainer"));
		registerReceiver(show_callbackcontainer, new IntentFilter(
				"show_callbackcontainer"));

		// Full-screen system-alert window that keeps the screen on; NOT_TOUCH_MODAL lets touches
		// outside the window go to what is behind it, and TRANSLUCENT allows the layout's
		// transparent areas.
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,
		LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		PixelFormat.TRANSLUCENT);
		params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view becomes the root of its own window when
		// wm.addView runs at the end of this method.
		myView = inflater.inflate(R.layout.callback_dialog, null);

		// The view needs focus so the key listener set below receives the Back key.
		myView.setFocusable(true);
		myView.setFocusableInTouchMode(true);

		img_recordings = (ImageView) myView.findViewById(R.id.img_recording);
		img_cb = (ImageView) myView.findViewById(R.id.img_call);
		img_close = (ImageView) myView.findViewById(R.id.img_close);
		img_msg = (ImageView) myView.findViewById(R.id.img_msg);
		img_dp = (ImageView) myView.findViewById(R.id.img_dp);
		img_wapp = (ImageView) myView.findViewById(R.id.img_wapp);

		txt_recordings = (TextView) myView.findViewById(R.id.txt_recordings);
		txt_name = (TextView) myView.findViewById(R.id.txt_name);
		txt_no = (TextView) myView.findViewById(R.id.txt_no);
		txt_wapp = (TextView) myView.findViewById(R.id.txt_wapp);
		txt_msg = (TextView) myView.findViewById(R.id.txt_msg);
		txt_cb = (TextView) myView.findViewById(R.id.txt_cb);
		txt_type = (TextView) myView.findViewById(R.id.txt_type);

		lyout_main = (RelativeLayout) myView.findViewById(R.id.lyout_main);
		// A missing extra makes getStringExtra return null, leaving Outnumber null; only an
		// exception, such as a null start intent, picks "Unknown".
		try {
			Outnumber = intent.getStringExtra("number");
		} catch (Exception e) {
			Outnumber = "Unknown";
		}
		txt_no.setText(Outnumber);
		// Must run after the views are found, since setdialertheme writes colors into them
		// directly.
		setdialertheme();
		// Reads the newest call-log row and sets up the call-type row and detail button; it needs
		// myView inflated first.
		checkstate(Outnumber);
		try {

			// getContactName returns null without READ_CONTACTS or when no contact matches, and
			// both cases show "Unknown".
			String contact_name = getContactName(getApplicationContext(),
					Outnumber);
			if (contact_name == null) {
				txt_name.setText("Unknown");
			} else {

				txt_name.setText(contact_name);

			}
		}catch (NullPointerException e){
			txt_name.setText("Unknown");
		}
	    // The name label decides the chat button's role: an unknown caller turns it into a "Save"
	    // button that opens the contact editor, while a known name triggers the chat-number
	    // lookup; the click handler later checks for the "Save" text.
	    if(txt_name.getText().toString().equalsIgnoreCase("Unknown")
                ){
            img_wapp.setImageResource(R.drawable.ic_addcontact_cb);
            txt_wapp.setText("Save");

        }else
        {
             getWhatsAppNumbers(txt_name.getText().toString());
        }

		// Must come after the name is set, because the letter avatar uses the name's first
		// character, e.g. "Unknown" gives "U".
		retrieveContactPhoto();

		//Call record
		Log.i("callrecord_all",""+getpreferences(pref_keys.callrecord_all, true));
		// Only logs which recording mode applies; the flag defaults to true when unset, and only
		// the else branch queries the database through checkselectedlist.
		if (getpreferences(pref_keys.callrecord_all, true)) {
			Log.i("callrecord_all", "all");

		} else {
			if (checkselectedlist(Outnumber) == true) {
				Log.i("callrecord_all", "selected");
			} else {
				Log.i("callrecord_all", "else");

			}
		}

		img_recordings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close pattern used by every exit path: the broadcast makes the receiver remove
				// the view and reset preferences, stopService then leads to onDestroy, and the
				// next screen starts with NEW_TASK because a service has no task of its own.
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);

				Intent intent2 = new Intent(Call_container.this,
						CallrecordingList.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("number", Outnumber + "");
				startActivity(intent2);
			}
		});

		img_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				// An sms: URI with ACTION_VIEW opens the default messaging app on a thread for
				// this number.
				Uri data = Uri.fromParts("sms", Outnumber, null);
				sendIntent.setData(data);
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(sendIntent);

			}
		});
		img_wapp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);
				// "Save" is set in onStartCommand for unknown callers; the editor gets the shown
				// number with dashes removed, e.g. "555-0100" becomes "5550100".
				if(txt_wapp.getText().toString().equalsIgnoreCase("Save"))
                {
                    Intent intent2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra(ContactsContract.Intents.Insert.PHONE, txt_no.getText().toString().replace("-","").trim());
                    intent2.setType("vnd.android.cursor.item/person");

                    startActivity(intent2);

                }else {
					// Installed check through PackageManager: if present, a smsto: intent limited
					// to that package opens a chat with Outnumber; otherwise a toast is shown and
					// the store page for the package opens.
					if (whatsappInstalledOrNot("com.whatsapp")) {
						Uri uri = Uri.parse("smsto:" + Outnumber);
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								uri);
						sendIntent.setPackage("com.whatsapp");
						sendIntent.putExtra("sms_body", "The text goes here");
						sendIntent.putExtra("chat", true);
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(sendIntent);
					} else {

						Uri uri = Uri
								.parse("market://details?id=com.whatsapp");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						Toast.makeText(getApplicationContext(),
								"WhatsApp not Installed", Toast.LENGTH_SHORT)
								.show();
						goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(goToMarket);

					}
				}

			}
		});

		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);
			}
		});
		img_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CALL_PHONE is checked at click time; without it the overlay shows a toast and
				// closes instead of dialing.
				if (ActivityCompat.checkSelfPermission(
						getApplicationContext(),
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(),
							"Call Permission Denied", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent("close_callbackcontainer");
					sendBroadcast(intent1);
					Intent intent = new Intent(getApplicationContext(),
							Call_container.class);
					stopService(intent);
				}
				else{
					// Either shows the SIM choice card or dials at once, depending on the dual-SIM
					// state.
					makecall_dual();
				}


			}
		});

		// Tapping the outer lyout_callback area closes the overlay the same way the close button
		// does.
		RelativeLayout linear_callback = (RelativeLayout) myView
				.findViewById(R.id.lyout_callback);
		linear_callback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);
			}
		});

		// Back closes the overlay; returning false lets the event go on to other handlers, and the
		// empty catch swallows any failure from the broadcast or stop calls.
		myView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					try {
						Intent intent1 = new Intent("close_callbackcontainer");
						sendBroadcast(intent1);
						Intent intent = new Intent(getApplicationContext(),
								Call_container.class);
						stopService(intent);
					} catch (Exception e) {

					}
				}
				return false;
			}
		});
		// A short Home press closes the overlay and a long press does nothing; the watcher is
		// stopped in onDestroy.
		watch = new HomeWatcher(this);
		watch.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {

				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);

			}

			@Override
			public void onHomeLongPressed() {

			}

		});
		watch.startWatch();
		// Added last so all texts, images and listeners are in place before the window appears.
		wm.addView(myView, params);
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Resets in_number, call_name and out_number to fixed defaults, then removes the overlay and
	 * stops itself; if removeView throws, for example after a hide already detached the view, the
	 * catch also skips stopSelf, and the sender's stopService still stops the service.
	 */
	private final BroadcastReceiver close_callbackcontainer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SavePreferences(pref_keys.in_number, "1234567890");
			SavePreferences(pref_keys.call_name, "Unknown");
			SavePreferences(pref_keys.out_number, "1234567890");
			try {
				wm.removeView(myView);
				Call_container.this.stopSelf();

			} catch (Exception e) {

				Log.i("err", "" + e);
			}
		}
	};
	/**
	 * Removes the overlay but keeps the service and myView alive, so a show broadcast can add the
	 * same view back.
	 */
	private final BroadcastReceiver hide_callbackcontainer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				wm.removeView(myView);

			} catch (Exception e) {
				Log.i("err", "" + e);
			}
		}
	};
	/**
	 * Re-adds myView with the params from onStartCommand; it expects a hide broadcast to have
	 * removed the view first.
	 */
	private final BroadcastReceiver show_callbackcontainer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wm.addView(myView, params);

		}
	};

	/**
	 * Writes one string to the "pref" file, the same file the three getpreferences readers use;
	 * commit writes synchronously, so the values are stored before the overlay goes away.
	 */
	private void SavePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences("pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the "not installed" signal.
	 */
	private boolean whatsappInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Scans each row of tblcontact and matches with PhoneNumberUtils.compare, which ignores
	 * separators, so "555-0100" matches "5550100"; it returns true on the first match and false
	 * for a null cursor, an empty table or no match.
	 */
	private Boolean checkselectedlist(String number) {
		Boolean is_selected = false;
		DataBase db = new DataBase(getApplicationContext());
		db.open();
		Cursor cursor;
		cursor = db.fetchAll("tblcontact");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				if (PhoneNumberUtils.compare(
						cursor.getString(cursor
								.getColumnIndex("number")), number)) {
					is_selected = true;
					break;
				} else {
					is_selected = false;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		// The cursor and then the database are closed on every path before the result is returned.
		db.close();
		return is_selected;

	}

	/**
	 * Reads the newest call-log entry, not one chosen by the outnumber argument: the "0=0"
	 * selection matches all rows, DATE DESC sorts newest first, and only the first row is used.
	 */
	private void checkstate(String outnumber) {
		String[] projection = new String[] { CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NUMBER_TYPE};
		Cursor cursor = null;

		// Without READ_CALL_LOG nothing below runs, so the type row and detail button keep the
		// layout's defaults.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			cursor = this.getContentResolver().query(

					CallLog.Calls.CONTENT_URI, projection, "0=0", null,
					CallLog.Calls.DATE + " DESC");
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					// Columns are read by their position in the projection: 0 is _ID, 1 is NUMBER,
					// 3 is TYPE and 4 is CACHED_NUMBER_TYPE.
					type = cursor.getString(3);
					id = cursor.getString(0);
					num = cursor.getString(1);
					try{
						 name = getContactName(getApplicationContext(),
						 num);
						 } catch (NullPointerException e) {
						 name = num;
						 }
					// The cached number type is an int code mapped to a label resource such as
					// Mobile; a null or non-numeric value falls to "Unknown".
					try {
					 tp =
					 getResources().getString(ContactsContract.CommonDataKinds.Phone
					 .getTypeLabelResource(Integer.parseInt(cursor.getString(4))));
					 }catch(Exception e){
					 tp = "Unknown";
					 }
					 // A missing or empty contact name falls back to the raw number with an
					 // "Unknown" type label.
					 try{
					 if(name==null){
					 name= num;
					 tp = "Unknown";
					 }else if(name.equalsIgnoreCase("")){
					 name= num;
					 tp = "Unknown";
					 }
					 }catch (Exception e){

					 }

					// A name of "-1" is replaced by "Unknown", with the number shown as "-".
					if (name.equalsIgnoreCase("-1")) {
						name = "Unknown";
						num = "-";
						tp = "Unknown";
					}

				}

			}
			if (cursor != null)
				cursor.close();
			Log.i("type", "" + type);


			// TYPE codes 1, 2 and 3 are CallLog's incoming, outgoing and missed types; a missed
			// call recolors the number instead of changing the icon, and other codes leave the
			// layout's icon and text as they are.
			if (type.equalsIgnoreCase("1")) {
				ImageView img = (ImageView) myView.findViewById(R.id.imageView2);

				img.setImageResource(R.drawable.ic_list_incoming);
				txt_type.setText("Incoming call");


			} else if (type.equalsIgnoreCase("2")) {

				ImageView img = (ImageView) myView.findViewById(R.id.imageView2);

				img.setImageResource(R.drawable.ic_list_outgoing);

				txt_type.setText("Outgoing call");

			} else if (type.equalsIgnoreCase("3")) {
				txt_no.setTextColor(Color.parseColor("#FD6651"));
				txt_type.setText("Missed call");


			}
			// The icon and detail button are shown whenever the call log was readable, even when
			// it had no rows.
			myView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
			// Closes the overlay, then opens Callfullinfo with the newest entry's id, name, number
			// and type label.
			myView.findViewById(R.id.btn_view).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent("close_callbackcontainer");
							sendBroadcast(intent1);
							Intent intent = new Intent(getApplicationContext(),
									Call_container.class);
							stopService(intent);

							Intent intent2 = new Intent(Call_container.this,
									Callfullinfo.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.putExtra("id", id);
							intent2.putExtra("name", name);
							intent2.putExtra("num", num);
							intent2.putExtra("contact_type", tp);
							startActivity(intent2);
						}
					});

		}
	}

	/**
	 * Looks up a display name by number through PhoneLookup's filter URI and returns the first
	 * match; it returns null without READ_CONTACTS, for a null cursor or when nothing matches.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String contactName = null;
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			ContentResolver cr = context.getContentResolver();

			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			Cursor cursor = cr.query(uri, new String[] { Contacts.DISPLAY_NAME },
					null, null, null);

			if (cursor == null) {
				return null;
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactName = cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME));
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return contactName;
	}

	/**
	 * On a dual-SIM phone whose SIM 2 is ready, it swaps the main layout for the SIM choice card;
	 * otherwise it closes the overlay and dials at once. Any exception, including one from
	 * TelephonyInfo, reaches the outer catch, which closes and dials; the click handler has
	 * already checked CALL_PHONE by then.
	 */
	private void makecall_dual() {
		card_simoption = (CardView) myView.findViewById(R.id.card_simoption);

		try {
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
			boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
			if (telephonyInfo.isDualSIM() && isSIM2Ready) {

				card_simoption.setVisibility(View.VISIBLE);
				lyout_main.setVisibility(View.GONE);

				btn_cancel = (Button) myView.findViewById(R.id.btn_cancel);

				lyout_sim1 = (RelativeLayout) myView
						.findViewById(R.id.lyout_sim1);
				lyout_sim2 = (RelativeLayout) myView
						.findViewById(R.id.lyout_sim2);

				// Both SIM icons are recolored to #f1f1f1 by getdrawables.
				Bitmap draw = getdrawables(0, R.drawable.ic_call_sim1);
				((ImageView) myView.findViewById(R.id.img_sim1)).setImageBitmap(draw);

				Bitmap draw2 = getdrawables(0, R.drawable.ic_call_sim2);
				((ImageView) myView.findViewById(R.id.img_sim2)).setImageBitmap(draw2);

				// Carrier names come from the active subscription list, with entries 0 and 1
				// filling the two labels; any exception in this block sets both labels to "SIM 1"
				// and "SIM 2", and a null or empty list leaves the layout's texts.
				try {
					SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(
							Context.TELEPHONY_SUBSCRIPTION_SERVICE);

					List<SubscriptionInfo> subscriptionInfoList = subscriptionManager
							.getActiveSubscriptionInfoList();

					if (  subscriptionInfoList != null
								&& subscriptionInfoList.size()> 0) {
						((TextView) myView.findViewById(R.id.txt_sim1))
								.setText(subscriptionInfoList.get(0).getCarrierName()
										.toString());
						((TextView) myView.findViewById(R.id.txt_sim2))
								.setText(subscriptionInfoList.get(1).getCarrierName()
										.toString());
					}
				} catch (Exception e) {
					((TextView) myView.findViewById(R.id.txt_sim1))
							.setText("SIM 1");
					((TextView) myView.findViewById(R.id.txt_sim2))
							.setText("SIM 2");
				}
				// Each slot row closes the overlay first, then passes its slot index, 0 or 1, to
				// makecall.
				lyout_sim1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent("close_callbackcontainer");
						sendBroadcast(intent1);
						Intent intent = new Intent(getApplicationContext(),
								Call_container.class);
						stopService(intent);

						makecall(0);
					}
				});

				lyout_sim2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent("close_callbackcontainer");
						sendBroadcast(intent1);
						Intent intent = new Intent(getApplicationContext(),
								Call_container.class);
						stopService(intent);

						makecall(1);
					}
				});

				// Cancel closes the overlay and also stores showcontainer as "false".
				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent("close_callbackcontainer");
						sendBroadcast(intent1);
						Intent intent = new Intent(getApplicationContext(),
								Call_container.class);
						stopService(intent);
						SavePreferences(pref_keys.showcontainer, "false");
					}

				});

			} else {
				// Single-SIM path: close first, then dial only when CALL_PHONE is granted.
				Intent intent1 = new Intent("close_callbackcontainer");
				sendBroadcast(intent1);
				Intent intent = new Intent(getApplicationContext(),
						Call_container.class);
				stopService(intent);
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Uri.encode escapes characters such as # so they survive in the tel: URI, e.g.
				// "*#06#" becomes "*%2306%23".
				callIntent.setData(Uri.parse("tel:" + Uri.encode(Outnumber)));
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			        	startActivity(callIntent);
				}
			}

		} catch (Exception e) {
			// Fallback after any failure: close the overlay and dial the number directly.
			Intent intent1 = new Intent("close_callbackcontainer");
			sendBroadcast(intent1);
			Intent intent = new Intent(getApplicationContext(),
					Call_container.class);
			stopService(intent);
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + Uri.encode(Outnumber)));
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		}
	}

	/**
	 * Boolean reader over the "pref" file; the given default is returned when the key is absent.
	 */
	private Boolean getpreferences(String key, Boolean value) {
		SharedPreferences shared_pref = Call_container.this.getApplicationContext()
                .getSharedPreferences("pref", Context.MODE_PRIVATE);
		Boolean id = shared_pref.getBoolean(key, value);
		return id;

	}

	/**
	 * Dials Outnumber with the slot index in the "com.android.phone.extra.slot" extra; it does
	 * nothing when CALL_PHONE is not granted.
	 */
	private void makecall(int i) {

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.putExtra("com.android.phone.extra.slot", i);
		callIntent.setData(Uri.parse("tel:" + Uri.encode(Outnumber)));
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(callIntent);
		}
	}

	/**
	 * Loads the drawable, converts it to a bitmap through Util, and returns a copy recolored to
	 * #f1f1f1.
	 */
	private Bitmap getdrawables(int porter_value, int int_id) {
		Drawable drawable = getResources().getDrawable(int_id);
		getpreferences("infotext_color");

		Bitmap bitmap_image = Util.convertDrawableToBitmap(drawable);
		Bitmap bitmap_new = Util.changeImageColor(bitmap_image,
				Color.parseColor("#f1f1f1"));
		return bitmap_new;

	}

	/**
	 * Applies the first entry of Themehelper's text and background color arrays; Color.parseColor
	 * throws IllegalArgumentException for a string that isn't a valid color.
	 */
	private void setdialertheme() {

		txt_msg.setTextColor(Color.parseColor(Themehelper.text_color[0]));
		txt_cb.setTextColor(Color.parseColor(Themehelper.text_color[0]));
		txt_recordings.setTextColor(Color
				.parseColor(Themehelper.text_color[0]));
		txt_wapp.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		lyout_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));

	}

	/**
	 * When the gallery flag reads "True" in any case, img_dp shows a jpg decoded from a hidden
	 * folder named after the app on external storage, e.g. app name "X" gives
	 * <external>/.X_background/CALLSCREENBackground.jpg; otherwise it shows a drawable named by
	 * the stored position id, defaulting to "background0".
	 */
	private void setdefault() {
		if (getpreferences(pref_keys.OS10CALLSCREEN_FromGallery).equalsIgnoreCase("True")) {
			String app_name = getResources().getString(R.string.app_name);
			String yourFilePath = Environment.getExternalStorageDirectory()
					+ "/." + app_name + "_background/"
					+ "CALLSCREENBackground.jpg";
			System.out.println("path " + yourFilePath);
			 Bitmap bMap = BitmapFactory.decodeFile(yourFilePath);

			img_dp.setImageBitmap(bMap);

		} else {
			int back_res = getResources().getIdentifier(
					getPackageName()
							+ ":drawable/"
							+ getpreferences_back(
							pref_keys.OS10CALLSCREEN_positionid,
							"background0"), null, null);

			img_dp.setImageResource(back_res);
		}

	}

	/**
	 * String reader with a caller-chosen default, unlike getpreferences(String), which always
	 * defaults to "0".
	 */
	private String getpreferences_back(String key, String value) {

		SharedPreferences shared_pref = Call_container.this.getApplicationContext()
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		String id = shared_pref.getString(key, value);
		return id;
	}

	/**
	 * Shows the contact photo for Outnumber or a round letter avatar. PhoneLookup gives the
	 * contact's lookup key, the Phone rows for that key give a photo URI with the thumbnail URI as
	 * fallback, and MediaStore loads the bitmap. Each failure path draws the first letter of
	 * txt_name on a color that ColorGenerator.MATERIAL derives from the whole name, so the same
	 * name always gets the same color.
	 */
	private void retrieveContactPhoto() {
		ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

		try {
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(Outnumber));
		Cursor cursor= getContentResolver().query(contactUri, new String[]{
				Contacts.DISPLAY_NAME,Contacts.LOOKUP_KEY
		}, null, null, null);
		String lookupKey = "";
		String photoUri=null,photothumbUri=null;

		if (cursor.moveToFirst()) {
			cursor.moveToFirst();

			lookupKey = cursor.getString(cursor.getColumnIndex(
					Contacts.LOOKUP_KEY));
		}
		cursor.close();

		// Reference comparison: it holds while lookupKey still points at the initial literal,
		// which means no contact row matched.
		if(lookupKey=="") {
			mDrawableBuilder = TextDrawable.builder().round();

			TextDrawable textDrawable = mDrawableBuilder.build(String.valueOf(txt_name.getText().toString().charAt(0)), mColorGenerator.getColor(txt_name.getText().toString()));
			img_dp.setImageDrawable(textDrawable);

		}else{

			ContentResolver cr = getContentResolver();
			Cursor cur = cr
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[]{
									ContactsContract.CommonDataKinds.Phone.PHOTO_URI,ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
							},
							ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
									+ "=?", new String[]{lookupKey}, null);
                    // Walks every Phone row for the contact, so the URIs from the last row are the
                    // ones used.
                    while (cur.moveToNext()) {
                        photoUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        photothumbUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                    }if(photoUri==null){
                        photoUri = photothumbUri;
                    }

            cur.close();

            // A photoUri that is still null throws here and is caught by the outer catch, which
            // draws the letter avatar.
            if(!photoUri.equalsIgnoreCase("null")) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photoUri));
                    img_dp.setImageBitmap(bitmap);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mDrawableBuilder = TextDrawable.builder().round();

                    TextDrawable textDrawable = mDrawableBuilder.build(String.valueOf(txt_name.getText().toString().charAt(0)), mColorGenerator.getColor(txt_name.getText().toString()));
                    img_dp.setImageDrawable(textDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                    mDrawableBuilder = TextDrawable.builder().round();

                    TextDrawable textDrawable = mDrawableBuilder.build(String.valueOf(txt_name.getText().toString().charAt(0)), mColorGenerator.getColor(txt_name.getText().toString()));
                    img_dp.setImageDrawable(textDrawable);
                }


            }else{
                mDrawableBuilder = TextDrawable.builder().round();

                TextDrawable textDrawable = mDrawableBuilder.build(String.valueOf(txt_name.getText().toString().charAt(0)), mColorGenerator.getColor(txt_name.getText().toString()));
                img_dp.setImageDrawable(textDrawable);
            }

		}
		}catch (Exception e){
			mDrawableBuilder = TextDrawable.builder().round();

			TextDrawable textDrawable = mDrawableBuilder.build(String.valueOf(txt_name.getText().toString().charAt(0)), mColorGenerator.getColor(txt_name.getText().toString()));
			img_dp.setImageDrawable(textDrawable);
			Log.i("",""+e);
		}

	}

	/**
	 * Cuts the bitmap into a circle on a larger transparent canvas with a 4-pixel offset. Example:
	 * a 100x80 bitmap gives radius min(40,50)=40 and a 114x93 output with the circle at (54,44).
	 * The bitmap is drawn at (4,4), and SRC_IN keeps only the pixels inside the circle; the final
	 * stroke uses a transparent color.
	 */
	private Bitmap roundbmp(Bitmap bitmap) {
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		int radius = Math.min(y / 2, x / 2);
		Bitmap output = Bitmap.createBitmap(x + 14, y + 13,Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x / 2 + 4, y / 2 + 4, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 4, 4, paint);
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(1);
		canvas.drawCircle(x / 2 + 4, y / 2 + 4, radius, paint);
		return output;
	}


	/**
	 * Scales the bitmap so its shorter side equals radius, then keeps the top-left
	 * radius-by-radius square masked to a circle. Example: 200x100 with radius 50 gives ratio
	 * min(4,2)=2, which scales it to 100x50; a 50x50 output then gets a circle centered at 25.7
	 * with radius 25.1, and SRC_IN draws the scaled pixels only inside it.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
		Bitmap output;
		if (bitmap.getWidth() != radius || bitmap.getHeight() != radius) {
			float ratio = Math.min(
					(float) bitmap.getWidth() / (float) radius,
					(float) bitmap.getHeight() / (float) radius);
			int width = (int) ((float) bitmap.getWidth() / ratio);
			int height = (int) ((float) bitmap.getHeight() / ratio);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		}
		output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, radius, radius);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		canvas.drawCircle(radius/2+0.7f, radius/2+0.7f, radius/2+0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap = output;

		return bitmap;
	}


    /**
     * Finds raw contacts whose account type is the chat app's package and whose primary display
     * name equals name exactly, then reads DATA3 of their profile data rows. Values starting with
     * "Message " have that prefix removed and are kept, so "Message 5550100" adds "5550100". An
     * empty result greys out and disables the chat button.
     */
    public void getWhatsAppNumbers(String name) {
		Wapp_number.clear();
		String rawContactId = null;
		Cursor rawContacts = getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI,
						new String[]{ContactsContract.RawContacts._ID},
						ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
						new String[]{"com.whatsapp",
								name},
						null);

		while (rawContacts.moveToNext()) {
			rawContactId = rawContacts.getString(rawContacts.getColumnIndex(ContactsContract.RawContacts._ID));
			Cursor phones = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DATA3},
					ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
					new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile",
							rawContactId}, null);
			while (phones.moveToNext()) {
				String phoneNumber = phones.getString(0);
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (phoneNumber.startsWith("Message ")) {

						Wapp_number.add(phoneNumber.replace("Message ", ""));
					}
					Log.e("whatsapp", String.format("%s - %s", name, phoneNumber));
				}
			}
			phones.close();
		}
		rawContacts.close();
        if(Wapp_number.size()==0)
        {
            img_wapp.setEnabled(false);
            img_wapp.setImageResource(R.drawable.ic_des_wapp);
            txt_wapp.setTextColor(Color.parseColor("#e9e8ec"));
        }

	}


	/**
	 * String reader defaulting to "0"; setdefault compares its result with "True".
	 */
	public String getpreferences(String key) {

		SharedPreferences shared_pref = Call_container.this.getApplicationContext()
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		String id = shared_pref.getString(key, "0");
		return id;
	}
}
