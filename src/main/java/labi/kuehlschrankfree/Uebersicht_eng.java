/*
 * Shows the fridge table as a scrollable list sorted by best-before value and lets the user change
 * its rows. onCreate reads every row once, turns each into a map of display strings bound through
 * a SimpleAdapter, and wires buttons for sharing, mailing an HTML summary and switching screens.
 * Tapping a row opens a dialog that copies the item to the shopping list, removes one piece, or
 * opens the edit dialog in editieren. Every change also writes a row to the history table.
 * Horizontal swipes on the outer layout switch to neighbouring screens. The shared db field is
 * reopened by each handler and closed again when it is done.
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
import android.view.View.OnClickListener;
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

public class Uebersicht_eng extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener {
	
	/**
	 * Position of the last ACTION_DOWN. onTouch compares it with the ACTION_UP position to detect
	 * a swipe.
	 */
	private int touchX;
	private int touchY;

	private ListView maListViewPerso;
	/**
	 * Shared by onCreate, the dialog handlers and editieren. Each of them reopens the database
	 * into this field before use.
	 */
	SQLiteDatabase db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A stored "full" of 1 switches to fullscreen. A missing key gives -1 and keeps the normal
		// window.
		SharedPreferences settings1 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    int full = settings1.getInt("full", -1);
	    if (full == 1){
	   	 getWindow().setFlags(
	     		    WindowManager.LayoutParams.FLAG_FULLSCREEN,
	     		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	   
	    
	    // Must run before setContentView, because window features cannot be requested once content
	    // has been set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.activity_uebersicht_eng);
		
		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		bildschirm1.setOnTouchListener(this);
		
		maListViewPerso = (ListView) findViewById(R.id.main_listview);

       
		ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>();
		
       String extStorageDirectory1 = Environment.getExternalStorageDirectory().toString();
       String fotoDirectory_path = extStorageDirectory1+"/labi.kuehlschrankfree/";
			
		 db = this.openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Column positions used below are 0 id, 1 description, 2 best-before as yyyyMMdd text, 3
		// picture file name or null, 4 amount.
		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
		

		c.moveToFirst();
		
		while(c.isAfterLast() == false) {
			
			String s =  c.getString(3);
			
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			if(s == null){
				// SimpleAdapter reads a numeric string as a drawable resource id and any other
				// string as an image URI. That lets the same "bild" key carry either the
				// placeholder or a file path.
				item2.put("bild", String.valueOf(R.drawable.no));
			}else{
				item2.put("bild", fotoDirectory_path+c.getString(3));
			}
			item2.put("nr", "no: "+c.getString(0));
			item2.put("beschreibung", "description: "+ c.getString(1));
			// mhd is stored as yyyyMMdd and shown as dd.MM.yyyy
			String str = c.getString(2);
			// Characters 6–7 become the day, 4–5 the month and 0–3 the year. This assumes at least
			// eight characters; a shorter value throws here.
			item2.put("mhd", "best before: "+ str.charAt(6) + str.charAt(7) +"."+ str.charAt(4) + str.charAt(5) +"."+ str.charAt(0) + str.charAt(1)+ str.charAt(2) + str.charAt(3));
			item2.put("menge", "amount: " + c.getString(4));
			
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// Formatting today and parsing it back gives midnight of the current day. Because mhd
			// also parses to midnight, an item whose date is today is not marked.
			String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
			
			java.util.Date date1 = null;
			java.util.Date date2 = null;

			try {
			    date1 = sdfDateTime.parse(newtime);
			} catch (ParseException e1) {
			    e1.printStackTrace();
			}
			try {
			    date2 = sdfDateTime.parse(c.getString(2));
			} catch (ParseException e1) {
			    e1.printStackTrace();
			}
			
			// Only dates strictly before today get the flag. Rows without the key make the adapter
			// bind empty text to the abgelaufen view.
			if(date2.before(date1)){
				item2.put("abgelaufen", "OUT OF DATE");
			}
			
			listItem2.add(item2);
			
			c.moveToNext();
		}
		c.close();
		
		

		// The from keys and to view ids are matched by position, so both arrays must keep the same
		// order.
		SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem2, R.layout.list_item,
        new String[] {"nr", "beschreibung", "mhd", "bild","menge","abgelaufen"}, new int[] {R.id.nr, R.id.beschreibung, R.id.mhd, R.id.bild,R.id.menge,R.id.abgelaufen});

		maListViewPerso.setAdapter(mSchedule);
		// The list keeps only the copied maps, so the database can close here. Later handlers open
		// it again.
		db.close();
        maListViewPerso.setOnItemClickListener(this);
        
        
        Button button1 = (Button) findViewById(R.id.buttonshare);
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			               sharingIntent.setType("text/plain");
			               sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am using the Fridge Tool from the Google Play Store. \nYou must have seen this: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank");
			               sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fridge Tool");
			               startActivity(Intent.createChooser(sharingIntent, "Sharing Fridge Tool"));
			}
		});

        
        
        
		Button button2 = (Button) findViewById(R.id.buttonmail);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
				String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
				
		String emailBody = "";
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients2={"",""};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients2);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fridge content overview "+newtime);

        
        
        
		 db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
		
		c.moveToFirst();

		while(c.isAfterLast() == false) {
			// The mail lists the raw yyyyMMdd value, unlike the reformatted date in the list. The
			// <br> tags are turned into line breaks by Html.fromHtml below.
			emailBody = emailBody	+ "Description: "+ c.getString(1)
																+ "<br>best before: " + c.getString(2)
																+ "<br>amount: " + c.getString(4)
			+ "<br><br>";

			c.moveToNext();
		}
		 c.close();
		 db.close();
		
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		
		emailIntent.setType("text/html");
		
		startActivity(Intent.createChooser(emailIntent, "Send mail client :"));

			}
		});
		
		
		Button button3 = (Button) findViewById(R.id.buttonlist2);
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing first keeps this screen off the back stack when the list view opens.
				finish();
				Intent myIntent = new Intent(Uebersicht_eng.this, Uebersichtlist_eng.class);
				  		  
				startActivity(myIntent);
			}
		});
		
			Button button4 = (Button) findViewById(R.id.buttonsort);
			button4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
					Intent myIntent = new Intent(Uebersicht_eng.this, Uebersicht_eng_sort.class);
					  		  
					startActivity(myIntent);
				}
			});
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		
		
		TextView tvnr = (TextView)view.findViewById(R.id.nr);
		TextView tvbeschreibung = (TextView)view.findViewById(R.id.beschreibung);
		
		// The row's id and description are recovered by stripping the display prefixes added in
		// onCreate. replaceAll removes every occurrence, including any inside the description text
		// itself.
		final String nummer = tvnr.getText().toString();
		final String beschreibung1 = tvbeschreibung.getText().toString().replaceAll("description: ", "");
		final String nummer1 = nummer.replaceAll("no: ", "");
		
		
		alert_box.setTitle("Fridge Tool");
		alert_box.setIcon(R.drawable.background);
		alert_box.setMessage("What would you like to do with "+beschreibung1+"?");
		

