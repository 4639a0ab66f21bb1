/*
 * Shows the rows of the history table as a list, newest first, and lets the user copy any row into
 * the kuehlschrank or einkaufsliste table. onCreate loads all rows once into maps bound by a
 * SimpleAdapter, then closes the database. A tap or long press opens a three-way dialog. The
 * chosen branch, einfuegen or einfuegenliste, reopens the database into the shared db field and
 * pre-fills a form from the history row; when the form is shown, db stays open until its save or
 * cancel handler closes it. A successful save finishes and restarts this activity so the list
 * reloads, and horizontal swipes on the layout switch to neighbouring screens.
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
import android.os.Bundle;
import android.text.Html;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own item-click and touch listener, so onItemClick and onTouch below are wired by
 * passing this in onCreate.
 */
public class History_eng extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener 
{	 
	// holt die Daten in eine ArrayList (mit HashMap)
	
	private int touchX;
	private int touchY;
	private ListView maListViewPerso;
	/**
	 * Shared handle: onCreate, the mail button, einfuegen and einfuegenliste each assign it a
	 * fresh open, and the dialog handlers close whichever connection it holds at the moment they
	 * run.
	 */
	SQLiteDatabase db;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A stored full value of 1 switches on fullscreen; a missing key reads as -1 and leaves
		// the window as it is.
		SharedPreferences settings =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);   
        int full=settings.getInt("full", -1);
        if(full==1)
        {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call stays above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_eng);
		LinearLayout screenLayout = (LinearLayout) findViewById(R.id.linearlayoutslide);
		// Touches on the outer layout go to onTouch for swipe navigation.
		screenLayout.setOnTouchListener(this);
		Toast.makeText(History_eng.this, "click the items to get the option menu", 2000).show();
		
		maListViewPerso = (ListView) findViewById(R.id.main_listviewhistory);
		      
	      //Hashmap fuer die Liste erstellen
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		 
		 try{
			 // If the file cannot be opened, the activity finishes and returns at once, so nothing
			 // below runs against a null db.
			 db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",                  
		    		 SQLiteDatabase.CREATE_IF_NECESSARY, null);
		 }
		 catch (SQLException e) 
		 {
			 Toast.makeText(this, "database not available", 2000).show();
			 finish();
			 return;
			}
	  
       
		// Columns are read by index below and follow the history table created in Kuehlschrank: 0
		// id, 1 beschreibung, 2 menge, 3 aktion, 4 created.
		Cursor c = db.rawQuery("SELECT * FROM history order by created desc", null);
		
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and the list stays empty.
		c.moveToFirst();  
		// while solange nicht das ende der
		//Tabelle in der Query erreicht ist 
		 	      
		while (c.isAfterLast()==false) {
			    HashMap<String, Object> map = new HashMap<String, Object>();
			    
			    // Appending an empty string turns a NULL column into the text null rather than a
			    // null map value.
			    map.put("nr", c.getString(0)+"");
			    map.put("beschreibung", c.getString(1)+"");
			    map.put("menge", c.getString(2)+"");
			    map.put("aktion", c.getString(3)+"");
			    
			      String newDateString;  
			      // created holds epoch milliseconds as text, and Long.valueOf throws
			      // NumberFormatException for anything else. The date is formatted as yyyyMMdd and
			      // its characters are then reordered: positions 6-7 give the day, 4-5 the month
			      // and 0-3 the year, so YYYYMMDD becomes DD.MM.YYYY.
			      SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd",Locale.US);  
				    
				    // den Zeitstempel in ein Date umwandeln
				    Date date = new java.sql.Date(Long.valueOf(c.getString(4)).longValue());
				    
				    // das Datum formatieren
				    newDateString = sdfDateTime.format(date); 
				    
				    // als TT.MM.JJJJ anzeigen
				    map.put("datum", "" + newDateString.charAt(6) + newDateString.charAt(7) + "."
				    		+ newDateString.charAt(4) + newDateString.charAt(5) + "."
				    		+ newDateString.charAt(0) + newDateString.charAt(1)
				    		+ newDateString.charAt(2) + newDateString.charAt(3));
				    
				    listItem.add(map);
			      c.moveToNext();
			}                
		c.close();
			    
	      // The key array and the view id array are paired by position, so nr fills nrH,
	      // beschreibung fills beschreibungH and so on; reordering one array without the other
	      // mixes up the columns.
	      SimpleAdapter mySimpleAdapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.list_item4,
                     new String[] {"nr","beschreibung", "menge", "aktion", "datum"},  new int[] {R.id.nrH, R.id.beschreibungH,R.id.mengeH, R.id.aktionH, R.id.datumH});
         // Adapter verbinden
         maListViewPerso.setAdapter(mySimpleAdapter);
         
         // Every row is already copied into listItem, so the connection can close here; later
         // actions reopen it.
         this.db.close();
         
         maListViewPerso.setOnItemClickListener(this);
         // A long press offers the same three-way choice as onItemClick, with an English title and
         // a shorter fridge button label.
         maListViewPerso.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		 {
			 public boolean onItemLongClick(AdapterView parent,View arg1,final int position,long id) 
			 {
				 AlertDialog.Builder alert_box = new AlertDialog.Builder(History_eng.this);
				 // The id comes from the row's nrH view, which shows the history id loaded under
				 // the nr key, and it is the key that einfuegen and einfuegenliste look up.
				 TextView tvnr = (TextView) arg1.findViewById(R.id.nrH);
				 TextView tvbeschreibung = (TextView) arg1.findViewById(R.id.beschreibungH);
				 final String nummer = tvnr.getText().toString();
				 // Any Beschreibung: prefix is stripped before the text goes into the question.
				 String beschreibung1 = tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");
	           

				 alert_box.setTitle("Fridge Tool");
	         	alert_box.setIcon(R.drawable.background);
	         	alert_box.setMessage("Would you like to add "+beschreibung1+" to the fridge content/shopping list?");
	         	
	         	// The positive slot carries cancel with an empty handler; the dialog closes itself
	         	// on any button press, so nothing more is needed.
	         	alert_box.setPositiveButton("cancel", new DialogInterface.OnClickListener()
	         	{
	         			public void onClick(DialogInterface dialog, int which) 
	       				{
	         			}
	         	});
	         			
	         	alert_box.setNegativeButton("fridge", new DialogInterface.OnClickListener()
	         	{
	         		public void onClick(DialogInterface dialog, int which) 
	         		{
	         			einfuegen(nummer);
	         		}
	         	});
	         			
	         	alert_box.setNeutralButton("shopping list", new DialogInterface.OnClickListener()
	         	{
	         	    public void onClick(DialogInterface dialog, int which) 
	         	    {
	         			einfuegenliste(nummer);
	         	    }
	         	});
	             	
	         	alert_box.show();
	    	 	 
			 // Returning true marks the long press as handled.
			 return true;
			 }
			 }
		 );
         
 		Button buttonshare = (Button) findViewById(R.id.buttonshare);
 		
			buttonshare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// A plain-text share sent through a chooser, so the user picks the target app.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = "I am using the Fridge Tool from the Google Play Store. \nYou must have seen this: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fridge Tool");
					startActivity(Intent.createChooser(sharingIntent, "Sharing Fridge Tool"));
					
			}
			});
				
				Button buttonmail = (Button) findViewById(R.id.buttonmail);
				buttonmail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						//sende die Eintraege meiner History als Mail:
						
						String                newtime;
				 	    SimpleDateFormat      sdfDateTime;  
					    
					    // This one formatter serves both the subject timestamp and each row's date
					    // in the body.
					    sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
					    java.util.Date date2 = new java.sql.Date(System.currentTimeMillis());
	    				    newtime  = sdfDateTime.format(date2);  
					    String emailBody= "";
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
  		              String[] recipient_array = {"",""};
  	                   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient_array);
  	                   
  					  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "History per " + newtime);  
  					
  					  	db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",                  
  					  	SQLiteDatabase.CREATE_IF_NECESSARY, null);
  					  	
  						
  						// Rows come in the same newest-first order as the list; columns 1, 3 and 4
  						// give description, action and created.
  						Cursor c = db.rawQuery("SELECT * FROM history order by created desc", null);
  						
  						
  						c.moveToFirst();  
  						// while solange nicht das ende der
  						//Tabelle in der Query erreicht ist 
  						
  						while (c.isAfterLast()==false) {
  							    // Each row adds three HTML lines and a blank line; Html.fromHtml
  							    // below turns the br tags into line breaks in the mail text.
  							    emailBody = emailBody + 
  							    	
  							    		("description: "+c.getString(1)+ "<br>action: "+c.getString(3)+ "<br>date: "+sdfDateTime.format(new java.sql.Date(Long.valueOf(c.getString(4))))+ "<br><br>");
  							    
  							             c.moveToNext();
  							}                
  						c.close();
  						db.close();
  							    
  						// die History als HTML in die Mail
  	                   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
  	                  emailIntent.setType("text/html");
  	                  
  	                  startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
					   
			}
			});
	

	}
	
	
   

	/**
	 * Builds the same dialog as the long-press handler from the tapped row's nrH and beschreibungH
	 * views; only the title and the fridge button label differ.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
      AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		 TextView tvnr = (TextView) arg1.findViewById(R.id.nrH);
		 TextView tvbeschreibung = (TextView) arg1.findViewById(R.id.beschreibungH);
		 final String nummer = tvnr.getText().toString();
		 String beschreibung1 = tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");	  
		
		 alert_box.setTitle("Kühlschrank-Tool");
     	alert_box.setIcon(R.drawable.background);
     	alert_box.setMessage("Would you like to add "+beschreibung1+" to the fridge content/shopping list?");
     	
     	alert_box.setPositiveButton("cancel", new DialogInterface.OnClickListener()
     	{
     			public void onClick(DialogInterface dialog, int which) 
   				{
     			}
     	});
     			
     	alert_box.setNegativeButton("fridge content", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which) 
     		{
     			einfuegen(nummer);
     		}
     	});
     			
     	alert_box.setNeutralButton("shopping list", new DialogInterface.OnClickListener()
     	{
     	    public void onClick(DialogInterface dialog, int which) 
     	    {
     			einfuegenliste(nummer);
     	    }
     	});
         	
     	alert_box.show();

	}

/**
 * Opens a form to copy one history row into the kuehlschrank table, pre-filled with its amount and
 * description. The row is fetched by id before the item count is checked.
 */
