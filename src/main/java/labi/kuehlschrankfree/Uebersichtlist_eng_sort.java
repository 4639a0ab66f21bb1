/*
 * Shows the fridge inventory from a SQLite database as a list sorted by description, marking
 * expired items, and lets the user act on each entry. onCreate reads the rows into maps bound
 * through a SimpleAdapter, then wires buttons for sharing, mailing the inventory and switching to
 * other screens. Tapping a row opens a dialog that copies the item to the shopping list, takes one
 * piece out, or opens editieren for a form edit; each change also writes a row to the history
 * table. Database actions reopen the file into the shared db field and close it afterwards, and
 * changes restart this activity so the list is read again. Horizontal swipes on the layout move to
 * neighbouring screens.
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
import android.view.View.OnClickListener;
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

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity that is both the list's item click listener and the layout's touch listener, so
 * onItemClick and onTouch below receive those events directly.
 */
@SuppressLint("SimpleDateFormat")
public class Uebersichtlist_eng_sort extends Activity implements OnItemClickListener,OnTouchListener {

	private ListView maListViewPerso;

	/**
	 * Finger position at ACTION_DOWN, kept until ACTION_UP so onTouch can measure the swipe
	 * distance.
	 */
	private int touchX;
	private int touchY;

	/**
	 * Shared by onCreate, the button and dialog handlers and editieren; each opens it before use,
	 * so a handler never relies on a connection left open by another.
	 */
	SQLiteDatabase db; 

	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Fullscreen is applied only when the stored "full" value is exactly 1; a missing
			// value reads as -1 and leaves the window normal.
			SharedPreferences settings1 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			int full = settings1.getInt("full", -1);
			if (full==1){
			     	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
			                  	WindowManager.LayoutParams.FLAG_FULLSCREEN);					//Fenster Vollbild
			}
			
			
			// Window features must be requested before setContentView, otherwise the framework
			// throws, so this call stays above the layout inflation.
			requestWindowFeature(Window.FEATURE_NO_TITLE);	// no titlebar
			
			setContentView(R.layout.activity_uebersichtlist_eng_sort);

			// Find the ListView resource. 
			
			LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
			// The swipe detector sits on the outer layout; touches handled by the ListView itself
			// may not reach it.
			bildschirm1.setOnTouchListener(this);

			
			maListViewPerso = (ListView) findViewById(R.id.main_listview);

			ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>(); 


			// The database is opened here only long enough to build the list and is closed once
			// the adapter holds the copied values.
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);


			// Columns are read by position from SELECT *, so index 0 is the id, 1 the description,
			// 2 the best-before value as yyyyMMdd text and 4 the amount; changing the table's
			// column order would break every getString call in this class.
			Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by beschreibung", null);

			c.moveToFirst();

			while (!c.isAfterLast()) {

				HashMap<String, Object> item2 = new HashMap<String, Object>(); 
				item2.put("nr", ""+ c.getString(0));
				item2.put("beschreibung", ""+ c.getString(1));

				String mhdString=c.getString(2);
				// Reorders the stored yyyyMMdd text into dd.MM.yyyy for display: characters 6-7
				// give the day, 4-5 the month and 0-3 the year.
				item2.put("mhd", ""+ mhdString.charAt(6)+mhdString.charAt(7)+"."+mhdString.charAt(4)+mhdString.charAt(5)+"."+mhdString.charAt(0)+mhdString.charAt(1)+mhdString.charAt(2)+mhdString.charAt(3));
				item2.put("menge", ""+ c.getString(4));



				// Formatting the current time as yyyyMMdd and parsing it back yields today at
				// midnight, so the comparison below ignores the time of day and an item whose date
				// is today is not flagged.
				SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd", Locale.US);
				String newtime = sdfDateTime.format(new Date(System.currentTimeMillis())); //Javadatum

				java.util.Date date1 = null;
				java.util.Date date2 = null;

				try {
					date1 = sdfDateTime.parse(newtime); // Javadatum!!
				} catch (ParseException e) {
					e.printStackTrace();


				}

				try {
					date2 = sdfDateTime.parse(c.getString(2)); //Datenbankdatum wird genommen
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Only rows whose best-before day lies strictly before today get the "!!!" marker;
				// other rows have no "abgelaufen" key and the adapter leaves that view empty.
				if (date2.before(date1)){ //vergleichen
					item2.put("abgelaufen", "!!!");
				}

				listItem2.add(item2);


				c.moveToNext();

			}

			c.close();

			// The key array and the view id array are matched by position, so "mhd" fills datumL
			// and "abgelaufen" fills abgelaufenL.
			SimpleAdapter mSchedule2 = new SimpleAdapter (this.getBaseContext(), listItem2, 
					R.layout.list_item3, 
					new String[] {"nr", "beschreibung", "mhd","menge","abgelaufen"}, 
					new int[] {R.id.nrL, R.id.beschreibungL, R.id.datumL, R.id.mengeL, R.id.abgelaufenL});


			maListViewPerso.setAdapter(mSchedule2);

			db.close(); 



			//Listeneintrag click
			maListViewPerso.setOnItemClickListener(this);		


			//teilen click
			Button butshare = (Button) findViewById(R.id.buttonshare);
			butshare.setOnClickListener(new OnClickListener() { 
				public void onClick(View arg0) {

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Fixed promotional text handed to whatever sharing app the user picks in the
					// chooser.
					String shareBody = "I am using the Fridge Tool from the Google Play Store. \nYou must have seen this: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fridge Tool");
					startActivity(Intent.createChooser(sharingIntent, "Sharing Fridge Tool"));
				}
			});



			//mail click
			Button butmail = (Button) findViewById(R.id.buttonmail);

			butmail.setOnClickListener(new OnClickListener() { 
				public void onClick(View arg0) {

					//Javadatum auslesen
					SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
					String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));


					//Mailversand --Anfang--
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

					// No recipients are filled in, so the user enters the address in the mail app.
					String[] recipients = {"", ""};

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Fridge content overview "+newtime);



					db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

					// Unlike the on-screen list, the mail body is ordered by best-before date, and
					// the date is written as stored in yyyyMMdd form.
					Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);

					c.moveToFirst();


					StringBuilder emailBodyBuilder = new StringBuilder();

					while (!c.isAfterLast()) {

						// Each item becomes three HTML lines ending in a blank line; Html.fromHtml
						// below turns the <br> tags into line breaks in the text extra.
						emailBodyBuilder.append("Description: "+ c.getString(1) + "<br>best before: "+ c.getString(2) +"<br>amount: "+  c.getString(4)+"<br><br>" );
						c.moveToNext();

					}

					c.close();
					db.close();

					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBodyBuilder.toString()));
					emailIntent.setType("text/html");
					startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
					//Mailversand --Ende--
				}
			});



			//ListeButton
			Button butlist = (Button) findViewById(R.id.buttonlist1);
			butlist.setOnClickListener(new OnClickListener() { 
				public void onClick(View arg0) {

					// Finishing first keeps this screen out of the back stack when the other
					// overview opens.
					finish();
					Intent myIntent = new Intent(Uebersichtlist_eng_sort.this, Uebersicht_eng_sort.class);
					startActivity(myIntent);

				}

			});

			final Button butsort = (Button) findViewById(R.id.buttonsort);
			butsort.setOnClickListener(new OnClickListener() { 
				public void onClick(View arg0) {

					finish();
					// Opens the other list variant, which the sort button toggles to.
					Intent myIntent = new Intent(Uebersichtlist_eng_sort.this, Uebersichtlist_eng.class);
					startActivity(myIntent);

				}

			});


		}//oncreate ende   


		/**
		 * Builds a three-way dialog for the tapped row; the id and description are read back from
		 * the row's TextViews rather than from the adapter data.
		 */
		public void onItemClick(AdapterView<?> a, View v,int position, long id) {

			AlertDialog.Builder alert_box = new AlertDialog.Builder(Uebersichtlist_eng_sort.this);

			TextView tvnr = (TextView) v.findViewById(R.id.nrL);
			TextView tvbeschreibung = (TextView) v.findViewById(R.id.beschreibungL);


			final String nummer = tvnr.getText().toString();
			// Strips a "description: " or "no: " prefix if the row text carries one, so the bare
			// description and id are used for messages and queries; text without the prefix is
			// unchanged.
			final String beschreibung1 = tvbeschreibung.getText().toString().replaceAll("description: ", "");
			final String nummer1 = nummer.replaceAll("no: ", "");


			alert_box.setTitle("Fridge Tool");			
			alert_box.setIcon(R.drawable.background);	
			alert_box.setMessage("What would you like to do with "+beschreibung1+"?");	

			alert_box.setPositiveButton("copy to shopping list",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

					//einkaufsliste---------
					ContentValues values = new ContentValues();  //Werte stehen für die Verknüpfung der gespeicherten Daten

					Calendar ca = Calendar.getInstance();
					long millis = ca.getTimeInMillis();

					values.put("beschreibung", ""+beschreibung1);
					// A copied item always enters the shopping list with amount 1, stamped with
					// the current time in milliseconds as text.
					values.put("menge", "1");	
					values.put("created", String.valueOf(millis));

					// insert returns -1 on failure; the history entry and success toast are
					// written only after a successful insert.
					if (db.insert("einkaufsliste", null, values )!=-1){

						//historie-------------------
						ContentValues values1 = new ContentValues(); 			
						values1.put("beschreibung", ""+beschreibung1);
						values1.put("menge", "1");
						values1.put("aktion", "added to shopping list");
						values1.put("created", String.valueOf(millis));

						db.insert("history", null, values1 );

						Toast.makeText(Uebersichtlist_eng_sort.this, "copied to shopping list", 2000).show();

					}else{
						Toast.makeText(Uebersichtlist_eng_sort.this, "not saved", 2000).show();
					}

					db.close();


				}	
			});

			alert_box.setNegativeButton("carry 1 pcs out",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


					db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);

					// The query is keyed by the row's id, so the loop below normally handles a
					// single row.
					Cursor c = db.rawQuery("SELECT menge FROM kuehlschrank where id=?", new String[] {nummer1});

					c.moveToFirst();

					while (!c.isAfterLast()) {

						String mengeString = c.getString(0);
						int i = Integer.parseInt(mengeString);

						//verringern
						if (i>1){

							//eintragen
							ContentValues args = new ContentValues();
							args.put("menge", i-1);

							Calendar ca = Calendar.getInstance();
							long millis = ca.getTimeInMillis();

							//historie-------------------
							ContentValues values1 = new ContentValues(); 			
							values1.put("beschreibung", ""+beschreibung1);
							values1.put("menge", "1");
							values1.put("aktion", "fridge content 1 pcs removed");
							values1.put("created", String.valueOf(millis));

							db.insert("history", null, values1 );

							db.update("kuehlschrank", args,"id=?",new String[] {nummer1});
							db.close();

						}
						//löschen	
						if (i<=1){

							String table_name = "kuehlschrank";
							String where = "id = ?";
							String[] whereArgs = new String[] {nummer1};

							Calendar ca = Calendar.getInstance();
							long millis = ca.getTimeInMillis();

							//historie-------------------
							ContentValues values1 = new ContentValues(); 			
							values1.put("beschreibung", ""+beschreibung1);
							values1.put("menge", "1");
							values1.put("aktion", "fridge content completely removed");
							values1.put("created", String.valueOf(millis));

							db.insert("history", null, values1 );

							db.delete(table_name, where, whereArgs);
							db.close();
						}
						c.moveToNext();

					}            


					c.close();

					// Restarting this activity rebuilds the list from the database so the changed
					// amount or removed row is shown.
					finish();
					Intent myIntent = new Intent(Uebersichtlist_eng_sort.this, Uebersichtlist_eng_sort.class);
					startActivity(myIntent);

				}

			});




			alert_box.setNeutralButton("edit",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					editieren(nummer1);
				}

			});



			alert_box.show();




		}


		/**
		 * Loads the row for the given id into a dialog form with amount, description and
		 * best-before fields; db stays open while the dialog is shown and is closed by the save or
		 * cancel handler.
		 */
		public void editieren(final String nummer){

			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);


			Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id=?", new String[] {nummer});

			c.moveToFirst();


			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true); //"beenden" Buttons sind aktiv
			builder.setTitle("edit fridge content");


			LinearLayout layout= new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL); // Orientation
			TextView mengetv = new TextView(this);
			TextView beschreibungtv = new TextView(this);
			TextView mhdtv = new TextView(this);
			final EditText menge = new EditText(this);
			final EditText beschreibung = new EditText(this);
			final EditText mhd = new EditText(this);

			// Number input types only bring up a numeric keyboard; the actual check happens in the
			// save handler.
			menge.setInputType(InputType.TYPE_CLASS_NUMBER);
			mhd.setInputType(InputType.TYPE_CLASS_NUMBER);
			mengetv.setText("Amount:");
			menge.setText(""+ c.getString(4));
			beschreibungtv.setText("Description:");
			beschreibung.setText(""+ c.getString(1));
			// Label tells the user to enter the date as year, month and day digits, the same
			// yyyyMMdd form the database holds.
			mhdtv.setText("best before: JJJJMMTT");
			mhd.setText(""+ c.getString(2));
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




			builder.setPositiveButton("save",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {

					String mengestr=menge.getText().toString();
					String beschreibungstr=beschreibung.getText().toString();
					String mhdstr=mhd.getText().toString();




					// Saves only when the date is exactly eight digits and the amount is one or
					// more digits; for example an empty amount or "12a" is rejected, as is a
					// seven-digit date.
					if(mhdstr.matches("[0-9]+") && mhdstr.length()==8 && mengestr.matches("[0-9]+") ){

						//eintragen
						ContentValues args = new ContentValues();
						args.put("menge", mengestr);
						args.put("beschreibung", beschreibungstr);
						args.put("mhd", mhdstr);


						Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();

						//historie-------------------
						ContentValues values1 = new ContentValues(); 			
						values1.put("beschreibung", ""+beschreibungstr);
						values1.put("menge", ""+mengestr);
						values1.put("aktion", "fridge content edited");
						values1.put("created", String.valueOf(millis));

						// The history row is written before the update and records the new
						// description and amount.
						db.insert("history", null, values1 );

						db.update("kuehlschrank", args,"id=?",new String[] {nummer});
						db.close();

						Toast.makeText(Uebersichtlist_eng_sort.this, "saved", 2000).show();


						// Restarts the list so the edited row shows its new values and expiry
						// marker.
						finish();
						Intent myIntent = new Intent(Uebersichtlist_eng_sort.this, Uebersichtlist_eng_sort.class);
						startActivity(myIntent);


					}else{
						db.close();
						Toast.makeText(Uebersichtlist_eng_sort.this, "Incorrect input, not saved", 2000).show();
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




		public boolean onTouch(View v, MotionEvent event) {

			// ACTION_DOWN stores the start point; ACTION_UP compares the end point against it.
			int aktion = event.getAction(); //Taste gedrückt oder wieder hoch
			if (aktion == MotionEvent.ACTION_DOWN) {
				touchX = (int) event.getX(); //Koordinaten festhalten
				touchY = (int) event.getY();
			}
			if (aktion == MotionEvent.ACTION_UP) { //neue Koordinaten zum bereich
				int tx = (int) event.getX();
				int ty = (int) event.getY();

				// A horizontal move of more than 40 pixels counts as a swipe, e.g. down at x=300
				// and up at x=200 gives 100, a left swipe to the shopping list; up at x=350 gives
				// -50, a right swipe to the overview.
				if ((touchX - tx) > 40  ) { //nach links
					Intent newIntent = new Intent(this, Einkaufslisteneu_eng.class);
					finish();
					startActivity(newIntent);
					overridePendingTransition(R.anim.slide2, R.anim.slide);
				} else if ((touchX - tx) <= -40) { //nach rechts
					Intent newIntent = new Intent(this, Uebersicht_eng.class);
					finish();
					startActivity(newIntent);
					overridePendingTransition(R.anim.slide3, R.anim.slide4);
				}

				if ((touchY - ty) > 40   ) { //nach oben
				} else if ((touchY - ty) <=40) { //nach unten
				}


			}
			// Returning true claims the gesture; without consuming ACTION_DOWN the layout would
			// not receive the matching ACTION_UP.
			return true;
		}//ontouch ende




	}