alert_box.setPositiveButton("copy to shopping list", new DialogInterface.OnClickListener()
{
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
	   		
	   		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	   		
			
			ContentValues values = new ContentValues();
			Calendar ca = Calendar.getInstance();
			long millis = ca.getTimeInMillis();
			
			// A copied item always starts with amount 1, whatever amount is in the fridge.
			values.put("beschreibung", ""+beschreibung1);
			values.put("menge", "1");
			 values.put("created", String.valueOf(millis));
			
			long insertResult = db.insert(
					"einkaufsliste",
					null,
					values);
			
			// SQLiteDatabase.insert returns -1 on failure. The history entry is written only after
			// a successful copy.
			if(insertResult != -1){
				Toast.makeText(Uebersicht_eng.this, "copied to shopping list", 2000).show();
				
				ContentValues values1 = new ContentValues();
				values1.put("beschreibung", ""+beschreibung1);
				values1.put("menge", "1");
				values1.put("aktion", "added to shopping list");
				values1.put("created", String.valueOf(millis));
				db.insert(
						"history",
						null,
						values1);
				
				
				
			}else{
				Toast.makeText(Uebersicht_eng.this, "not saved", 2000).show();
			}
			
			db.close();

    }
});


alert_box.setNegativeButton("carry 1 pcs out", new DialogInterface.OnClickListener()
{                                            
        @Override
        public void onClick(DialogInterface dialog, int which) {
      		  db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

      		    // The quoted id only matches the one row shown. The loop below therefore normally
      		    // runs once.
      		    Cursor c = db.rawQuery("SELECT menge FROM kuehlschrank where id='"+nummer1+"'", null);
      			
      			
      			c.moveToFirst();
      			
      			while(c.isAfterLast() == false) {
      				
      				String gesamtmenge = c.getString(0);
      				int eingabemenge = 1;
      				// A non-numeric stored amount throws NumberFormatException here.
      				int int_gesamtmenge = Integer.parseInt(gesamtmenge);
      				// Amount 1 or less removes the whole row. For example, amount 1 leads to
      				// deletion, while amount 3 goes to the branch below and becomes 2.
      				if(int_gesamtmenge <= eingabemenge){
      					String table_name = "kuehlschrank";
      		      	String where = "id = '"+nummer1+"'";
      		      	String[] whereArgs = null;
      		      	
      		      	Calendar ca = Calendar.getInstance();
      				long millis = ca.getTimeInMillis();
      				ContentValues values1 = new ContentValues();
      				values1.put("beschreibung", ""+beschreibung1);
      				values1.put("menge", "1");
      				values1.put("aktion", "fridge content completely removed");
      				values1.put("created", String.valueOf(millis));
      				db.insert(
      						"history",
      						null,
      						values1);

      		      	db.delete(table_name, where, whereArgs);
      		  		db.close();
      		  		
      		      	
      				}
      				
      				
      				if(int_gesamtmenge > eingabemenge){
      					
      					ContentValues args = new ContentValues();
      					args.put("menge", int_gesamtmenge - eingabemenge);				
      					
      					Calendar ca = Calendar.getInstance();
      					long millis = ca.getTimeInMillis();
      					
      					ContentValues values1 = new ContentValues();
      					values1.put("beschreibung", ""+beschreibung1);
      					values1.put("menge", "1");
      					values1.put("aktion", "fridge content 1 pcs removed");
      					values1.put("created", String.valueOf(millis));
      					db.insert(
      							"history",
      							null,
      							values1);
      					

      					// The new amount is stored as an integer, so it is one less than the value
      					// read above.
      					db.update("kuehlschrank", args, "id=" + nummer1, null);
      					db.close();
      			      					
      				}
      				
  	
      				c.moveToNext();
      			}
      			c.close();
      			// The screen is restarted rather than refreshed, because the adapter holds copies
      			// made in onCreate.
      			Uebersicht_eng.this.finish();
				Intent myIntent = new Intent(Uebersicht_eng.this, Uebersicht_eng.class);
				  		  
				startActivity(myIntent);
        }
});