public void einfuegen(String nummer) {
	
	//hole aus der Datenbank die dementsprechende ID
		db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",                  
		SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		
		 // nummer is bound as a query argument; for an id with no row, moveToFirst fails and the
		 // getString calls below throw.
		 Cursor c = db.rawQuery("SELECT * FROM history where id=?", new String[] {nummer});

		  c.moveToFirst();
		  
			// Anzahl der Eintraege im Kuehlschrank
		    Cursor c2 = db.rawQuery("SELECT count(*) FROM kuehlschrank",
		    	       null);
		    
		    c2.moveToFirst();
		    // count(*) yields one row with one column, read here as a string and parsed to an int.
		    int anzahl = Integer.parseInt(c2.getString(0));
		    c2.close();
		    
		    // With 4 or more rows already in kuehlschrank no form is shown, and the dialog's OK
		    // closes this activity; for example, 3 rows go on to the form, while 4 rows stop here.
		    if(anzahl>3)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(History_eng.this).create(); 
				
				alertDialog.setTitle("Free Version");
				alertDialog.setMessage("This is the trial version with 4 items in the fridge. Please get the 0,99€ full version in the google play store.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
									
						finish();
						
		}});
		alertDialog.setIcon(R.drawable.background);
		alertDialog.show();
			}
		    else
		    {
      AlertDialog.Builder builder = new AlertDialog.Builder(History_eng.this);
builder.setCancelable(true);
builder.setTitle("add to fridge content");
LinearLayout layout = new LinearLayout(History_eng.this);

layout.setOrientation(LinearLayout.VERTICAL);
TextView mengetv = new TextView(History_eng.this);
TextView beschreibungtv = new TextView(History_eng.this);
TextView datumtv = new TextView(History_eng.this);
// Declared final so the save handler can read the edited values after this method has returned.
final EditText menge = new EditText(History_eng.this);
final EditText beschreibung = new EditText(History_eng.this);
final EditText datum = new EditText(History_eng.this);

mengetv.setText("Amount:");
// Amount and description start from history columns 2 and 1; the best-before field starts empty.
menge.setText(""+c.getString(2));
beschreibungtv.setText("Description:");
beschreibung.setText(""+c.getString(1));
datumtv.setText("best before: YYYYMMDD");

// The cursor can close once its values are copied into the fields.
c.close();



layout.setBackgroundColor(Color.TRANSPARENT);
layout.addView(mengetv);
layout.addView(menge);
layout.addView(beschreibungtv);
layout.addView(beschreibung);
layout.addView(datumtv);
layout.addView(datum);
builder.setView(layout);
builder.setInverseBackgroundForced(true); //statt durchsichtigen Hintergrund, dann doch Grau...
builder.setPositiveButton("save", new DialogInterface.OnClickListener() {	
	
public void onClick(DialogInterface dialog, int which) {
	  			String mengestr= menge.getText().toString();
	  			String beschreibungstr= beschreibung.getText().toString();
	  			String mhdstr= datum.getText().toString();
	  			
	  			// Saves only when best-before is exactly 8 digits and amount is one or more
	  			// digits; for example, an amount of 20 passes, while 2,5 or an empty field fails.
	  			if(mhdstr.matches("[0-9]+") //isNumeric()
	  			&& mhdstr.length() == 8
	  			&& mengestr.matches("[0-9]+") )
	  			
	  			{ 
	  		
	  				ContentValues args = new ContentValues();
	  				
	  				args.put("menge", mengestr);
	  				args.put("beschreibung", beschreibungstr);
	  				args.put("mhd", mhdstr);
	  				
	  				// Only menge, beschreibung and mhd are set; id is an INTEGER PRIMARY KEY, so
	  				// SQLite assigns it.
	  				db.insert("kuehlschrank", null, args);
	  			
	  				db.close();
	  				Toast.makeText(History_eng.this, "saved", 2000).show();
	  				// Finishing and then starting a new History_eng reloads the list from the
	  				// database.
	  				finish();
	  			Intent myIntent = new Intent(History_eng.this, History_eng.class);
					
					startActivity(myIntent);
					
	  			}
	  			else
	  			{
	  				// A failed check closes db and shows an error toast; the dialog still closes,
	  				// so the user must open it again to retry.
	  				db.close();
	  				Toast.makeText(History_eng.this, "Fehlerhafte Eingabe, nicht gespeichert", 2000).show();
	  					
	  				}		
	  			
  }});

builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
       db.close();
       dialog.dismiss(); // realisiert nur Nachricht beenden
}});
builder.setIcon(R.drawable.background);
AlertDialog alert = builder.create();
alert.show();
		    }
	 }
      
