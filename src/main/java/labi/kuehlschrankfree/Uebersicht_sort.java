/*
 * Shows the stored fridge items as a list ordered by description, marks each item whose
 * best-before date lies before today, and lets the user act on an item through dialogs. onCreate
 * reads every row of the kuehlschrank table into maps that a SimpleAdapter binds to the row
 * layout, then wires buttons for sharing, mailing the contents and switching screens. Tapping a
 * row offers three actions: add the item to the shopping list, take one piece out, or edit it
 * through editieren, and each change also writes a row to the history table. The db field is
 * shared by all handlers, each of which opens the database file, uses it and closes it again.
 * Handlers that change a row finish this activity and start a new instance, so the list is rebuilt
 * from the database, and horizontal swipes on the layout move to other screens.
 */
package labi.kuehlschrankfree;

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
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registers itself as the item-click listener of the list and the touch listener of the outer
 * layout, so onItemClick and onTouch below receive those events.
 */
public class Uebersicht_sort extends Activity implements AdapterView.OnItemClickListener,
		View.OnTouchListener {

	private ListView maListViewPerso;
	/**
	 * Reassigned by every handler that touches the database; each opens it at the start and closes
	 * it when done, and editieren leaves it open until one of its dialog buttons closes it.
	 */
	SQLiteDatabase db;
	/**
	 * Position of the last ACTION_DOWN, kept until the matching ACTION_UP so onTouch can measure
	 * how far the finger moved.
	 */
	private int touchX;
	private int touchY;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		// Only the value 1 turns on fullscreen; the default -1 for a missing key, or any other
		// value, keeps the normal window.
		final int full = settings.getInt("full", -1); // default -1

		if (full == 1) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Android requires window features to be requested before setContentView and throws
		// otherwise, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uebersicht_sort);

		LinearLayout bildschirm = (LinearLayout) findViewById(R.id.linearlayoutuebersicht);
		// Touches on the outer layout go to onTouch, which turns horizontal swipes into screen
		// changes.
		bildschirm.setOnTouchListener(this);

		// Initialisation de la liste pour mes données
		maListViewPerso = (ListView) findViewById(R.id.main_listview);

		// Création de la ArrayList qui nous permettra de remplir la listView
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		String extstore = Environment.getExternalStorageDirectory().toString();

		// Image file names stored in the table are relative to this folder on external storage.
		String bildPfad =extstore+"/labi.kuehlschrankfree/";

		
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// The loop below reads columns by position: 0 is the id shown as Nr, 1 the description, 2
		// the best-before date as yyyyMMdd text, 3 an optional image file name and 4 the quantity.
		String sql = "SELECT * FROM kuehlschrank order by beschreibung";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();

		// On déclare la HashMap qui contiendra les informations pour un item
		HashMap<String, Object> map;
		// Each row becomes one map whose keys match the adapter's from array; the Nr: and
		// Beschreibung: prefixes added here are stripped again in onItemClick to recover the id
		// and description, so both places must change together.
		while (!c.isAfterLast()) {
			map = new HashMap<String, Object>();
			// on charge l'image dans le layout
			String bildpf = c.getString(3);

			// For an image view, SimpleAdapter reads a numeric string as a drawable resource id
			// and any other string as a URI, so rows without an image get the placeholder drawable
			// and the others get a file path.
			if (bildpf == null) {
				map.put("bild", String.valueOf(R.drawable.no));
			} else {
				map.put("bild", bildPfad + c.getString(3));
			}
			// on ajoute le titre
			map.put("nr", "Nr: " + c.getString(0));
			// on ajoute la description
			map.put("beschreibung", "Beschreibung: " + c.getString(1));
			// on ajoute le mhd
			String mhd = c.getString(2);
			// Reorders the stored text by character position into DD.MM.YYYY: characters 6 and 7
			// give the day, 4 and 5 the month and 0 to 3 the year. The value needs at least eight
			// characters, which editieren enforces on save.
			String mhdMitSlash = mhd.charAt(6) + "" + mhd.charAt(7) + "."
					+ mhd.charAt(4) + "" + mhd.charAt(5) + "." + mhd.charAt(0)
					+ "" + mhd.charAt(1) + "" + mhd.charAt(2) + ""
					+ mhd.charAt(3) + "";
			map.put("mhd", "Haltbar bis: " + mhdMitSlash);
			// on ajoute das Menge
			map.put("menge", "Menge: " + c.getString(4));
			
			
			// Today's date is formatted and parsed back with the same yyyyMMdd pattern, which sets
			// its time of day to midnight, so the comparison below works on whole days.
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd",
					Locale.US);
			String mhdactualDate = sdfDateTime
					.format(new java.sql.Date(System.currentTimeMillis()));

			java.util.Date mhdcurrentTime = null;
			java.util.Date mhd1 = null;

			try {
				mhdcurrentTime = sdfDateTime.parse(mhdactualDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				mhd1 = sdfDateTime.parse(c.getString(2));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// before is true only when the best-before day is strictly earlier than today, so an
			// item dated today is not marked. Rows without this key leave the abgelaufen view with
			// empty text.
			if (mhd1.before(mhdcurrentTime)) {
				map.put("abgelaufen", "ABGELAUFEN");

			}

			// enfin on ajoute cette HashMap dans la arrayList
			listItem.add(map);
			c.moveToNext();
		}
		c.close();

		// Une fois que notre ArrayList est remplie avec toutes les lignes qui
		// vont composer notre ListView, il faut faire le lien entre les données
		// de notre ArrayList et les vues dans le fichier xml. Cette opération
		// se fait grâce à un SimpleAdapter.

		// On crée un SimpleAdapter
		SimpleAdapter mSchedule = new SimpleAdapter(

				this.getBaseContext(),
				// Un Context pour accéder à des éléments graphiques
				listItem,
				// La liste d'items
				R.layout.list_item,
				// Le fichier de description d'un item
				new String[] { "nr", "beschreibung", "mhd", "bild", "menge",
						"abgelaufen" },
				// Les vues du fichier de description d'un item (titre,
				// description et image
				new int[] { R.id.nr, R.id.beschreibung, R.id.mhd, R.id.bild,
						R.id.menge, R.id.abgelaufen });

		// The adapter pairs the from keys with the to view ids by position, so both arrays must
		// keep the same order and length.
		maListViewPerso.setAdapter(mSchedule);
		// Closing here does not affect the list, because the adapter holds only the maps built
		// above, not the cursor.
		db.close();

		maListViewPerso.setOnItemClickListener(this);

		// Bouton Share
		Button shareButton = (Button) findViewById(R.id.buttonshare);
		// Hands a fixed recommendation text to any app that accepts plain text, chosen through the
		// system chooser.
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store. \nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kühlschrank");
				startActivity(Intent.createChooser(sharingIntent, "Sharing Kühlschrank"));
                
			}
		});
		
		// Bouton Mail
		Button mailButton = (Button) findViewById(R.id.buttonmail);
		mailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm", Locale.US);
				String actualDate = sdfDateTime.format(new Date(System
						.currentTimeMillis()));

				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// Recipients are left blank so the user fills them in inside the mail app.
				String[] recipients = new String[] { "", "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Kühlschrank Inhalt Übersicht per " + actualDate);

				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Sorting by the raw yyyyMMdd text orders items by date, soonest expiry first;
				// unlike the list, the mail shows the date unformatted.
				String sql = "SELECT * FROM kuehlschrank order by mhd";
				Cursor c = db.rawQuery(sql, null);
				c.moveToFirst();
				StringBuilder textMail = new StringBuilder();
				
				while (c.isAfterLast() == false) {
					textMail.append("Beschreibung: " + c.getString(1) + "<br>"
							+ "Haltbar bis: " + c.getString(2) + "<br>"
							+ "Menge: " + c.getString(4) + "<br>" + "<br>");
					c.moveToNext();
				}
				c.close();
				db.close();
				// The body is built as HTML with <br> line breaks and converted to styled text by
				// Html.fromHtml before being attached.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(textMail.toString()));
				emailIntent.setType("text/html");

				startActivity(Intent.createChooser(emailIntent,
						"Send mail client :"));

			}
		});

		// Bouton Einkaufsliste
		Button listButton = (Button) findViewById(R.id.buttonlist2);
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calling finish before startActivity replaces this screen, so Back does not
				// return to it.
				finish();
				Intent myIntent = new Intent(Uebersicht_sort.this,
						Uebersichtlist_sort.class);
				startActivity(myIntent);
			}
		});

		// Bouton sortieren
		Button sortButton = (Button) findViewById(R.id.buttonsort);
		sortButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent myIntent = new Intent(Uebersicht_sort.this,
						Uebersicht.class);
				startActivity(myIntent);
			}
		});

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

		// Id and description are read back from the tapped row's text views by removing the
		// prefixes that onCreate added, rather than from the adapter's data.
		TextView tvnr = (TextView) view.findViewById(R.id.nr);
		TextView tvbeschreibung = (TextView) view
				.findViewById(R.id.beschreibung);
		String nummer = tvnr.getText().toString();
		final String beschreibung1 = tvbeschreibung.getText().toString()
				.replaceAll("Beschreibung: ", "");
		final String nummer1 = nummer.replaceAll("Nr: ", "");

		alert_box.setTitle("Kühlschrank-Tool");
		alert_box.setIcon(R.drawable.background);

		alert_box.setMessage("Was möchten sie mit " + beschreibung1 + " machen?");
		alert_box.setPositiveButton("Auf die Einkaufsliste",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						db = openOrCreateDatabase(
								"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
								SQLiteDatabase.CREATE_IF_NECESSARY, null);
						ContentValues cv = new ContentValues();
						Calendar cal = Calendar.getInstance();
						long millis = cal.getTimeInMillis();

						cv.put("beschreibung", "" + beschreibung1);
						cv.put("menge", "1");
						cv.put("created", String.valueOf(millis));
						// insert returns -1 on failure; only a successful insert is logged to
						// history. created is stored as text in the shopping list row but as a
						// number in the history row.
						long neu = db.insert("einkaufsliste", null, cv);
						if (neu != -1) {
							Toast.makeText(Uebersicht_sort.this,
									"In den Einkaufswagen verschoben", 2000)
									.show();
							ContentValues cvh = new ContentValues();

							cvh.put("beschreibung", "" + beschreibung1);
							cvh.put("menge", "1");
							cvh.put("aktion", "Einkaufsliste hinzugefügt");
							cvh.put("created", millis);
							db.insert("history", null, cvh);
						} else {
							Toast.makeText(Uebersicht_sort.this,
									"Speichern nicht möglich", 2000).show();
						}
						db.close();

					}
				});

		alert_box.setNegativeButton("1 Stück austragen",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						db = openOrCreateDatabase(
								"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
								SQLiteDatabase.CREATE_IF_NECESSARY, null);
						String sql = "SELECT menge FROM kuehlschrank where id=?";

						// The id should match at most one row, so the loop normally runs once. A
						// quantity above 1 is decremented, for example 3 becomes 2; a quantity of
						// 1 or less deletes the row. menge must hold an integer string for
						// parseInt.
						Cursor cr = db.rawQuery(sql, new String[] { nummer1 });
						cr.moveToFirst();
						while (cr.isAfterLast() == false) {
							String menge = cr.getString(0);
							int mengezahl = Integer.parseInt(menge);

							if (mengezahl > 1) {
								ContentValues cv = new ContentValues();
								int summemenge = mengezahl - 1;
								cv.put("menge", summemenge);

								Calendar cal = Calendar.getInstance();
								long millis = cal.getTimeInMillis();

								ContentValues cvh = new ContentValues();

								cvh.put("beschreibung", "" + beschreibung1);
								cvh.put("menge", "1");
								cvh.put("aktion",
										"Kühlschrank 1 Stk ausgetragen");
								cvh.put("created", String.valueOf(millis));
								db.insert("history", null, cvh);

								db.update("kuehlschrank", cv, "id=?",
										new String[] { nummer1 });
								db.close();

							}
							if (mengezahl <= 1) {

								String tabelleDel = "kuehlschrank";
								String whereDel = "id = ?";
								String[] whereArgsDel = new String[] { nummer1 };

								Calendar cal = Calendar.getInstance();
								long millis = cal.getTimeInMillis();

								ContentValues cvh = new ContentValues();

								cvh.put("beschreibung", "" + beschreibung1);
								cvh.put("menge", "1");
								cvh.put("aktion",
										"Kühlschrank gesamt ausgetragen");
								cvh.put("created", String.valueOf(millis));
								db.insert("history", null, cvh);
								db.delete(tabelleDel, whereDel, whereArgsDel);
								db.close();

							}
							cr.moveToNext();

						}
						cr.close();
						// Restarting this activity reloads the list so the new quantity or the
						// removed row shows up.
						finish();
						Intent myIntent = new Intent(Uebersicht_sort.this,
								Uebersicht_sort.class);
						startActivity(myIntent);

					}
				});

		alert_box.setNeutralButton("Bearbeiten", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Opens a second dialog prefilled with the stored values of this id.
				editieren(nummer1);
			}
		});
		alert_box.show();

	}

	public void editieren(final String nummer) {

		// The database stays open while the dialog is shown; the Speichern and Abbrechen handlers
		// close it.
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String sql = "SELECT * FROM kuehlschrank where id=?";

		Cursor cr = db.rawQuery(sql, new String[] { nummer });
		cr.moveToFirst();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Kühlschrank Inhalt bearbeiten");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView mengetv = new TextView(this);
		TextView beschreibungtv = new TextView(this);
		TextView mhdtv = new TextView(this);

		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText mhd = new EditText(this);

		menge.setInputType(InputType.TYPE_CLASS_NUMBER);
		mhd.setInputType(InputType.TYPE_CLASS_NUMBER);

		mengetv.setText("Menge:");
		// Fields are prefilled from columns 4, 1 and 2; the cursor is closed right after, since
		// the edit fields keep their own copies of the text.
		menge.setText("" + cr.getString(4));

		beschreibungtv.setText("Beschreibung:");
		beschreibung.setText("" + cr.getString(1));

		mhdtv.setText("haltbar bis: JJJJMMTT");
		mhd.setText("" + cr.getString(2));

		cr.close();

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

						

						// Saves only when mhd is exactly eight digits, the yyyyMMdd form that
						// onCreate reformats and parses, and menge is one or more digits; the
						// description may be anything, even empty. A seven-digit date or an empty
						// quantity saves nothing and shows an error toast.
						if (mhdstr.matches("[0-9]+") && mhdstr.length() == 8
								&& mengestr.matches("[0-9]+")) {

							ContentValues cv = new ContentValues();

							cv.put("menge", mengestr);
							cv.put("beschreibung", beschreibungstr);
							cv.put("mhd", mhdstr);

							Calendar cal = Calendar.getInstance();
							long millis = cal.getTimeInMillis();

							ContentValues cvh = new ContentValues();

							cvh.put("beschreibung", "" + beschreibungstr);
							cvh.put("menge", "" + mengestr);
							cvh.put("aktion", "Kühlschrank editiert");
							cvh.put("created", String.valueOf(millis));
							// History records the new description and quantity, then the row
							// itself is updated by id.
							db.insert("history", null, cvh);
							db.update("kuehlschrank", cv, "id=?", new String[] { nummer });
							db.close();
							Toast.makeText(Uebersicht_sort.this, "gespeichert",
									2000).show();
							finish();
							Intent myIntent = new Intent(Uebersicht_sort.this,
									Uebersicht_sort.class);
							startActivity(myIntent);
						} else {
							db.close();
							Toast.makeText(Uebersicht_sort.this,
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only the down and up actions matter; moves in between are ignored, and only the
		// difference between the two points counts.
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {

			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		if (action == MotionEvent.ACTION_UP) {
			int touchX2 = (int) event.getX();
			int touchY2 = (int) event.getY();
			// A horizontal move of more than 40 pixels counts as a swipe. Down at 300 and up at
			// 250 gives 50, which opens Uebersichtlist; up at 350 gives -50, which opens Neu. A
			// difference of exactly 40 does nothing, while exactly -40 still opens Neu.
			if ((touchX - touchX2) > 40) {
				Intent newIntent = new Intent(this, Uebersichtlist.class);
				finish();
				startActivity(newIntent);
				// overridePendingTransition set right after startActivity and finish picks the
				// slide animations for this switch.
				overridePendingTransition(R.anim.slide2, R.anim.slide);
			} else if ((touchX - touchX2) <= -40) {
				Intent newIntent = new Intent(this, Neu.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			if ((touchY - touchY2) > 40) {

			} else if ((touchY - touchY2) <= -40) {

			}

		}

		// Returning true consumes the event; a false return on ACTION_DOWN would stop the view
		// from delivering the later ACTION_UP.
		return true;
	}

}
