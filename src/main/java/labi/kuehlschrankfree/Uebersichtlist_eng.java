/*
 * Lists the fridge items stored in an SQLite file on external storage, sorted by the mhd column,
 * and marks with "!!!" every item whose date is before today. From the list the user can share the
 * app, mail the whole list, copy an item to the shopping list, take one piece out, or edit its
 * amount, description and date. Each database action opens the file into the shared db field and
 * closes it after its work. Successful changes finish this activity and start it again so that
 * onCreate reloads the list. Horizontal swipes on the layout switch to the shopping list or the
 * overview activity.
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
 * The activity is its own item-click listener for the list and its own touch listener for the
 * sliding layout.
 */
public class Uebersichtlist_eng extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Each handler reassigns this field when it opens the database. After editieren returns, the
	 * handle stays open until the dialog's save or cancel button closes it.
	 */
	SQLiteDatabase db;

	/**
	 * Set on ACTION_DOWN and compared with the finger-up position in onTouch to tell the swipe
	 * direction.
	 */
	private int touchX;
	private int touchY;

	private ListView maListViewPerso;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored value of 1 turns on fullscreen. The default of -1, or any other value, leaves
		// the normal window.
		SharedPreferences settings1 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		int full = settings1.getInt("full", -1);
		if (full == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_uebersichtlist_eng);
		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		bildschirm1.setOnTouchListener(this);
		maListViewPerso = (ListView) findViewById(R.id.main_listview);
		// Erstellen einer Liste
		ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>();


		// CREATE_IF_NECESSARY creates the file at this fixed path if it does not exist yet. The
		// query's columns are read by index: 0 is the id shown as nr, 1 the description, 2 the
		// date and 4 the amount. Column 3 is never read.
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",  
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Daten auslesen
		Cursor c2 = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list shows no rows.
		c2.moveToFirst();
		while (!c2.isAfterLast()) {
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			item2.put("nr", "" + c2.getString(0));
			item2.put("beschreibung", "" + c2.getString(1));
			String str = c2.getString(2);
			// The stored date is in yyyyMMdd form and needs at least eight characters. It is
			// rearranged for display, so "12345678" becomes "78.56.1234".
			item2.put("mhd", "" + str.charAt(6) + str.charAt(7) + "." + str.charAt(4) + str.charAt(5) + "." + str.charAt(0) + str.charAt(1) + str.charAt(2) + str.charAt(3));
			item2.put("menge", "" + c2.getString(4));

			// Date abgleich
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// Formatting the current time and then parsing it back gives today's date at midnight.
			// As a result, items dated today are not flagged as expired.
			Date now = new Date(System.currentTimeMillis());
			String newtime = sdfDateTime.format(now);

			java.util.Date d1 = null;
			java.util.Date d2 = null;

			try {
				d1 = sdfDateTime.parse(newtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				d2 = sdfDateTime.parse(c2.getString(2));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// before() is strict, so only items dated earlier than today get the "!!!" key. Rows
			// without that key leave the adapter's abgelaufenL view empty.
			if (d2.before(d1)) {
				item2.put("abgelaufen", "!!!");
			}

			// Date abgleich ende
			listItem2.add(item2);

			// in den nächsten Eintrag bewegen
			c2.moveToNext();
		}
		// close Cursor
		c2.close();
		// ListAdapter erstellen
		SimpleAdapter mSchedule = new SimpleAdapter(
				this.getBaseContext(), // Context
				listItem2, // Daten
				R.layout.list_item3, // ListItem XML
				new String[] { "nr", "beschreibung", "mhd", "menge",
				"abgelaufen" }, // AttributNamen
				new int[] { R.id.nrL, R.id.beschreibungL, R.id.datumL, R.id.mengeL,
						R.id.abgelaufenL });

		// Set the SimpleAdapter as the ListView's adapter.
		maListViewPerso.setAdapter(mSchedule);
		// The rows were already copied into the maps, so the adapter no longer needs the database
		// and it can be closed here.
		db.close();

		maListViewPerso.setOnItemClickListener(this);

		Button button1 = (Button) findViewById(R.id.buttonshare);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Share an app
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Sent as plain text through the system chooser, so the user picks the target app.
				String shareBody = "I am using the Fridge Tool from the Google Play Store. \nYou must have seen this: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fridge Tool");
				startActivity(Intent.createChooser(sharingIntent,
				"Sharing Fridge Tool"));
			}
		});

		Button button2 = (Button) findViewById(R.id.buttonmail);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Mail Versand

				SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
				Date now = new Date(System.currentTimeMillis());
				String newtime = sdfDateTime.format(now);

				Intent emailIntent2 = new Intent(
						android.content.Intent.ACTION_SEND);

				// Nun die Mail-Empfaenger (also TO) eintragen:
				String[] recipients2 = new String[] { "", "" };
				emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients2);

				// Den Betreff der Eamil eintragen
				emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Fridge content overview " + newtime);

				// Datenbank oeffnen
				db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY,
						null);

				// Daten auslesen
				Cursor c2 = db.rawQuery(
						"SELECT * FROM kuehlschrank order by mhd", null);
				c2.moveToFirst();
				StringBuilder eMailText = new StringBuilder();
				while (!c2.isAfterLast()) {

					// Each item becomes an HTML block with <br> line breaks. The date is sent in
					// its raw yyyyMMdd form, unlike the reformatted date in the list.
					eMailText.append("Description: " + c2.getString(1) 
							+ "<br>best before: " + c2.getString(2) 
							+ "<br>amount: " + c2.getString(4) + "<br><br>");
					c2.moveToNext();
				}
				// close Cursor
				c2.close();
				db.close();

				// Html.fromHtml turns the <br> tags into line breaks in styled text before the
				// text is handed to the mail app.
				emailIntent2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(eMailText.toString()));
				emailIntent2.setType("text/html");
				startActivity(Intent.createChooser(emailIntent2,
				"Send mail client :"));

			}
		});

		Button button3 = (Button) findViewById(R.id.buttonlist1);
		button3.setOnClickListener(new View.OnClickListener() {
			// Calling finish() before starting the overview removes this screen from the back
			// stack, so Back does not return here.
			public void onClick(View view) {
				//finish alte actividy
				finish();
				//Übersicht öffnen
				Intent myIntent = new Intent(Uebersichtlist_eng.this,Uebersicht_eng.class);
				Uebersichtlist_eng.this.startActivity(myIntent);
			}
		});

		Button button4 = (Button) findViewById(R.id.buttonsort);
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//finish alte actividy
				finish();
				//Sortierte Übersicht öffnen
				Intent myIntent = new Intent(Uebersichtlist_eng.this,Uebersichtlist_eng_sort.class);
				Uebersichtlist_eng.this.startActivity(myIntent);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

		TextView tvnr = (TextView)view.findViewById(R.id.nrL);
		TextView tvbeschreibung = (TextView)view.findViewById(R.id.beschreibungL);

		// The id and description are read back from the clicked row's views, and "no: " and
		// "description: " are stripped if present. nummer1 becomes the id used in every WHERE
		// clause.
		String nummer = tvnr.getText().toString();
		String beschreibung1 = tvbeschreibung.getText().toString();
		final String beschreibung=beschreibung1.replaceAll("description: ", "");
		final String nummer1=nummer.replaceAll("no: ", "");
		alert_box.setTitle("Fridge Tool");
		alert_box.setIcon(R.drawable.background);
		alert_box.setMessage("What would you like to do with "+ beschreibung +"?");
		// Adds one piece of the item to einkaufsliste, using the current time in milliseconds as
		// created. The history row is written only when insert does not return -1, which signals
		// failure.
		alert_box.setPositiveButton("copy to shopping list", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				// Datenbank öffnen
				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Daten speichern 

				ContentValues initialValues = new ContentValues();
				Calendar ca = Calendar.getInstance();
				long time = ca.getTimeInMillis();

				initialValues.put("beschreibung", "" + beschreibung);
				initialValues.put("menge", "1");
				initialValues.put("created", String.valueOf(time));

				if(db.insert("einkaufsliste", null, initialValues) != -1)
				{
					ContentValues initialValues1 = new ContentValues();
					initialValues1.put("beschreibung", "" + beschreibung);
					initialValues1.put("menge", "1"); 
					initialValues1.put("aktion", "added to shopping list"); 
					initialValues1.put("created", String.valueOf(time));
					//Eintrag in History

					db.insert("history", null, initialValues1);

					Toast toast = Toast.makeText(
							Uebersichtlist_eng.this, "copied to shopping list", 2000);
					toast.show();
				} else {
					Toast toast = Toast.makeText(Uebersichtlist_eng.this,
							"not saved", 2000);
					toast.show();
				}
				db.close();
			}
		});

		// Reads the current amount of the clicked id. For an amount of 3, the row is updated to 2
		// and the removal is logged. For 1 or less, the removal is logged and the row is deleted.
		// The activity then restarts to show the new state.
		alert_box.setNegativeButton("carry 1 pcs out", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Kühli -Datenbank öffnen
				db = openOrCreateDatabase(
						"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);
				// Menge des Eintrags laden
				Cursor c2 = db
						.rawQuery("SELECT menge FROM kuehlschrank where id=?", new String[] { nummer1 });
				// Den ersten Eintrag Laden
				c2.moveToFirst();

				// Solange nicht der letzte Eintrag erreicht ist
				while (!c2.isAfterLast()) {
					//extract daten 
					String strmenge = c2.getString(0);
					int menge = Integer.parseInt(strmenge);
					if(menge > 1)
					{
						ContentValues val = new ContentValues(); 
						// ContentValues stores the decremented amount as an int, while the other
						// handlers store amounts as strings.
						val.put("menge", (menge-1));

						Calendar ca = Calendar.getInstance();
						long time = ca.getTimeInMillis();

						ContentValues initialValues1 = new ContentValues();
						initialValues1.put("beschreibung", "" + beschreibung);
						initialValues1.put("menge", "1"); 
						initialValues1.put("aktion", "fridge content 1 pcs removed"); 
						initialValues1.put("created", String.valueOf(time));
						//Eintrag in History

						db.insert("history", null, initialValues1);

						db.update("kuehlschrank", val, "id=?", new String[] { nummer1 });
						db.close();
					}

					// Covers 1 as well as 0 or negative stored amounts. Because the previous
					// branch does not change menge, at most one of the two branches runs for a
					// row.
					if(menge<=1){ //Eintrag löschen wenn menge<=1 ist

						String table_name = "kuehlschrank";
						String where = "id = ?";
						String[] whereArgs = new String[] { nummer1 };

						Calendar ca = Calendar.getInstance();
						long time = ca.getTimeInMillis();

						ContentValues initialValues1 = new ContentValues();
						initialValues1.put("beschreibung", "" + beschreibung);
						initialValues1.put("menge", "1"); 
						initialValues1.put("aktion", "fridge content completely removed"); 
						initialValues1.put("created", String.valueOf(time));
						//Eintrag in History

						db.insert("history", null, initialValues1);


						//Löschen

						db.delete(table_name, where, whereArgs);
						db.close();
					}
					// in den nächsten Eintrag bewegen
					c2.moveToNext();
				}
				// Cursor schließen
				c2.close();

				// Restarting the activity runs onCreate again, which rebuilds the list from the
				// database.
				finish(); // alte activity
				//Übersicht neu öffnen
				Intent myIntent = new Intent(Uebersichtlist_eng.this,Uebersichtlist_eng.class);
				Uebersichtlist_eng.this.startActivity(myIntent);

			}
		});

		alert_box.setNeutralButton("edit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the edit dialog for the same id.
				editieren(nummer1);
			}
		});
		alert_box.show();
	}


	/**
	 * Loads the row with the given id, fills three edit fields with its amount, description and
	 * date, and shows them in a dialog. The database handle opened here stays in db while the
	 * dialog is showing, and the save and cancel buttons close it.
	 */
	public void editieren(final String nummer){
		// Datenbank Öffnen
		db = openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Daten auslesen with specific nummer			
		Cursor c1 = db.rawQuery("SELECT * FROM kuehlschrank where id=?", new String[] { nummer });
		// Den ersten Eintrag Laden
		c1.moveToFirst();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("edit fridge content");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView mengetv = new TextView(this);
		final TextView beschreibungtv = new TextView(this);
		final TextView mhdtv = new TextView(this);

		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText mhd = new EditText(this);

		// Inputtyp auf nummer setzen
		menge.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The number input type only limits the keyboard. The save handler still checks the
		// entered text.
		mhd.setInputType(InputType.TYPE_CLASS_NUMBER);


		mengetv.setText("Amount:");
		menge.setText("" + c1.getString(4));

		beschreibungtv.setText("Description:");
		beschreibung.setText("" + c1.getString(1));

		// The label shows the required eight-digit year, month, day order, which the list display
		// and the ORDER BY on mhd depend on.
		mhdtv.setText("best before: JJJJMMTT");
		mhd.setText("" + c1.getString(2));

		c1.close();

		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(mengetv);
		layout.addView(menge);
		layout.addView(beschreibungtv);
		layout.addView(beschreibung);
		layout.addView(mhdtv);
		layout.addView(mhd);
		builder.setView(layout);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				String mengestr = menge.getText().toString();
				String beschreibungstr= beschreibung.getText().toString();
				String mhdstr = mhd.getText().toString();

				// testen, ob mhd 8stellig ist und aus nummern besteht und mengestr aus nummern besteht
				if(mhdstr.matches("[0-9]+") && mhdstr.length()==8 && mengestr.matches("[0-9]+"))  
				{
					// Kühlschrank-Tabelle in Datenbank eintragen
					// Alle Daten in Variable übergeben
					ContentValues val2 = new ContentValues();
					val2.put("menge", mengestr);
					val2.put("beschreibung", beschreibungstr);
					val2.put("mhd", mhdstr);

					Calendar ca = Calendar.getInstance();
					long time = ca.getTimeInMillis();

					ContentValues initialValues1 = new ContentValues();
					initialValues1.put("beschreibung", "" + beschreibungstr);
					initialValues1.put("menge", "" + mengestr); 
					initialValues1.put("aktion", "fridge content edited"); 
					initialValues1.put("created", String.valueOf(time));
					//Eintrag in History

					db.insert("history", null, initialValues1);

					db.update("kuehlschrank", val2, "id=?", new String[] { nummer });
					db.close();

					Toast toast = Toast.makeText(Uebersichtlist_eng.this, "saved", 2000);
					toast.show();  
					// Restarting the activity reloads the list so the edited values and the new
					// sort position by date become visible.
					finish();
					// Übersicht öffnen
					Intent myIntent = new Intent(Uebersichtlist_eng.this,Uebersichtlist_eng.class);
					Uebersichtlist_eng.this.startActivity(myIntent);


				} else {
					// A rejected input still closes the handle that editieren opened. The dialog
					// closes without saving.
					db.close();
					Toast toast = Toast.makeText(Uebersichtlist_eng.this, "Incorrect input, not saved", 2000);
					toast.show();  
				}
			}
		}); 
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener(){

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
		// Only ACTION_DOWN and ACTION_UP are handled. Move events just fall through to the return.
		int aktion = event.getAction();
		// Finger wurde auf Touchbereich aufgelegt
		if (aktion == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		// Finger wurde vom Touchbereich gelöst
		if (aktion == MotionEvent.ACTION_UP) {
			// xTemp Variablen deklarieren
			int xTemp = (int) event.getX();
			int yTemp = (int) event.getY();

			// Wurde von Rechts nach Links gewischt?
			if ((touchX - xTemp) > 40) {
				Intent newIntent = new Intent(this,Einkaufslisteneu_eng.class);
				finish();

				startActivity(newIntent);
				//Hier animationen
				overridePendingTransition(R.anim.slide2, R.anim.slide);
			}
			// Wurde von Links nach Rechts gewischt?
			else if (touchX - xTemp <= -40) {
				Intent newIntent = new Intent(this,Uebersicht_eng.class);
				finish();

				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}

			if ((touchY - yTemp) <= 40) {
			}
		}
		// Returning true consumes ACTION_DOWN. Without this, the view would not receive the
		// matching ACTION_UP that detects the swipe.
		return true;
	}

}
