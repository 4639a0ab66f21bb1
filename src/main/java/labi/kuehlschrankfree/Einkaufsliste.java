/*
 * Shows the shopping list stored in the SQLite table einkaufsliste and lets the user strike rows
 * off, copy a row into the kuehlschrank table, delete it or edit it; delete and edit also write a
 * row into the history table. The list is read only once, in onCreate, so every action that
 * changes a table ends by finishing the activity and starting a fresh instance to reload it. All
 * database work goes through the shared db field, which each action reopens on the same file and
 * which its dialog buttons close again. Horizontal swipes on the layout switch to neighbouring
 * screens, and two buttons share an invitation text or mail the whole list.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

/**
 * The activity is its own row-click and touch listener, so passing this wires up onItemClick and
 * onTouch below.
 */
public class Einkaufsliste extends Activity implements OnItemClickListener, OnTouchListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		// The default -1 covers a missing key; only a stored 1 turns on fullscreen, and any other
		// value keeps the status bar.
		int full = settings.getInt("full", -1);

		if (full == 1) {

			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);

		}

		// Window features must be requested before setContentView, because the platform rejects
		// them once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_einkaufsliste);

		final LinearLayout bildschirm = (LinearLayout) findViewById(R.id.linearlayoutslide);
		bildschirm.setOnTouchListener(this);

		Toast.makeText(
				this,
				"lange auf die Produkte drücken um mehr Optionen anzuzeigen",
				2000).show();
		maListViewPerso = (ListView) findViewById(R.id.main_listvieweinkaufsliste);
		// Holds one map per row, keyed by the same names that the adapter below binds to views.
		ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item2;

		// ******************datenbank**************

		try {
			// If opening fails, the activity shows a message, finishes and returns, so the rest of
			// onCreate never runs without a database.
			db = openOrCreateDatabase(
					"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		} catch (SQLException e) {
			Toast.makeText(this, "Datenbank nicht verfügbar", 2000).show();
			finish();
			return;
		}
		
		
		
		// Columns are read by position: 0 is the row id shown as nr, 1 the description, 2 the
		// quantity and 4 the store. Rows come in ascending created order.
		Cursor c = db.rawQuery(
				"SELECT * FROM einkaufsliste order by created", null);
		c.moveToFirst();

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list stays empty.
		while (c.isAfterLast() == false) {
			item2 = new HashMap<String, Object>();
			item2.put("nr", "" + c.getString(0));
			item2.put("beschreibung", "" + c.getString(1));
			item2.put("menge", "" + c.getString(2));
			String store;
			// A missing store becomes an empty string, so the row shows nothing there.
			if (c.getString(4) == null) {
				store = "";
			} else {
				store = c.getString(4);
			}
			item2.put("store", "" + store);
			listItem2.add(item2);
			c.moveToNext();
		}

		c.close();
		// Keys and view ids are paired by position, so nr fills nrE, beschreibung fills
		// beschreibungE, and so on.
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItem2,// Données dans la list
				R.layout.list_item1,// fichier XML de l'élément
				new String[] { "nr", "beschreibung", "menge", "store" },
				new int[] { R.id.nrE, R.id.beschreibungE, R.id.mengeE,
						R.id.storeE, });// intégration donné avec xml

		maListViewPerso.setAdapter(mSchedule);
		// The database is closed as soon as the list is built; each later action opens it again.
		db.close();

		// ******************datenbank**************

		maListViewPerso.setOnItemClickListener(this);
		maListViewPerso.setOnItemLongClickListener(new OnItemLongClickListener() {
			// Returning true consumes the long press, so the same press does not also fire
			// onItemClick and toggle the strike-through.
			public boolean onItemLongClick(AdapterView parent,
					View view, int position, long id) {

				AlertDialog.Builder alert_box = new AlertDialog.Builder(
						Einkaufsliste.this);

				// The row id and description are read back from the row's own views rather than
				// from the data list.
				TextView tvnr = (TextView) view.findViewById(R.id.nrE);
				TextView tvbeschreibung = (TextView) view
						.findViewById(R.id.beschreibungE);

				final String nummer = tvnr.getText().toString();
				// Strips the label prefix if the shown text has one, so "Beschreibung: Milch"
				// becomes "Milch" in the prompt and in the history entry.
				final String beschreibung = tvbeschreibung.getText().toString()
						.replaceAll("Beschreibung: ", "");

				alert_box.setTitle("Kühlschrank-Tool");

				alert_box.setIcon(R.drawable.background);
				alert_box
						.setMessage("Möchten sie "
								+ beschreibung
								+ " von der Einkaufsliste entfernen/bearbeiten/kopieren?");

				// Positive copies the row into the fridge, negative deletes it and neutral opens
				// the edit form.
				alert_box.setPositiveButton("in Kühlschrank kopieren",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								einfuegen(nummer);
							}
						});

				alert_box.setNegativeButton("Entfernen",
						new DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int whichButton) {
								// Reopens the database because onCreate closed it after loading
								// the list.
								db = openOrCreateDatabase(
										"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
										SQLiteDatabase.CREATE_IF_NECESSARY, null);

								String table_name = "einkaufsliste";
								String where = "id = ?";
								String[] whereArgs = { nummer };

								Calendar ca = Calendar.getInstance();
								long millis = ca.getTimeInMillis();

								// The history entry is written before the delete and stores the
								// current time in milliseconds as text in created. It is written
								// even when no row matches the id.
								ContentValues values1 = new ContentValues();
								values1.put("beschreibung", "" + beschreibung);
								values1.put("aktion", "Einkaufsliste gelöscht");
								values1.put("created", String.valueOf(millis));

								db.insert("history", null, values1);
								db.delete(table_name, where, whereArgs);
								db.close();

								Toast.makeText(Einkaufsliste.this,
										"entfernt", 2000).show();
								// Finishing and then restarting the activity rebuilds the list
								// without the deleted row.
								finish();

								Intent myIntent = new Intent(
										Einkaufsliste.this, Einkaufsliste.class);
								startActivity(myIntent);

							}
						});
				alert_box.setNeutralButton("Bearbeiten",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								editieren(nummer);

							}
						});

				alert_box.show();

				return true;
			}
		});

		Button button = (Button) findViewById(R.id.buttonshare);

		// add a click listener to the button
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Sends a fixed plain-text invitation through the system chooser.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store.\nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank");

				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Kühlschrank");

				startActivity(Intent.createChooser(sharingIntent,
						"Sharing Kühlschrank"));

			}
		});

		Button buttonmail = (Button) findViewById(R.id.buttonmail);

		buttonmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Locale.US keeps the digits fixed whatever the device locale is; the time is
				// appended right after "per" in the subject.
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm", Locale.US);

				String newtime = sdfDateTime.format(new Date(System
						.currentTimeMillis()));
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String[] recipients = { "", "" };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Einkaufsliste per" + newtime);

				// Einfuegen von Datenbanken in Text
				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Unlike the screen list this query has no ORDER BY, so the mail lists rows in
				// whatever order SQLite returns.
				Cursor c = db.rawQuery("SELECT * FROM einkaufsliste", null);
				c.moveToFirst();
				StringBuilder emailBodyBuilder = new StringBuilder();
				while (c.isAfterLast() == false) {

					String store;
					if (c.getString(4) == null) {
						store = "";
					} else {
						store = c.getString(4);
					}

					// Each row becomes three labelled lines followed by a blank line.
					// Html.fromHtml below turns the br tags into line breaks.
					emailBodyBuilder.append("Beschreibung: " + c.getString(1)
							+ "<br>Menge: " + c.getString(2) + "<br>Geschäft: "
							+ store + "<br><br>");

					c.moveToNext();
				}

				c.close();
				db.close();

				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(emailBodyBuilder.toString()));

				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent,
						"Send mail client :"));

			}
		});

	}

	/**
	 * Toggles strike-through on four views of the tapped row. The state is read from the first
	 * view only, so all four always switch together. Nothing is saved, so a reload shows every row
	 * unmarked.
	 */
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		TextView tv1 = (TextView) v.findViewById(R.id.beschreibungE);
		TextView tv2 = (TextView) v.findViewById(R.id.mengeE);
		TextView tv3 = (TextView) v.findViewById(R.id.storeE);
		TextView tv4 = (TextView) v.findViewById(R.id.x);

		// toggle the strike-through of the row
		if ((tv1.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
			tv1.setPaintFlags(tv1.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			tv2.setPaintFlags(tv2.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			tv3.setPaintFlags(tv3.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			tv4.setPaintFlags(tv4.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

		} else {
			tv1.setPaintFlags(tv1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv2.setPaintFlags(tv2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv3.setPaintFlags(tv3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv4.setPaintFlags(tv4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		}

	}

	/**
	 * Loads the row with the given id into a prefilled form. The database stays open while the
	 * dialog is shown and is closed by whichever button is pressed. moveToFirst assumes that the
	 * id exists.
	 */
	public void editieren(String nummer) {
		// click editieren
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Cursor c = db
				.rawQuery(
						"SELECT * FROM einkaufsliste where id=?",
						new String[] { nummer });
		c.moveToFirst();

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);
		builder.setTitle("Einkaufsliste bearbeiten");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final TextView mengetv = new TextView(this);
		final TextView beschreibungtv = new TextView(this);
		final TextView storetv = new TextView(this);
		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText store = new EditText(this);

		mengetv.setText("Menge:");
		menge.setText("" + c.getString(2));

		beschreibungtv.setText("Beschreibung:");
		beschreibung.setText("" + c.getString(1));
		storetv.setText("Geschäft:");
		// A null store column is shown as an empty field.
		if (c.getString(4) == null) {
			store.setText("");
		} else {
			store.setText("" + c.getString(4));
		}

		c.close();
		layout.setBackgroundColor(Color.TRANSPARENT);

		layout.addView(mengetv);
		layout.addView(menge);
		layout.addView(beschreibungtv);
		layout.addView(beschreibung);
		layout.addView(storetv);
		layout.addView(store);
		builder.setView(layout);

		builder.setInverseBackgroundForced(true);

		// Saves the three fields without any check, logs the new description and quantity to
		// history, then restarts the activity to show the change.
		builder.setPositiveButton("Speichern",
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

						db.update("einkaufsliste", args, "id=?", new String[] { nummer });

						Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();

						ContentValues values1 = new ContentValues();
						values1.put("beschreibung", "" + beschreibungstr);
						values1.put("menge", "" + mengestr);
						values1.put("aktion", "Einkaufsliste editiert");
						values1.put("created", String.valueOf(millis));

						db.insert("history", null, values1);

						db.close();

						Toast.makeText(Einkaufsliste.this, "gespeichert", 2000)
								.show();
						finish();
						Intent myIntent = new Intent(Einkaufsliste.this,
								Einkaufsliste.class);
						startActivity(myIntent);
					}

				});
		// Closes the database opened when the edit form was built.
		builder.setNegativeButton("Abbrechen",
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

	private ListView maListViewPerso;
	/**
	 * The position of the last ACTION_DOWN, compared with the position at ACTION_UP to detect a
	 * swipe.
	 */
	private int touchX;
	private int touchY;

	/**
	 * For example, a press at x=300 released at x=200 gives 100, which is more than 40, so
	 * Statistik opens. A press at 200 released at 300 gives -100, so Einkaufslisteneu opens. Moves
	 * of less than 40 pixels either way do nothing.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int aktion = event.getAction();

		if (aktion == MotionEvent.ACTION_DOWN) {

			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}

		if (aktion == MotionEvent.ACTION_UP) {

			int tx = (int) event.getX();
			int ty = (int) event.getY();

			if (touchX - tx > 40) {

				Intent newIntent = new Intent(this, Statistik.class);
				// This screen is finished before the next one starts, so it does not remain behind
				// it. overridePendingTransition must come right after startActivity to apply the
				// slide animations.
				finish();

				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2,

				R.anim.slide);

			}

			else if (touchX - tx <= -40) {

				Intent newIntent = new Intent(this, Einkaufslisteneu.class);
				finish();

				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3,

				R.anim.slide4);

			}

			if (touchY - ty <= 40) {

			}

		}

		// Returning true for every event, ACTION_DOWN included, is what lets this view go on
		// receiving the gesture up to ACTION_UP.
		return true;

	}

	/**
	 * Shared by all handlers; each action reassigns it to a new connection to the same file.
	 */
	SQLiteDatabase db;

	/**
	 * Copies a shopping-list row into the kuehlschrank table through a form that also asks for the
	 * best-before date. The copy is not logged to history.
	 */
	public void einfuegen(String nummer) {

		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Cursor c = db
				.rawQuery(
						"SELECT * FROM einkaufsliste where id=?",
						new String[] { nummer });
		c.moveToFirst();

		// The count comes back as a single column and is parsed from its text form.
		Cursor c1 = db.rawQuery("SELECT count(*) FROM kuehlschrank", null);
		c1.moveToFirst();

		// With 4 fridge rows, 4 > 3 shows the limit dialog, and its OK button finishes the
		// activity. With 3 rows the form is shown, and saving it makes 4, so this path never adds
		// a fifth row.
		if (Integer.parseInt(c1.getString(0)) > 3) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle("Gratisversion");

			// Setting Dialog Message
			alertDialog
					.setMessage("In der Testversion sind nur 4 Einträge möglich. Bitte erwerben sie die 0,99€ Vollversion im Google Play Store.");

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}

			});

			alertDialog.setIcon(R.drawable.background);

			// Showing Alert Message
			alertDialog.show();
		} else {
			// Quantity and description are prefilled from the row; the date field starts empty,
			// with a hint about its format.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCancelable(true);
			builder.setTitle("In Kühlschrank eintragen");

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			final TextView mengetv = new TextView(this);
			final TextView beschreibungtv = new TextView(this);
			final TextView datumtv = new TextView(this);
			final EditText menge = new EditText(this);
			final EditText beschreibung = new EditText(this);
			final EditText datum = new EditText(this);

			mengetv.setText("Menge:");
			menge.setText("" + c.getString(2));

			beschreibungtv.setText("Beschreibung:");
			beschreibung.setText("" + c.getString(1));

			datumtv.setText("mindestens haltbar bis: JJJJMMDD");
			// The cursor is closed once its values are copied into the fields, but db stays open
			// for the save or cancel button.
			c.close();
			layout.setBackgroundColor(Color.TRANSPARENT);

			layout.addView(mengetv);
			layout.addView(menge);
			layout.addView(beschreibungtv);
			layout.addView(beschreibung);
			layout.addView(datumtv);
			layout.addView(datum);
			builder.setView(layout);

			builder.setInverseBackgroundForced(true);

			builder.setPositiveButton("Speichern",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String mengestr = menge.getText().toString();
							String beschreibungstr = beschreibung.getText()
									.toString();
							String mhdstr = datum.getText().toString();
							// The date must be exactly eight digits and the quantity one or more
							// digits. "12345678" with quantity "2" is saved; a seven-digit date or
							// a quantity of "2 kg" is rejected.
							if (mhdstr.matches("[0-9]+")
									&& mhdstr.length() == 8
									&& mengestr.matches("[0-9]+")) {

								ContentValues args = new ContentValues();
								args.put("menge", mengestr);
								args.put("beschreibung", beschreibungstr);
								args.put("mhd", mhdstr);

								// Only quantity, description and best-before date are set; other
								// columns take their table defaults.
								db.insert("kuehlschrank", null, args);

								db.close();

								Toast.makeText(Einkaufsliste.this,
										"gespeichert", 2000).show();
								finish();
								Intent myIntent = new Intent(
										Einkaufsliste.this, Einkaufsliste.class);
								startActivity(myIntent);

							} else {
								// On invalid input the database is closed and the dialog is
								// dismissed anyway, so the user has to start again with a long
								// press.
								db.close();
								Toast.makeText(Einkaufsliste.this,
										"Fehlerhafte Eingabe, nicht gespeichert",
										2000).show();

							}
						}

					});
			builder.setNegativeButton("Abbrechen",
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