/**
 * Follows the same flow as einfuegen but for the einkaufsliste table, with no item limit and no
 * best-before field, so only the amount is validated.
 */
public void einfuegenliste(String nummer) {
	

    	db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    		//hole aus der Datenbank die dementsprechende ID
    		Cursor c = db.rawQuery("SELECT * FROM history where id=?", new String[] {nummer});
    		  c.moveToFirst();
          
          	AlertDialog.Builder builder = new AlertDialog.Builder(History_eng.this);
    	builder.setCancelable(true);
    	builder.setTitle("add to shopping list");
    	LinearLayout layout = new LinearLayout(History_eng.this);
    	
    	layout.setOrientation(LinearLayout.VERTICAL);
    	TextView mengetv = new TextView(History_eng.this);
    	TextView beschreibungtv = new TextView(History_eng.this);
    	final EditText menge = new EditText(History_eng.this);
    	final EditText beschreibung = new EditText(History_eng.this);
    	
    	mengetv.setText("Amount:");
    	menge.setText(""+c.getString(2));
    	beschreibungtv.setText("Description:");
    	beschreibung.setText(""+c.getString(1));
    	
    	c.close();
    	
    	layout.setBackgroundColor(Color.TRANSPARENT);
    	layout.addView(mengetv);
    	layout.addView(menge);
    	layout.addView(beschreibungtv);
    	layout.addView(beschreibung);
    	builder.setView(layout);
    	builder.setInverseBackgroundForced(true); //statt durchsichtigen Hintergrund, dann doch Grau...
    	builder.setPositiveButton("save", new DialogInterface.OnClickListener() {	
    		
    		public void onClick(DialogInterface dialog, int which) {
    		  			String mengestr= menge.getText().toString();
    		  			String beschreibungstr= beschreibung.getText().toString();
    		  			
    		  			if(mengestr.matches("[0-9]+"))
    		  			
    		  			{ 
    		  				 ContentValues args = new ContentValues();
	    						
	    			            args.put("menge", mengestr);
	    			            args.put("beschreibung", beschreibungstr);
    		  				
    		  				// Writes only amount and description; the store and created columns of
    		  				// einkaufsliste are not set here.
    		  				db.insert("einkaufsliste", null, args);
    		  			
    		  				db.close();
    		  				Toast.makeText(History_eng.this, "saved", 2000).show();
    		  				finish();
    		  			Intent myIntent = new Intent(History_eng.this, History_eng.class);
    							
    						startActivity(myIntent);
    							
    		  			}
    		  			else
    		  			{
    		  				db.close();
    		  				Toast.makeText(History_eng.this, "Fehlerhafte Eingabe, nicht gespeichert", 2000).show();
    		  					
    		  				}		
    		  			
    	  }});

    	builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		db.close();
    		dialog.dismiss(); // realisiert nur Nachricht beenden
    	}});
    	builder.setIcon(R.drawable.background);
    	AlertDialog alert = builder.create();
    	alert.show();

}






	/**
	 * Compares the x positions of ACTION_DOWN and ACTION_UP. A move of more than 40 pixels to the
	 * left opens Neu_eng, and 40 or more to the right opens Settings_eng; for example, down at 200
	 * and up at 150 gives 50, a left swipe, while up at 245 gives -45, a right swipe, and anything
	 * in between counts as neither.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int aktion = event.getAction();
		//down
		if(aktion==MotionEvent.ACTION_DOWN)
		{
			touchX = (int) event.getX();
			touchY = (int) event.getY();	
		}
			//up
		if(aktion==MotionEvent.ACTION_UP)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
	
			if(touchX-x>40)
			{
				// nach links wischen
				Intent newIntent = new Intent(this, Neu_eng.class);
				// This screen is finished before the next one starts, so a swipe replaces it
				// instead of stacking it on the back stack.
				finish(); 
				startActivity(newIntent);

				// overridePendingTransition must follow startActivity to apply these slide
				// animations to that switch.
				overridePendingTransition(
						R.anim.slide2,
						R.anim.slide); 
			}
			else if(touchX-x<=-40)
			{
				// nach rechts wischen
				Intent newIntent = new Intent(this, Settings_eng.class);
				finish(); 
				startActivity(newIntent);

				overridePendingTransition(
						R.anim.slide3,
						R.anim.slide4); 
			}
			
				if(touchY-y<=40)
				{
				}
			
		}
		
		// Returning true consumes every event, which is needed to receive the ACTION_UP that
		// follows an ACTION_DOWN.
		return true;
	}



}
