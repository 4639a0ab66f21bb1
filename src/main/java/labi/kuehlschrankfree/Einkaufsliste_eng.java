/*
 * Shows the shopping list, and lets the user strike items through, edit them, remove them, move
 * them into the fridge, share the app, or mail the list. onCreate loads every row of the
 * einkaufsliste table into a SimpleAdapter snapshot, then closes the database. Each action reopens
 * the same database file through the shared db field. Actions that change data also write a row to
 * the history table, then finish this activity and start it again so the list is loaded afresh. A
 * horizontal swipe on the outer layout switches to the statistics screen or the new-entry screen.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Einkaufsliste_eng extends Activity implements
		OnItemClickListener, OnTouchListener {

	/**
	 * Shared connection, set by whichever action opened it last and closed by that action's own
	 * path; nothing keeps it open between actions.
	 */
	SQLiteDatabase db;
	private ListView maListViewPerso;
	/**
	 * X and Y where the finger went down, stored on ACTION_DOWN and compared against the lift-off
	 * position on ACTION_UP.
	 */
	private int touchX;
	private int touchY;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored value of 1 turns on fullscreen; the -1 default means a missing key keeps the
		// normal window.
		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		// braucht ein int, also brauche shared preferences
		int full = settings.getInt("full", -1);
		if (full == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_einkaufsliste_eng);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayoutslide);
		// Swipes are detected on this layout, not on the ListView, so item taps still reach the
		// list listeners.
		layout.setOnTouchListener(this);
		Toast.makeText(this, "hold long to get the context menu", 2000).show();
		// Liste mit unserer ID deklarieren
		maListViewPerso = (ListView) findViewById(R.id.main_listvieweinkaufsliste);

		// ArrayList definieren
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		// If opening fails, a toast is shown and the activity finishes before any query runs.
		try {
			db = openOrCreateDatabase(
					"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		} catch (SQLException e) {
			Toast.makeText(this, "database not available", 2000).show();
			finish();
			return;
		}
		// Liste mit Daten fuellen
		Cursor c = db.rawQuery("SELECT * FROM einkaufsliste order by created",
				null);
		// Reads each row by column position: 0 is the row id shown as "nr", 1 the description, 2
		// the amount and 4 the store; the "" + prefix turns a null into the text "null" for the
		// first three.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			HashMap<String, Object> map;
			map = new HashMap<String, Object>();

			map.put("nr", "" + c.getString(0));
			map.put("beschreibung", "" + c.getString(1));
			map.put("menge", "" + c.getString(2));
			String store1;
			// Store is the only column checked for null, so a missing store shows as blank rather
			// than "null".
			if (c.getString(4) == null) {
				store1 = "";
			} else {
				store1 = c.getString(4);
			}

			map.put("store", "" + store1);

			listItems.add(map);
			c.moveToNext();
		}
		c.close();
		// Layoutgestaltung, Adapter
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItems, R.layout.list_item1, new String[] { "nr",
						"beschreibung", "menge", "store" }, new int[] {
						R.id.nrE, R.id.beschreibungE, R.id.mengeE, R.id.storeE });
		// ListView mit View verbinden
		maListViewPerso.setAdapter(mSchedule);

		// The adapter holds its own list of maps, so the database can close here; later actions
		// reopen it.
		db.close();

		maListViewPerso.setOnItemClickListener(this);
		maListViewPerso
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView arg0, View arg1,
							int arg2, long arg3) {
						// The id is taken from the row's visible nrE text, so the layout must show
						// the raw id for the remove, edit and to-fridge actions to find the row.
						AlertDialog.Builder alert_box = new AlertDialog.Builder(
								Einkaufsliste_eng.this);
						TextView tvnr = (TextView) arg1.findViewById(R.id.nrE);
						final TextView tvbeschreibung = (TextView) arg1
								.findViewById(R.id.beschreibungE);
						final String nummer = tvnr.getText().toString();
						String beschreibung11 = tvbeschreibung.getText()
								.toString();
						// Drops any "Beschreibung: " label from the displayed text so only the
						// item name goes into the message and the history row.
						final String beschreibung1 = beschreibung11.replaceAll(
								"Beschreibung: ", "");
						alert_box.setTitle("Fridge Tool");
						alert_box.setIcon(R.drawable.background);
						alert_box.setMessage("remove " + beschreibung1
								+ " from the shopping list or edit or add to fridge?");

						alert_box.setPositiveButton("to fridge",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										einfuegen(nummer);
									}
								});

						alert_box.setNegativeButton("remove",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Removal logs a history row holding the description, the
										// action text and the current time in milliseconds, then
										// deletes the shopping row by id.
										db = openOrCreateDatabase(
												"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
												SQLiteDatabase.CREATE_IF_NECESSARY,
												null);
										String table_name = "einkaufsliste";
										String where = "id = ?";
										String[] whereArgs = { nummer };
										Calendar ca = Calendar.getInstance();
										long millis = ca.getTimeInMillis();
										// log the removal in the history table
										ContentValues values = new ContentValues();
										values.put("beschreibung", ""
												+ beschreibung1);
										values.put("aktion",
												"removed from shopping list");
										values.put("created",
												String.valueOf(millis));
										db.insert("history", null, values);
										db.delete(table_name, where, whereArgs);
										db.close();
										Toast.makeText(
												Einkaufsliste_eng.this,
												"removed", 2000).show();
										// The screen is finished and started again because the
										// adapter shows the old snapshot and would still list the
										// deleted row.
										finish();
										Intent myIntent = new Intent(
												Einkaufsliste_eng.this,
												Einkaufsliste_eng.class);
										startActivity(myIntent);
									}
								});
						alert_box.setNeutralButton("edit",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										editieren(nummer);
									}
								});
						alert_box.show();

						// Returning true consumes the long press, so the normal item click does
						// not also toggle the strikethrough.
						return true;
					}
				});

		Button button1 = (Button) findViewById(R.id.buttonshare);
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Plain-text share through the system chooser; it touches no list data.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"I am using the Fridge Tool from Google Play Store.\n" +
										"You must have seen this: \n\n" +
										"https://play.google.com/store/apps/details?id=labi.kuehlschrank"
										);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fridge Tool");
				startActivity(Intent.createChooser(sharingIntent,
						"Sharing Fridge Tool"));
			}
		});

		Button button2 = (Button) findViewById(R.id.buttonmail);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The subject carries the current time as day.month.year hour:minute, using the US
				// locale so the digits do not change with device settings.
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm", Locale.US);
				String newtime = sdfDateTime.format(new Date(System
						.currentTimeMillis()));
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] recipients = new String[] { "", "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"shopping list " + newtime);
				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Unlike the on-screen list this query has no ORDER BY, so the mailed order is
				// whatever SQLite returns.
				Cursor c = db.rawQuery("SELECT * FROM einkaufsliste", null);
				c.moveToFirst();
				StringBuilder sb = new StringBuilder();
				while (c.isAfterLast() == false) {

					String store1;
					if (c.getString(4) == null) {
						store1 = "";
					} else {
						store1 = c.getString(4);
					}

					// Each row becomes three lines joined with <br>, with an empty line between
					// items; Html.fromHtml turns this into styled text for the mail body.
					sb.append("description: " + c.getString(1) + "<br>"
							+ "amount: " + c.getString(2) + "<br>" + "store: "
							+ store1 + "<br><br>");
					c.moveToNext();
				}
				c.close();
				db.close();
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(sb.toString()));
				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent,
						"Send mail client :"));
			}
		});

	}

	// onClick Methode erzeugen
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Toggles strikethrough on all four text views of the tapped row as a visual tick-off;
		// nothing is written to the database, so the marks are lost when the list reloads.
		TextView tv1 = (TextView) arg1.findViewById(R.id.beschreibungE);
		TextView tv2 = (TextView) arg1.findViewById(R.id.mengeE);
		TextView tv3 = (TextView) arg1.findViewById(R.id.storeE);
		TextView tv4 = (TextView) arg1.findViewById(R.id.x);
		int paintFlags = tv1.getPaintFlags();
		// Only the description's flag is tested, and the other three views are set to match it, so
		// all four stay in step.
		if ((paintFlags & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
			// Ausgestrichen
			tv1.setPaintFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
			tv2.setPaintFlags(tv2.getPaintFlags()
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
			tv3.setPaintFlags(tv3.getPaintFlags()
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
			tv4.setPaintFlags(tv4.getPaintFlags()
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// Nicht ausgestrichen

			tv1.setPaintFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
			tv2.setPaintFlags(tv2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv3.setPaintFlags(tv3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv4.setPaintFlags(tv4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

	}

	/**
	 * Opens the database and leaves it open while the dialog is showing, because the save and
	 * cancel handlers use and close db.
	 */
	public void editieren(final String nummer) {
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = db.rawQuery("SELECT * FROM einkaufsliste where id=?",
				new String[] { nummer });
		// Expects the id to match a row; all the getters below read that first row.
		c.moveToFirst();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		builder.setTitle("edit shopping list entry");

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);

		final TextView mengetv = new TextView(this);
		final TextView beschreibungtv = new TextView(this);
		final TextView storetv = new TextView(this);
		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText store = new EditText(this);
		mengetv.setText("Amount:");
		menge.setText("" + c.getString(2));
		beschreibungtv.setText("Description:");
		beschreibung.setText("" + c.getString(1));
		storetv.setText("Store:");
		if (c.getString(4) == null) {
			store.setText("");
		} else {
			store.setText("" + c.getString(4));
		}

		c.close();
		container.setBackgroundColor(Color.TRANSPARENT);
		container.addView(mengetv);
		container.addView(menge);
		container.addView(beschreibungtv);
		container.addView(beschreibung);
		container.addView(storetv);
		container.addView(store);

		// set the view
		builder.setView(container);

		builder.setInverseBackgroundForced(true);
		// Save logs the new description and amount to history first, then updates amount,
		// description and store for the row with this id.
		builder.setPositiveButton("save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String mengestr = menge.getText().toString();
						String beschreibungstr = beschreibung.getText()
								.toString();
						String storestr = store.getText().toString();

						ContentValues args = new ContentValues();

						args.put("menge", mengestr);
						args.put("beschreibung", beschreibungstr);
						args.put("store", storestr);
						Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();
						// log the edit in the history table
						ContentValues values = new ContentValues();
						values.put("beschreibung", "" + beschreibungstr);
						values.put("menge", "" + mengestr);
						values.put("aktion", "shopping list edited");
						values.put("created", String.valueOf(millis));
						db.insert("history", null, values);
						db.update("einkaufsliste", args, "id=?",
								new String[] { nummer });
						db.close();
						Toast.makeText(Einkaufsliste_eng.this,
								"saved", 2000).show();
						// Restarts the screen so the edited values appear.
						finish();
						Intent myIntent = new Intent(Einkaufsliste_eng.this,
								Einkaufsliste_eng.class);
						startActivity(myIntent);
					}
				});

		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the connection that editieren opened.
						db.close();
						dialog.dismiss();
					}
				});

		builder.setIcon(R.drawable.background);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive at this
		// listener.
		final int aktion = event.getAction();
		if (aktion == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX(); // Zur Erkennung der Bewegungsart
			touchY = (int) event.getY();
		}
		if (aktion == MotionEvent.ACTION_UP) {
			int tx = (int) event.getX(); // Zur Erkennung der Bewegungsart
			int ty = (int) event.getY();
			// A positive difference means the finger moved left: down at x=300 and up at x=200
			// gives 100 > 40, so the statistics screen opens; down at 200 and up at 300 gives
			// -100, so the new-entry screen opens; moves within 40 pixels do nothing.
			if ((touchX - tx) > 40) {
				Intent newIntent = new Intent(Einkaufsliste_eng.this,
						Statistik_eng.class);
				finish();

				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2, R.anim.slide);

			} else if ((touchX - tx) <= -40) {
				Intent newIntent = new Intent(Einkaufsliste_eng.this,
						Einkaufslisteneu_eng.class);
				finish();

				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			if ((touchY - ty) > 40) {

			} else if ((touchY - ty) <= -40) {

			}
		}

		return true;
	}

	/**
	 * Copies a shopping item into the fridge table, once the free-version count check passes.
	 */
	public void einfuegen(final String nummer) {
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = db.rawQuery("SELECT * FROM einkaufsliste where id=?",
				new String[] { nummer });
		c.moveToFirst();

		Cursor c2 = db.rawQuery("SELECT count(*) FROM kuehlschrank", null);
		c2.moveToFirst();
		// The count is read as a string and parsed; with 4 or more fridge rows already stored
		// (count > 3), only the limit dialog is shown.
		if (Integer.parseInt(c2.getString(0)) > 3) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			// Setting Dialog Title
			alertDialog.setTitle("Free Version");

			// Setting Dialog Message
			alertDialog
					.setMessage("This is the trial version with 4 items in the fridge. "
							+ "Please get the 0,99€ full version in the google play"
							+ " store.");

			// Setting OK Button
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK closes this whole activity, not just the dialog.
							finish();
						}
					});

			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.background);

			// Showing Alert Message
			alertDialog.show();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);

			builder.setTitle("add to fridge content");

			LinearLayout container = new LinearLayout(this);
			container.setOrientation(LinearLayout.VERTICAL);

			final TextView mengetv = new TextView(this);
			final TextView beschreibungtv = new TextView(this);
			final TextView datumtv = new TextView(this);
			final EditText menge = new EditText(this);
			final EditText beschreibung = new EditText(this);
			final EditText datum = new EditText(this);
			mengetv.setText("amount:");
			menge.setText("" + c.getString(2));
			beschreibungtv.setText("description:");
			beschreibung.setText("" + c.getString(1));
			// The best-before field starts empty; its label asks for eight digits as year, month,
			// day.
			datumtv.setText("best before: YYYYMMDD");

			c.close();
			container.setBackgroundColor(Color.TRANSPARENT);
			container.addView(mengetv);
			container.addView(menge);
			container.addView(beschreibungtv);
			container.addView(beschreibung);
			container.addView(datumtv);
			container.addView(datum);

			// set the view
			builder.setView(container);

			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String mengestr = menge.getText().toString();
							String beschreibungstr = beschreibung.getText()
									.toString();
							String mhdstr = datum.getText().toString();

							// Accepts only exactly 8 digits for the date and digits only for the
							// amount: "2" passes but "2.5" fails on the dot, and a 7-digit date is
							// rejected; on failure nothing is written.
							if (mhdstr.matches("[0-9]+")
									&& mhdstr.length() == 8
									&& mengestr.matches("[0-9]+")) {
								ContentValues args = new ContentValues();

								args.put("menge", mengestr);
								args.put("beschreibung", beschreibungstr);
								args.put("mhd", mhdstr);
								// Inserts amount, description and date into kuehlschrank; the
								// shopping list row itself is left in place.
								db.insert("kuehlschrank", null, args);
								db.close();

								Toast.makeText(
										Einkaufsliste_eng.this, "saved", 2000).show();
								finish();
								Intent myIntent = new Intent(
										Einkaufsliste_eng.this,
										Einkaufsliste_eng.class);
								startActivity(myIntent);
							} else {
								// The connection is closed here too, so a second save attempt from
								// the same dialog has no open database.
								db.close();
								Toast.makeText(
										Einkaufsliste_eng.this,
										"invalid input, not saved", 2000).show();

							}

						}
					});

			builder.setNegativeButton("cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							db.close();
							dialog.dismiss();
						}
					});

			builder.setIcon(R.drawable.background);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

}
