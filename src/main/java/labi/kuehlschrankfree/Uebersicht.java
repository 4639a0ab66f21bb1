/*
 * Lists the fridge items stored in an SQLite database on external storage, sorted by best-before
 * date, and marks expired ones. Tapping a row opens a dialog that puts the item on the shopping
 * list, removes one unit, or edits the row through editieren. Every change also writes a row to
 * the history table. The shared db field is reopened by each handler and closed again, and
 * editieren leaves it open until its own dialog buttons close it. Buttons share a text, mail the
 * contents, or switch to other list screens. Horizontal swipes captured by onTouch switch to
 * neighbouring screens.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.WindowManager.LayoutParams;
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

//Die Klasse des Toolfensters. Dort bekommt man Details zum Artikel, ausgetragen, editiert, etc
public class Uebersicht extends Activity  implements AdapterView.OnItemClickListener, View.OnTouchListener  {
	 /**
	  * Shared database handle that each handler reassigns when it opens the file; onCreate closes
	  * it, so every later action must open it again before use.
	  */
	 SQLiteDatabase db;
	 private ListView maListViewPerso;
	 /**
	  * Start position of a touch, saved on ACTION_DOWN and compared with the position on ACTION_UP
	  * to detect a swipe.
	  */
	 private int touchX;
	 private int touchY; 
	 @SuppressWarnings("deprecation")
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
		
	  // Only the value 1 turns on fullscreen; a missing key gives -1 and leaves the window
	  // unchanged.
	  SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", Context.MODE_PRIVATE);
	  int full = settings.getInt("full", -1);
	  if (full == 1){
		  getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	  }
	  // Window features must be requested before setContentView, otherwise Android throws, so this
	  // order has to stay.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);   
	  setContentView(R.layout.activity_uebersicht);
	  LinearLayout bildschirm= (LinearLayout) findViewById(R.id.linearlayoutuebersicht);
	  // Touches on the root layout reach onTouch, where swipes between screens are detected.
	  bildschirm.setOnTouchListener(this);	
	  // Instanciation du AdapterView
	  maListViewPerso = (ListView)findViewById(R.id.main_listview);
	  
	  // One map per database row; its keys must match the key array given to the SimpleAdapter
	  // below.
	  ArrayList<HashMap<String, Object>>listItems = new ArrayList<HashMap<String, Object>>();
	  String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
	  // The photo column holds only a file name, so this folder path is put in front of it for
	  // each row.
	  final String fotoDirectoryPath = extStorageDirectory + "/labi.kuehlschrankfree/";
	// verbindet sich mit der Datenbank auf der Sdcard
	  db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY,null);
	  // Wählt die ganze Kühlschrank Datenbank, sortiert nach MHD, und geht die Zeilen ab c.moveToFirst durch
	  Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd",null);
	  // On an empty table isAfterLast is already true, so the loop is skipped and the list stays
	  // empty.
	  c.moveToFirst();
	  while (c.isAfterLast() == false) 
	  {
		  // Column order used here: 0 id, 1 description, 2 best-before as JJJJMMTT, 3 photo file
		  // name, 4 amount. Without a photo, the drawable id is stored as a string, which
		  // SimpleAdapter binds as an image resource instead of a file path.
		  HashMap<String, Object> map = new HashMap<String, Object>();
		  // Holt aus Spalte 3 den Dateinamen des Fotos
		  String foto=c.getString(3);
		  // Wenn kein Foto vorhanden ist, wird das Drawable no als Bild gesetzt
		  if (foto==null) {map.put("bild", String.valueOf(R.drawable.no));}
		  else 
		  // ansonsten der Pfad zum Foto auf der Sdcard
		  {map.put("bild", fotoDirectoryPath + c.getString(3));}
		  // Key nr wird gesetzt.
		  map.put("nr","Nr: "+ c.getString(0));
		  // Key beschreibung wird gesetzt
		  map.put("beschreibung","Beschreibung: "+c.getString(1));
		  // Key mhd wird gesetzt, aus JJJJMMTT wird TT.MM.JJJJ
		  String str=c.getString(2);
		  // Reorders characters 6-7, 4-5 and 0-3, so the digits 12345678 become 78.56.1234; the
		  // stored value needs at least 8 characters.
		  map.put("mhd","Haltbar bis: "+ str.charAt(6) + str.charAt(7)+"." + str.charAt(4) + str.charAt(5)+ "."+str.charAt(0) + str.charAt(1) + str.charAt(2) + str.charAt(3));
		  // Key menge wird gesetzt.
		  map.put("menge","Menge: " + c.getString(4));
		  // prüft ob das MHD vor dem heutigen Tag liegt
		  SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd", Locale.US);
		  // Today is formatted as yyyyMMdd and parsed back, which drops the time of day so the
		  // comparison works per calendar day.
		  String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
		  java.util.Date d1 = null;
		  java.util.Date d2 = null;
		  try {
			  d1 = sdfDateTime.parse(newtime);
		  }
		  catch (ParseException e){e.printStackTrace();}
		  try {
			  // Parsed with the same pattern as today, so both dates start at midnight.
			  d2 = sdfDateTime.parse(c.getString(2));
		  }
		  catch (ParseException e){e.printStackTrace();}
		  //d2 ist früher
		  if (d2.before(d1)) {
			  // before is strict, so an item whose date is today is not marked; rows without this
			  // key show no expiry text.
			  map.put("abgelaufen", "ABGELAUFEN");
		  }
		  // fügt die Zeile der Liste hinzu
		  listItems.add(map);
		  c.moveToNext();
	  }
	  // The cursor is closed before the database is closed further down.
	  c.close();
	  // ordnet die Keys den Views im Layout list_item zu
	  SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItems, R.layout.list_item,
	    new String[] {"nr","beschreibung","mhd","bild","menge","abgelaufen"}, new int[] {R.id.nr,R.id.beschreibung, R.id.mhd,R.id.bild,R.id.menge,R.id.abgelaufen});   
	  
	  // Ajout du SimpleAdapter à la ListView
	  maListViewPerso.setAdapter(mSchedule);
	// schliesst die db
	  db.close();
	  // Row taps go to onItemClick, which reads the id from the tapped row's views.
	  maListViewPerso.setOnItemClickListener(this);
	  Button button1 = (Button) findViewById(R.id.buttonshare);
	  button1.setOnClickListener(new View.OnClickListener() {
	
	   public void onClick(View v) {
		  	// Plain-text share offered through a chooser so the user picks the target app.
		  	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		  	sharingIntent.setType("text/plain");
		  	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store. \nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank");
		  	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kühlschrank");
		  	startActivity(Intent.createChooser(sharingIntent, "Sharing Kühlschrank"));
	   }
	  });
	/*Mailversand. öffnet ein neues Intent mit dem Startbefehl android.content.Intent.ACTION_SEND
	 * ruft mehere email apps zum versenden auf */
	  Button button2 = (Button) findViewById(R.id.buttonmail);
	  button2.setOnClickListener(new View.OnClickListener() {
	 
	   public void onClick(View v) {
		   // The current date and time go into the mail subject.
		   SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
		   String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
		   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		   // Two empty recipient strings leave the address for the user to fill in the mail app.
		   String aEmailList[] = { "", "" }; 
		   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList); 
		  
		   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kühlschrank Inhalt Übersicht per "+newtime); 
	 
		   // Reopened here because onCreate already closed the handle.
		   db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY,null);
		   Cursor c2 = db.rawQuery("SELECT * FROM kuehlschrank order by mhd",null);
		   c2.moveToFirst();
		   StringBuilder emailBodyBuilder = new StringBuilder();
		   while (c2.isAfterLast() == false) 
		   {
			   // Unlike the list, the date is written in its raw JJJJMMTT form; entries are
			   // separated by HTML line breaks.
			   emailBodyBuilder.append("Beschreibung: "+c2.getString(1)+"<br>Haltbar bis: "+c2.getString(2)+"<br>Menge: "+c2.getString(4)+"<br><br>");
			   c2.moveToNext();
		   }
		   c2.close();
		   db.close();
		   // The HTML body is turned into styled text by Html.fromHtml before it is sent.
		   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(emailBodyBuilder.toString()));
		   emailIntent.setType("text/html");
		   startActivity(Intent.createChooser(emailIntent, "Send mail client :")); 
	   }
	  });
	// beendet die Uebersicht und öffnet die Uebersichtlist
	  Button button3 = (Button) findViewById(R.id.buttonlist2);
	  button3.setOnClickListener(new View.OnClickListener() {
	 
	   public void onClick(View v) {
		   // The current screen is finished first, so going back does not return to it.
		   Uebersicht.this.finish();
		   Intent myIntent = new Intent(Uebersicht.this,  Uebersichtlist.class);
		   startActivity(myIntent);
	   }
	  });
	// öffnet die sortierte Uebersicht
	  Button button4 = (Button) findViewById(R.id.buttonsort);
	  button4.setOnClickListener(new View.OnClickListener() {
	 
	   public void onClick(View v) 
	   {
		   // Same pattern as the list button: close this screen, then open the sorted view.
		   Uebersicht.this.finish();
		   Intent myIntent = new Intent(Uebersicht.this,  Uebersicht_sort.class);
		   startActivity(myIntent);
	   }
	  });
	   
	}
	
	// wenn auf das feld auf der Uebersichtliste geklickt wird
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
	{
		
		// The row's views carry display prefixes, which are stripped to get the raw id and
		// description.
		AlertDialog.Builder alert_box = new AlertDialog.Builder(Uebersicht.this); 
		TextView tvnr=(TextView)view.findViewById(R.id.nr);
		TextView tvbeschreibung=(TextView)view.findViewById(R.id.beschreibung);
		final String nummer=tvnr.getText().toString();
		final String beschreibung1=tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");
		// Example: "Nr: 7" becomes "7", which is then used as the id in every query of this
		// dialog.
		final String nummer1=nummer.replaceAll("Nr: ", "");
		alert_box.setTitle("Kühlschrank-Tool");
		alert_box.setIcon(R.drawable.background);
		alert_box.setMessage("Was möchten sie mit "+beschreibung1+" machen?");
		alert_box.setPositiveButton("Auf die Einkaufsliste", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{
				// Opened per click; the handle is closed again at the end of this handler.
				db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.OPEN_READWRITE| SQLiteDatabase.CREATE_IF_NECESSARY,null); 
				// creation des content values für die Datenbank Funktion
				ContentValues values = new ContentValues(); 
				// Zeit wird auf den aktuellen Zeitpunkt gesetzt
				Calendar ca = Calendar.getInstance();
			    // Creation time in milliseconds, stored as text in the shopping list row.
			    long millis = ca.getTimeInMillis();
				values.put("beschreibung",""+beschreibung1);
				values.put("menge","1");
				values.put("created", String.valueOf(millis));
				// insert returns -1 on failure; the history row is written only when the shopping
				// list insert succeeded.
				if(db.insert("einkaufsliste",null,values)!=-1)
				{
					Toast.makeText(Uebersicht.this, "In den Einkaufswagen verschoben", 2000).show();
					ContentValues values3 = new ContentValues(); 
					values3.put("beschreibung",""+beschreibung1);
					values3.put("menge", "1");
					values3.put("aktion", "Einkaufsliste hinzugefügt");
					// Same millisecond timestamp as the shopping list row, so both entries share
					// one creation time.
					values3.put("created", millis);
					db.insert("history",null,values3);
				}
				else
				{
					Toast.makeText(Uebersicht.this, "Speichern nicht möglich", 2000).show();
				}
				//schliesst die db wieder
				db.close();
			}
		});
		
		// wenn die Anzahl gesenkt oder der Artikel ganz ausgetragen werden soll
		alert_box.setNegativeButton("1 Stück austragen", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{
				// verbindet sich mit der db
				db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.OPEN_READWRITE| SQLiteDatabase.CREATE_IF_NECESSARY,null); 
				// The id is bound as a parameter; at most one row is expected for it.
				Cursor c = db.rawQuery("SELECT menge FROM kuehlschrank where id=?",new String[] {nummer1});
				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{
					// The amount is stored as text and parsed here; example: 3 is updated to 2,
					// while 1 or 0 deletes the row.
					String menge1=c.getString(0);
					//macht zum integer
					int menge = Integer.parseInt(menge1);
					//testet ob nur noch höchstens 1 Stück vorhanden ist
					if (menge<=1)
					{
						//löscht ganz
						String table_name = "kuehlschrank";
						// Deletion is limited to the tapped item's id.
						String where = "id = ?";
				        String[] whereArgs = {nummer1};
				        Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();
						ContentValues values2 = new ContentValues(); 
						values2.put("beschreibung",""+beschreibung1);
						values2.put("menge", "1");
						values2.put("aktion", "Kühlschrank gesamt ausgetragen");
						values2.put("created", String.valueOf(millis));
						// The history row is written before the item is deleted, with amount
						// always 1.
						db.insert("history",null,values2);
						db.delete(table_name, where, whereArgs);
						db.close();
					}
					// Separate check from the one above, so exactly one branch runs for a given
					// amount.
					if (menge>1)
					{					
						//ansonsten -1 der verzehrten anzahl
						int mengeminus=menge-1;
						//erstellt neue Werte für das Update
						ContentValues args = new ContentValues();
						//setzt neuen wert für parameter menge
						args.put("menge", mengeminus);
						// Zeit für Created holen.
					    Calendar ca = Calendar.getInstance();
					    long millis = ca.getTimeInMillis();
						// History records one removed unit, whatever the remaining amount.
						ContentValues values3 = new ContentValues(); 
						values3.put("beschreibung",""+beschreibung1);
						values3.put("menge", "1");
						values3.put("aktion", "Kühlschrank 1 Stk ausgetragen");
						values3.put("created", String.valueOf(millis));
						db.insert("history",null,values3);
						//update der Menge
						db.update("kuehlschrank", args, "id="+nummer1, null);
						db.close();
					}
					c.moveToNext();
				}
				c.close();	
				// Restarting this activity reloads the list so the new amount or the removal is
				// shown.
				Uebersicht.this.finish();
				Intent myIntent = new Intent(Uebersicht.this,  Uebersicht.class);
				startActivity(myIntent);
			}
		});
		//beim Bearbeiten wird die Nummer des Artikels übergeben
		alert_box.setNeutralButton("Bearbeiten", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// Passes the raw id without the "Nr: " prefix.
				editieren(nummer1); 
		       } 
		     }); 
		
		alert_box.show();
	}
	/**
	 * Loads the row with the given id, shows its amount, description and date in editable fields,
	 * and on save validates the input, logs to history and updates the row. The handle opened here
	 * stays open while the dialog is shown; Save and Cancel each close it.
	 */
	public void editieren(String nummer){
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.OPEN_READWRITE| SQLiteDatabase.CREATE_IF_NECESSARY,null);
		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id=?",new String[] {nummer});
		// Assumes the id exists, because the fields below read directly from the first row.
		c.moveToFirst();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Kühlschrank Inhalt bearbeiten");
		LinearLayout layout = new LinearLayout(this);
		/* vertikale anordnung */
		layout.setOrientation(LinearLayout.VERTICAL);
		/* label feld */
		// label für eingabe, vorgegebener text, steuerung der Eingaben und wohin der Inhalt soll.
		// Ausgabe der editierdialog
		final TextView mengetv = new TextView(this);
		final TextView beschreibungtv = new TextView(this);
		final TextView mhdtv = new TextView(this);
		final EditText menge = new EditText(this);
		final EditText beschreibung = new EditText(this);
		final EditText mhd = new EditText(this);
		// Amount and date fields open a number keyboard; the description field accepts free text.
		menge.setInputType(InputType.TYPE_CLASS_NUMBER);
		mhd.setInputType(InputType.TYPE_CLASS_NUMBER);
		mengetv.setText("Menge:");
		menge.setText(""+c.getString(4));
		beschreibungtv.setText("Beschreibung:");
		beschreibung.setText(""+c.getString(1));
		mhdtv.setText("haltbar bis: JJJJMMTT");
		mhd.setText(""+c.getString(2));
		// The cursor is done once the fields are filled, but db stays open for the dialog buttons.
		c.close();
		/* hintergrundfarbe */
		layout.setBackgroundColor(Color.TRANSPARENT);
		/* elemente in vertikales layout speichern */
		layout.addView(mengetv);
		layout.addView(menge);
		layout.addView(beschreibungtv);
		layout.addView(beschreibung);
		layout.addView(mhdtv);
		layout.addView(mhd);
		builder.setView(layout);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Speichern", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {  
				// speichert die eigaben vom editfeld zum string 
				String mengestr =menge.getText().toString();
				String beschreibungstr =beschreibung.getText().toString();
				String mhdstr =mhd.getText().toString();
				// The date must be exactly 8 digits: "2025" fails on length, "2025-1-1" fails the
				// pattern; only the format is checked.
				if (mhdstr.matches("[0-9]+") && mhdstr.length()== 8) 
				{
					// The amount must be one or more digits, so an empty field is rejected.
					if (mengestr.matches("[0-9]+"))
					{
						//erstellt neue Werte für das Update
						ContentValues args = new ContentValues();
						args.put("menge", mengestr);
						args.put("beschreibung", beschreibungstr);
						args.put("mhd", mhdstr);
					    Calendar ca = Calendar.getInstance();
					    long millis = ca.getTimeInMillis();
						ContentValues values3 = new ContentValues(); 
						values3.put("beschreibung",""+beschreibungstr);
						values3.put("menge", ""+mengestr);
						values3.put("aktion", "Kühlschrank editiert");
						values3.put("created", String.valueOf(millis));
						// History is written before the update, using the entered values.
						db.insert("history",null,values3);
						//macht den update
						db.update("kuehlschrank", args, "id="+nummer, null);
						//schliesst die db
						db.close();
						//meldet das Speichern und lädt die Uebersicht neu
						Toast.makeText(Uebersicht.this, "gespeichert", 2000).show();
						// Restarting the activity reloads the list with the edited values.
						Uebersicht.this.finish();
						Intent myIntent = new Intent(Uebersicht.this,  Uebersicht.class);
						startActivity(myIntent);	
					}
					else{
						// On invalid input the handle is still closed and nothing is saved.
						db.close();
						Toast.makeText(Uebersicht.this, "Fehlerhafte Eingabe, nicht gespeichert", 2000).show();
						}
			
				}
				else{
					db.close();
					Toast.makeText(Uebersicht.this, "Fehlerhafte Eingabe, nicht gespeichert", 2000).show();
					}
		
			} 
		
		}); 
		/* Abbruch button */ 
		//beim abbrechen wird der Dialog geschlossen
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) { 
				// Cancel also closes the handle opened in editieren.
				db.close();
				dialog.dismiss(); 
		       } 
		 }); 

		/* noch ein icon */ 
		builder.setIcon(R.drawable.background);
		
		//zum anzeigen 
		AlertDialog alert = builder.create();
		// create is called before show so the dialog is built with all buttons set.
		alert.show();
	}