alert_box.setNeutralButton("edit", new DialogInterface.OnClickListener()
{                                            
        @Override
        public void onClick(DialogInterface dialog,int id) {
  		        			
  		    editieren(nummer1);
        }
});




alert_box.show();
	
}


public void editieren(final String nummer){

	 // The database stays open while the dialog is shown. The save and cancel buttons are what
	 // close it.
	 db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

	    Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id='"+nummer+"'", null);
		
		
		// If no row matches, the cursor is empty and the getString calls below throw.
		c.moveToFirst();
AlertDialog.Builder builder = new AlertDialog.Builder(this);


builder.setCancelable(true);

builder.setTitle("edit fridge content");





LinearLayout layout= new LinearLayout(this);
layout.setOrientation(LinearLayout.VERTICAL);



final TextView mengetv = new TextView(this);
final TextView beschreibungtv = new TextView(this);
final TextView mhdtv = new TextView(this);

final EditText menge = new EditText(this);
final EditText beschreibung = new EditText(this);
final EditText mhd = new EditText(this);
// The numeric input type limits the keyboard, but pasted text can still be non-digits. That is why
// save checks both fields again.
menge.setInputType(InputType.TYPE_CLASS_NUMBER);
mhd.setInputType(InputType.TYPE_CLASS_NUMBER);

mengetv.setText("Amount:");
menge.setText(""+c.getString(4));

beschreibungtv.setText("Description:");
beschreibung.setText(""+c.getString(1));

mhdtv.setText("best before: JJJJMMTT");
mhd.setText(""+c.getString(2));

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


builder.setPositiveButton("save", new DialogInterface.OnClickListener() {

  public void onClick(DialogInterface dialog, int which) {
	  		String mengestr = menge.getText().toString();
	  		String beschreibungstr = beschreibung.getText().toString();
	  		String mhdstr = mhd.getText().toString();
	  		
	  		// The amount must be one or more digits, and the date exactly eight digits; the date's
	  		// contents are not checked further. For example "1234567" fails the length test, and
	  		// an empty amount fails the pattern. The description is not checked.
	  		if(mhdstr.matches("[0-9]+") && mhdstr.length() == 8 && mengestr.matches("[0-9]+")){
	  			
	  		ContentValues args = new ContentValues();
			args.put("menge", mengestr);
			args.put("beschreibung", beschreibungstr);
			args.put("mhd", mhdstr);
			
			Calendar ca = Calendar.getInstance();
			long millis = ca.getTimeInMillis();
			ContentValues values1 = new ContentValues();
			values1.put("beschreibung", ""+beschreibungstr);
			values1.put("menge", ""+mengestr);
			values1.put("aktion", "fridge content edited");
			values1.put("created", String.valueOf(millis));
			db.insert(
					"history",
					null,
					values1);
			
			
			// History is written before the update, so a logged edit does not prove that the
			// update matched a row.
			db.update("kuehlschrank", args, "id=" + nummer, null);
			db.close();

			
				Toast.makeText(Uebersicht_eng.this, "saved", 2000).show();
				// Restarting reloads the list so the edited values and any new expiry flag appear.
				Uebersicht_eng.this.finish();
				Intent myIntent = new Intent(Uebersicht_eng.this, Uebersicht_eng.class);
			    startActivity(myIntent);
	  		}else {
	  			db.close();
				Toast.makeText(Uebersicht_eng.this, "Incorrect input, not saved", 2000).show();
		  	}
	  	}
  		});



        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        db.close();
                        dialog.dismiss();
                }
        });

        builder.setIcon(R.drawable.background);
        
