/*
 * Shows every row of the kuehlschrank table from an SQLite file on external storage, sorted by
 * description, and marks items whose best-before date is already past. Tapping a row opens a
 * dialog that adds the item to the shopping list, takes one piece out, or opens an edit dialog.
 * Each action opens the database into the shared db field, writes a history row, and closes it
 * again. The list reloads by finishing and restarting this activity. Buttons share the app, mail
 * the contents, or switch to other views, and horizontal swipes on the layout switch views too.
 */
package labi.kuehlschrankfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own listener for list taps and for touches on the slide layout, so
 * onItemClick and onTouch below are wired through this.
 */
public class Uebersichtlist_sort extends Activity implements
		OnItemClickListener, OnTouchListener {

	/**
	 * Finger position at ACTION_DOWN; onTouch compares it with the position at ACTION_UP to detect
	 * a swipe.
	 */
	private int touchX;
	private int touchY;

	private ListView maListViewPerso;
	/**
	 * Shared handle that every handler reassigns when it opens the database; editieren leaves it
	 * open for its dialog buttons to use and close.
	 */
	SQLiteDatabase db;

	/** Called when the activity is first created. */
	@SuppressLint("SdCardPath")
	public void onCreate(Bundle savedInstanceState) {
		// fullscreen
		super.onCreate(savedInstanceState);
		{
			// An unset key yields -1, so fullscreen is applied only when the stored value is
			// exactly 1.
			SharedPreferences settings1 = getSharedPreferences(
					"PREFS_NAMEFREE", MODE_PRIVATE);
			int full = settings1.getInt("full", -1);
			if (full == 1) {
				this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request just above must come before this call, because Android rejects
		// window features requested after the content is set.
		setContentView(R.layout.activity_uebersichtlist_sort);

		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		bildschirm1.setOnTouchListener(this);

		maListViewPerso = (ListView) findViewById(R.id.main_listview);
		ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>();
		// The same fixed path is reopened by every handler in this class, and CREATE_IF_NECESSARY
		// creates an empty file if none exists.
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// SELECT * is read by position: column 0 is the id, 1 the description, 2 the date as
		// JJJJMMTT, and 4 the quantity.
		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by beschreibung", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			// Concatenating with "" turns a null column into the text "null" rather than leaving a
			// null in the map.
			item2.put("nr", "" + c.getString(0));
			item2.put("beschreibung", "" + c.getString(1));
			// JJJJMMTT -> TT.MM.JJJJ
			item2.put("mhd", "" + c.getString(2).charAt(6)
					+ c.getString(2).charAt(7) + "."
					+ c.getString(2).charAt(4) + c.getString(2).charAt(5) + "."
					+ c.getString(2).charAt(0) + c.getString(2).charAt(1)
					+ c.getString(2).charAt(2) + c.getString(2).charAt(3));
			// The line above reorders the date characters at positions 6-7, 4-5 and 0-3 into
			// TT.MM.JJJJ, so it needs at least 8 characters in column 2.
			item2.put("menge", "" + c.getString(4));
			// Today is formatted and then parsed back, which gives midnight today; an item dated
			// today is therefore not before it and is not flagged.
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd",
					Locale.US);
			String newtime = sdfDateTime.format(new java.sql.Date(System
					.currentTimeMillis()));
			java.util.Date date = null;
			java.util.Date date1 = null;
			try {
				date = sdfDateTime.parse(newtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				date1 = sdfDateTime.parse(c.getString(2));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (date1.before(date)) {
				// Only expired rows get this key, and SimpleAdapter leaves abgelaufenL empty for
				// rows without it.
				item2.put("abgelaufen", "!!!");
			}
			listItem2.add(item2);
			c.moveToNext();
		}
		c.close();
		// The keys are bound by position to the view ids, so mhd fills datumL and each key must
		// keep its place in both arrays.
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItem2, R.layout.list_item3, new String[] { "nr",
						"beschreibung", "mhd", "menge", "abgelaufen" },
				new int[] { R.id.nrL, R.id.beschreibungL, R.id.datumL,
						R.id.mengeL, R.id.abgelaufenL });
		maListViewPerso.setAdapter(mSchedule);
		// Closing here is fine because the adapter holds the in-memory maps, not the cursor.
		db.close();

		maListViewPerso.setOnItemClickListener(this);
		Button button1 = (Button) findViewById(R.id.buttonshare);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// activity extra for sharing:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store. \nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Kühlschrank");
				startActivity(Intent.createChooser(sharingIntent,
						"Sharing Kühlschrank"));

			}

		});

		// The mail body is read fresh from the database and ordered by date, not by description,
		// and it uses the raw JJJJMMTT date.
		Button button2 = (Button) findViewById(R.id.buttonmail);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm", Locale.US);
				String newtime = sdfDateTime.format(new java.sql.Date(System
						.currentTimeMillis()));
				// Datum oben

				// Mail Intent
				String[] recipients2 = new String[] { "", "" };
				// The recipient array holds two empty strings, so the mail app opens with no
				// usable address filled in.
				Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients2);
				emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Kühlschrank Inhalt Übersicht per " + newtime);

				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);
				Cursor c = db.rawQuery(
						"SELECT * FROM kuehlschrank order by mhd", null);
				c.moveToFirst();
				// html Get
				StringBuilder emailBodyBuilder = new StringBuilder();
				while (!c.isAfterLast()) {
					emailBodyBuilder.append("Beschreibung: " + c.getString(1)
							+ "<br>Haltbar bis: " + c.getString(2)
							+ "<br>Menge: " + c.getString(4) + "<br><br>");
					c.moveToNext();
				}

				c.close();
				db.close();
				// The body is built as HTML with br tags, and Html.fromHtml turns it into styled
				// text before it goes into the intent.
				emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(emailBodyBuilder.toString()));
				emailIntent2.setType("text/html");
				startActivity(Intent.createChooser(emailIntent2,
						"Send mail client :"));

			}

		});

		Button button3 = (Button) findViewById(R.id.buttonlist1);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// finish() runs before startActivity, so this screen leaves the back stack and is
				// replaced by Uebersicht_sort.
				finish();
				// finish
				// list intent
				Intent myIntent = new Intent(Uebersichtlist_sort.this,
						Uebersicht_sort.class);
				startActivity(myIntent);
			}

		});

		Button buttonsort1 = (Button) findViewById(R.id.buttonsort);
		buttonsort1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Switches to Uebersichtlist, which replaces this screen the same way.
				finish();
				Intent myIntent = new Intent(Uebersichtlist_sort.this,
						Uebersichtlist.class);
				startActivity(myIntent);
			}

		});
	}// ende OnCreate
	
	
	/**
	 * The id and description are read from the tapped row's TextViews, not from the adapter data,
	 * so they carry whatever text the row shows.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		TextView tvnr = (TextView) arg1.findViewById(R.id.nrL);
		TextView tvbeschreibung = (TextView) arg1
				.findViewById(R.id.beschreibungL);
		final String nummer = tvnr.getText().toString();
		final String beschreibung1 = tvbeschreibung.getText().toString()
				.replaceAll("Beschreibung: ", "");
		// replaceAll removes the literal "Nr: " wherever it occurs, and the result is used as the
		// id in the queries below.
		final String nummer1 = nummer.replaceAll("Nr: ", "");
		alert_box.setTitle("Kühlschrank-Tool");
		alert_box.setIcon(R.drawable.background);
		alert_box.setMessage("Was möchten sie mit " + beschreibung1
				+ " machen?");
		alert_box.setPositiveButton("Auf die Einkaufsliste",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// one ... einkaufswagen
						db = openOrCreateDatabase(
								"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
								SQLiteDatabase.CREATE_IF_NECESSARY, null);
						ContentValues values = new ContentValues();
						Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();
						values.put("beschreibung", "" + beschreibung1);
						values.put("menge", "1");
						values.put("created", "" + String.valueOf(millis));
						// insert returns -1 on failure, so the history row and the success toast
						// appear only when the shopping-list row was stored.
						if (db.insert("einkaufsliste", null, values) != -1) {
							ContentValues values1 = new ContentValues();
							values1.put("beschreibung", "" + beschreibung1);
							values1.put("menge", "1");
							values1.put("aktion", "Einkaufsliste hinzugefügt");
							values1.put("created", "" + String.valueOf(millis));
							db.insert("history", null, values1);
							Toast.makeText(Uebersichtlist_sort.this,
									"In den Einkaufswagen verschoben", 2000)
									.show();
						} else {
							Toast.makeText(Uebersichtlist_sort.this,
									"Speichern nicht möglich", 2000).show();
						}
						db.close();
					}
				});

		// Takes one piece out: a quantity above 1 drops by one, while 1 or less deletes the row.
		// For example, 3 becomes 2, and 1 removes the item.
		alert_box.setNegativeButton("1 Stück austragen",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// two ... 1 stk weg
						db = openOrCreateDatabase(
								"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
								SQLiteDatabase.CREATE_IF_NECESSARY, null);
						Cursor c = db
								.rawQuery(
										"SELECT menge FROM kuehlschrank where id=?",
										new String[] { nummer1 });
						c.moveToFirst();
						while (!c.isAfterLast()) {
							String s = c.getString(0);
							// parseInt needs a numeric menge; editieren only saves digit strings,
							// which keeps this parse from failing for edited rows.
							int i = Integer.parseInt(s);
							if(i>1){
							ContentValues args = new ContentValues();
							args.put("menge", i-1);
							Calendar ca = Calendar.getInstance();
							long millis = ca.getTimeInMillis();
							// update history
							ContentValues values1 = new ContentValues();
							values1.put("beschreibung", "" + beschreibung1);
							values1.put("menge", "1");
							values1.put("aktion", "Kühlschrank 1 Stk ausgetragen");
							values1.put("created", "" + String.valueOf(millis));
							// The history row is written before the update, so the log records the
							// removal even though the quantity change follows.
							db.insert("history", null, values1);
							db.update("kuehlschrank", args, "id=?",
									new String[] { nummer1 });
							db.close();
							}
							if (i<=1) {
								String table_name = "kuehlschrank";
								String where = "id = ?";
								String whereArgs[] = new String[] { nummer1 };
								Calendar ca = Calendar.getInstance();
								long millis = ca.getTimeInMillis();
								// update history
								ContentValues values1 = new ContentValues();
								values1.put("beschreibung", "" + beschreibung1);
								values1.put("menge", "1");
								values1.put("aktion", "Kühlschrank gesamt ausgetragen");
								values1.put("created", "" + String.valueOf(millis));
								db.insert("history", null, values1);
								
								db.delete(table_name, where, whereArgs);
								db.close();
							}
							c.moveToNext();
						}
						c.close();
						// Restarting the same activity is how the list rereads the database after
						// the change.
						finish();
						// intent
						Intent myIntent = new Intent(
								Uebersichtlist_sort.this, Uebersichtlist_sort.class);
						startActivity(myIntent);
					}
				});
		alert_box.setNeutralButton("Bearbeiten",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// three ... editieren
						editieren(nummer1);
					}
				});
		alert_box.show();

	}

	/**
	 * Loads the row for the given id into three edit fields. The cursor is closed once the fields
	 * are filled, but db stays open for the Speichern handler.
	 */
	public void editieren(final String nummer) {
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id=?",
				new String[] { nummer });
		c.moveToFirst();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Kühlschrank Inhalt bearbeiten");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView mengetv = new TextView(this);
		final TextView beschreibungtv = new TextView(this);
		final TextView mhdtv = new TextView(this);
		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText mhd = new EditText(this);
		// The number input type only picks a numeric keyboard; the regex check at save time still
		// decides what is accepted.
		menge.setInputType(InputType.TYPE_CLASS_NUMBER);
		mhd.setInputType(InputType.TYPE_CLASS_NUMBER);
		mengetv.setText("Menge:");
		menge.setText("" + c.getString(4));
		beschreibungtv.setText("Beschreibung:");
		beschreibung.setText("" + c.getString(1));
		mhdtv.setText("haltbar bis: JJJJMMTT");
		mhd.setText("" + c.getString(2));
		c.close();

		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(mengetv);
		layout.addView(menge);
		layout.addView(beschreibungtv);
		layout.addView(beschreibung);
		layout.addView(mhdtv);
		layout.addView(mhd);

		builder.setView(layout);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Speichern",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String mengestr = menge.getText().toString();
						String beschreibungstr = beschreibung.getText()
								.toString();
						String mhdstr = mhd.getText().toString();

						// Saving needs mhd to be exactly 8 digits and menge to be one or more
						// digits, so an empty menge is rejected. The description is not checked,
						// and a digit string such as 99999999 passes the date check without any
						// calendar test.
						if (mhdstr.matches("[0-9]+") && mhdstr.length() == 8
								&& mengestr.matches("[0-9]+")) {// number check
							// db
							ContentValues args = new ContentValues();
							args.put("menge", mengestr);
							args.put("beschreibung", beschreibungstr);
							args.put("mhd", mhdstr);
							Calendar ca = Calendar.getInstance();
							long millis = ca.getTimeInMillis();
							// update history
							ContentValues values1 = new ContentValues();
							values1.put("beschreibung", "" + beschreibungstr);
							values1.put("menge", "" + mengestr);
							values1.put("aktion", "Kühlschrank editiert");
							values1.put("created", "" + String.valueOf(millis));
							// History gets the new description and quantity before the row itself
							// is updated.
							db.insert("history", null, values1);

							db.update("kuehlschrank", args, "id=?",
									new String[] { nummer });
							db.close();
							Toast.makeText(Uebersichtlist_sort.this,
									"gespeichert", 2000).show();
							// hier intent neu
							finish();
							Intent myIntent = new Intent(
									Uebersichtlist_sort.this, Uebersichtlist_sort.class);
							startActivity(myIntent);

						} else {
							// On invalid input the database is still closed, so the next edit
							// opens a fresh handle.
							db.close();
							Toast.makeText(
									Uebersichtlist_sort.this,
									"Fehlerhafte Eingabe, nicht gespeichert",
									2000).show();
						}
					}
				});
		builder.setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling closes the handle that editieren left open.
						db.close();
						dialog.dismiss();
					}
				});
		builder.setIcon(R.drawable.background);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * A horizontal move of more than 40 pixels between down and up switches screens; vertical
	 * movement has no effect.
	 */
	public boolean onTouch(View v, MotionEvent touchevent) {
		int aktion = touchevent.getAction();
		if (aktion == MotionEvent.ACTION_DOWN) {
			touchX = (int) touchevent.getX();
			touchY = (int) touchevent.getY();
		}
		if (aktion == MotionEvent.ACTION_UP) {
			int tx = (int) touchevent.getX();
			int ty = (int) touchevent.getY();
			// touchX - tx is start minus end. For example, down at 200 and up at 150 gives 50,
			// which is a left swipe to Einkaufslisteneu. Down at 100 and up at 150 gives -50,
			// which is a right swipe to Uebersicht. Values from -39 to 40 do nothing.
			if (touchX - tx > 40) {
				Intent newIntent = new Intent(this, Einkaufslisteneu.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2, R.anim.slide);
			} else if (touchX - tx <= -40) {
				Intent newIntent = new Intent(this, Uebersicht.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			// Both vertical branches are empty, so touchY is recorded but never changes behaviour.
			if (touchY - ty > 40) {
			} else if (touchY - ty <= 40) {
			}
		}
		// Returning true claims the gesture, which the layout needs in order to keep receiving
		// events up to ACTION_UP after the ACTION_DOWN.
		return true;
	}

}