@Override
	// Touch Event für Wischgesten
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP are handled; move events change nothing.
		int aktion=event.getAction();
		int newX, newY;
		if(aktion==MotionEvent.ACTION_DOWN)
		{
			// Start point saved for the comparison on release.
			touchX=(int)event.getX();
			touchY=(int)event.getY();
		}
		if (aktion==MotionEvent.ACTION_UP){
			newX=(int)event.getX();
			newY=(int)event.getY();
			// A leftward swipe of more than 40 px opens Uebersichtlist; example: down at 300, up
			// at 200 gives 100.
			if (touchX-newX>40)
			{
				Intent newIntent = new Intent(Uebersicht.this, Uebersichtlist.class);    
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2,R.anim.slide);
			}
			else
			{
				// A rightward swipe of 40 px or more opens Neu; example: down at 100, up at 150
				// gives -50. Differences from -39 to 40 do nothing.
				if (touchX-newX<=-40)
				{
					Intent newIntent = new Intent(Uebersicht.this, Neu.class);    
					finish();
					startActivity(newIntent);
					overridePendingTransition(R.anim.slide3,R.anim.slide4);
				}
				
			}
			if (touchY-newY<=40)
			{
			}
			
		}
		// Returning true consumes ACTION_DOWN, which is needed for this listener to receive the
		// later ACTION_UP.
		return true;
		
	} 
}