AlertDialog alert = builder.create();

      alert.show();
	
}

/**
 * Returning true consumes every event. That is needed to receive ACTION_UP after ACTION_DOWN on
 * this layout.
 */
public boolean onTouch(View v, MotionEvent event) 
{					
int aktion = event.getAction();
int x;
int y;
if (aktion == MotionEvent.ACTION_DOWN)
{
 x = (int) event.getX();
 y = (int) event.getY();
 touchX = x;
 touchY = y;
}
if (aktion == MotionEvent.ACTION_UP)
{
 x = (int) event.getX();
 y = (int) event.getY();
 
 // A positive deltaX means the finger moved left. For example, down at x=300 and up at x=200 gives
 // 100, which opens the list screen.
 int deltaX = (touchX - x);
 int deltaY = (touchY - y);
 
 // Moves of 40 pixels or less either way are ignored, so taps do not switch screens.
 if(deltaX > 40){
	 
	 
	 Intent newIntent = new Intent(this, Uebersichtlist_eng.class);
	    this.finish();
	    this.startActivity(newIntent);
	    // Called right after startActivity so the slide animations replace the default transition.
	    this.overridePendingTransition(R.anim.slide2,
	            R.anim.slide);
    
 }else if(deltaX <= -40){
	 
	 // A rightward swipe of at least 40 pixels opens Neu_eng with the opposite slide animations.
	 Intent newIntent = new Intent(this, Neu_eng.class);
	    this.finish();
	    this.startActivity(newIntent);
	    this.overridePendingTransition(R.anim.slide3,
	            R.anim.slide4);
	 
	 
 }
 if(deltaY <= 40){
 }
}
 return true;	
}
}
