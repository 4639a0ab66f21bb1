/*
 * Shows the fridge contents from the SQLite table kuehlschrank as a list ordered by expiry date
 * and marks entries whose date has already passed. Tapping a row opens a dialog that can put the
 * item on the shopping list, take one piece out (deleting the row at the last piece) or edit it,
 * and each of these writes a history row. Buttons share a fixed text, mail the whole list as HTML,
 * or switch to the two other overview screens, and a horizontal swipe does the same. All database
 * work goes through the shared db field, which each action opens on the same file path and closes
 * again.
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
 * The activity is its own row-click listener and its own touch listener; onCreate registers it for
 * the list and for the outer layout.
 */
public class Uebersichtlist extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener {
    
    @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// A missing "full" key yields -1, so only a stored value of exactly 1 turns on fullscreen.
		SharedPreferences settings1=getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
        int full = settings1.getInt("full", -1);
        if (full==1) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);}
		// requestWindowFeature has to run before setContentView, otherwise Android throws at this
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uebersichtlist);
		
		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		// Touches on this layout reach onTouch, which turns horizontal swipes into screen changes.
		bildschirm1.setOnTouchListener(Uebersichtlist.this);
		
        maListViewPerso = (ListView) findViewById(R.id.main_listview);
        
        ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>(); 
        // Every method here opens this same database file, and each one closes it again when its
        // work is done.
        db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); 
        // Columns are read by position: 0 is the number later used as id, 1 the description, 2 the
        // date and 4 the quantity, and column 3 is not used. Because the dates are digit strings
        // of the form yyyyMMdd, text order equals date order, so the earliest expiry comes first.
        Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
          
          c.moveToFirst();
          while (!c.isAfterLast()) {
          HashMap<String, Object> map = new HashMap(); 
	        map.put("nr", ""+c.getString(0)); 
	        map.put("beschreibung", ""+c.getString(1));
	        // mhd is stored as JJJJMMTT and shown as TT.MM.JJJJ
	        String mhd = c.getString(2);
	        // Characters 6–7, then 4–5, then 0–3 are joined with dots, so an eight-character value
	        // is reordered into day, month and year; a shorter string would throw here.
	        map.put("mhd", ""+ mhd.charAt(6) + mhd.charAt(7) + "." + mhd.charAt(4) + mhd.charAt(5) + "." + mhd.charAt(0) + mhd.charAt(1) + mhd.charAt(2) + mhd.charAt(3));
	        map.put("menge", ""+c.getString(4));
	        java.util.Date ladedat=null;
	        java.util.Date aktdat=null;
	          
	  	  // Today is formatted to yyyyMMdd and parsed back, which drops the time of day and leaves
	  	  // aktdat at midnight, the same precision as the stored date.
	  	  SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
	  	  Date resultdate = new Date(System.currentTimeMillis());
	  	  String date2 = sdf2.format(resultdate);
	           
	           try {
	  		  aktdat=sdf2.parse(date2);
	  	  } catch (ParseException e) {
	  		    e.printStackTrace();
	  	  }
	             
	           try {
	  		  ladedat=sdf2.parse(c.getString(2));
	  	  } catch (ParseException e) {
	  		    e.printStackTrace();
	  	  }
	           
	           // Only dates strictly before today get "!!!"; an item that expires today is not
	           // flagged. Rows without the key show an empty abgelaufen field, because
	           // SimpleAdapter binds a missing value as empty text.
	           if(ladedat.before(aktdat))
	  		  {
	  		  map.put("abgelaufen", "!!!");
	  		  }
	        
	        listItem2.add(map);
            c.moveToNext();
          }
          c.close();
        
        //Mapping listItem2 mit ListView
        SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem2, R.layout.list_item3,
                        new String[] {"nr", "beschreibung", "mhd", "menge", "abgelaufen"}, new int[] {R.id.nrL, R.id.beschreibungL, R.id.datumL, R.id.mengeL, R.id.abgelaufenL});
        maListViewPerso.setAdapter(mSchedule);
        db.close();
        // Row clicks go to onItemClick, which reads the shown texts back out of the tapped row.
        maListViewPerso.setOnItemClickListener(Uebersichtlist.this);
		
		
		//Teilen 
		Button button1 = (Button)findViewById(R.id.buttonshare);
        button1.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v)
        {
        	// The shared text is a fixed recommendation message; no list data goes into it.
        	Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
        	sharingIntent.setType("text/plain");
        	String shareBody = "Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store. \nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kühlschrank");
        	startActivity(Intent.createChooser(sharingIntent, "Sharing Kühlschrank"));
        }
        });
        
        //versenden
		Button button2 = (Button)findViewById(R.id.buttonmail);
        button2.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v)
        {
        	// The current date and time go into the mail subject so that each overview can be told
        	// apart.
        	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
  	  	  	Date resultdate = new Date(System.currentTimeMillis());
  	  	  	String date = sdf.format(resultdate); 
    	
  	  	  	Intent emailIntent = new Intent(Intent.ACTION_SEND); 
  	        // Two empty recipient strings leave the address fields for the user to fill in.
  	        String[] recipients = {"",""}; 
  	        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients); 
  	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kühlschrank Inhalt Übersicht per " + date); 
          db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
          Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
          
  	          c.moveToFirst();
  	        StringBuilder sb = new StringBuilder();
  	        
  	          while (!c.isAfterLast()) {
  	        // Unlike the list, the mail shows the raw stored date; the <br> tags become line
  	        // breaks once Html.fromHtml turns the string into styled text.
  	        sb.append("Beschreibung: "+c.getString(1)+"<br>" + "Haltbar bis: " + c.getString(2) + "<br>" + "Menge: " +c.getString(4) + "<br><br>");   	
  	          c.moveToNext();
  	          }
  	          
  	        String allTexts = sb.toString();
  	      	c.close();
  	      	db.close();
  	    
  	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(allTexts)); 
  	        
  	        emailIntent.setType("text/html"); 
  	        startActivity(Intent.createChooser(emailIntent, "Send mail client :"));  
              
        }
        });
        
		//zu Übersicht wechseln
		Button button3 = (Button)findViewById(R.id.buttonlist1);
        button3.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v)
        {
        	// finish() comes before the new screen starts, so this screen does not stay on the
        	// back stack.
        	finish();
        	Intent myIntent = new Intent(Uebersichtlist.this, Uebersicht.class);
            startActivity(myIntent);
        }
        });
        
        //zu Sortiertübersicht wechseln
        Button button4 = (Button)findViewById(R.id.buttonsort);
        button4.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v)
        {
        	finish();
        	Intent myIntent = new Intent(Uebersichtlist.this, Uebersichtlist_sort.class);
            startActivity(myIntent);
        }
        });
	        
	}
	    
           
    private ListView maListViewPerso;

    /**
     * Builds a three-way dialog for the tapped row. The number and description are taken from the
     * row's TextViews, with the prefixes "Nr: " and "Beschreibung: " removed if present, and the
     * number then serves as the id in every query.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	
    	
    	AlertDialog.Builder alert_box = new AlertDialog.Builder(Uebersichtlist.this);
        
    	TextView tvnr =  (TextView) view.findViewById(R.id.nrL);
        TextView tvbeschreibung =  (TextView) view.findViewById(R.id.beschreibungL);
        
        String nummer = tvnr.getText().toString(); 
        final String beschreibung1 = tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");
        
        final String nummer1 = nummer.replaceAll("Nr: ","");
        
        alert_box.setTitle("Kühlschrank-Tool"); 
        alert_box.setIcon(R.drawable.background);
        alert_box.setMessage("Was möchten sie mit " + beschreibung1 + " machen?"); 
        // Adds the item to einkaufsliste with quantity 1. insert returns -1 on failure, so a
        // history row is written only when the shopping-list insert succeeded, and both rows carry
        // the same millisecond timestamp.
        alert_box.setPositiveButton("Auf die Einkaufsliste", new DialogInterface.OnClickListener() 
        {
        	
        	public void onClick(DialogInterface arg0, int arg1)
        	{
        		db = Uebersichtlist.this.openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
       	    	
         		ContentValues values = new ContentValues();
           	    Calendar ca = Calendar.getInstance();
           	    long millis = ca.getTimeInMillis();
           	    values.put("beschreibung", ""+beschreibung1); 
	       	    values.put("menge", "1");
	       		values.put("created", String.valueOf(millis));
	       			    
	       	    if (db.insert("einkaufsliste", null, values)!=-1) { 
	       	    	ContentValues values1 = new ContentValues();
	       	    	values1.put("beschreibung", ""+beschreibung1);
	       		    values1.put("menge", "1");
	       	    	values1.put("aktion", "Einkaufsliste hinzugefügt");
	       		    values1.put("created", String.valueOf(millis));
	       		    db.insert("history", null, values1);
		       	    Toast.makeText( Uebersichtlist.this, "In den Einkaufswagen verschoben", 2000 ).show(); 
	       	    }
	       	    else 
	       	    	Toast.makeText( Uebersichtlist.this, "Speichern nicht möglich", 2000 ).show(); 
	       	    db.close();
        	}
        
        });
        // Takes out one piece. For a stored quantity of 3 the row is updated to 2; for 1 or less
        // the row is deleted. Either way a history row is written whose quantity is "1".
        alert_box.setNegativeButton("1 Stück austragen", new DialogInterface.OnClickListener() 
        {
        	
        	public void onClick(DialogInterface arg0, int arg1)
        	{
        	
        		db = Uebersichtlist.this.openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	      	    	
	      	    Cursor c = db.rawQuery("SELECT menge FROM kuehlschrank where id=?", new String[] {nummer1});
	      	    c.moveToFirst();
	      		while (!c.isAfterLast()) {
	          	  	String mengestr = c.getString(0);
	          	  	// A quantity that is not a number would throw NumberFormatException here; the
	          	  	// edit dialog only ever saves digit strings.
	          	  	int menge = Integer.parseInt(mengestr);
	      		    // The two conditions cover every value and cannot both be true, so exactly one
	      		    // branch runs for a row.
	      		    if (menge>1)
	      		    {
		      		ContentValues values = new ContentValues();
		      		values.put("menge", (menge-1));
		      		Calendar ca = Calendar.getInstance();
		      		long millis = ca.getTimeInMillis();
		  
		      		ContentValues values1 = new ContentValues();
		      		values1.put("beschreibung", ""+beschreibung1);
		      		values1.put("menge", "1");
		      		values1.put("aktion", "Kühlschrank 1 Stk ausgetragen");
		      		values1.put("created", String.valueOf(millis));
		      		db.insert("history", null, values1);
		      		db.update("kuehlschrank", values, "id=?", new String[] {nummer1});
			    	db.close();
	      		    }
	      		    if (menge<=1)
	      		    {
	      		    String table_name = "kuehlschrank";
	    			String where = "id = ?";
	    			String[] whereArgs = new String[] {nummer1};
	    			Calendar ca = Calendar.getInstance();
		      		long millis = ca.getTimeInMillis();
		      		
		      		 ContentValues values1 = new ContentValues();
		      		values1.put("beschreibung", ""+beschreibung1);
		      		values1.put("menge", "1");
		      		values1.put("aktion", "Kühlschrank gesamt ausgetragen");
		      		values1.put("created", String.valueOf(millis));
		      		db.insert("history", null, values1);
		      		
		  			db.delete(table_name, where, whereArgs);
		  			db.close();
		  			
	      		    }
	      		c.moveToNext();
	      		}
	      		c.close();
	      		// The activity restarts itself so that the list is queried again and shows the new
	      		// quantity or the removed row.
	      		finish();
	            Intent myIntent = new Intent(Uebersichtlist.this, Uebersichtlist.class);
	            startActivity(myIntent);
        	}
        
        });
        alert_box.setNeutralButton("Bearbeiten", new DialogInterface.OnClickListener() 
        {
        
			public void onClick(DialogInterface dialog, int id) 
			{
				editieren(nummer1);
			}			
		});
       
        alert_box.show();
    }
    
    /**
     * This connection is shared by onCreate, the dialog handlers and editieren, and each of them
     * reopens it before use.
     */
    SQLiteDatabase db;
    
    /**
     * Loads the row with the given id and shows an edit dialog with quantity, description and date
     * filled in. The database stays open while the dialog is showing, and the Speichern and
     * Abbrechen buttons each close it.
     */
    public void editieren (final String nummer)
    {
    	db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
 	    Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id=?", new String[] {nummer});
 	    c.moveToFirst();
 	    
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(true);
            builder1.setTitle("Kühlschrank Inhalt bearbeiten");
            
            LinearLayout layout = new LinearLayout(this); 
            layout.setOrientation(LinearLayout.VERTICAL);
              
            TextView mengetv = new TextView(this);
            TextView beschreibungtv = new TextView(this);
            TextView mhdtv = new TextView(this);
            
            final EditText menge = new EditText(this);
            final EditText beschreibung = new EditText(this);
            final EditText mhd = new EditText(this);
              
            // The number input type only picks the keyboard; the real check is done when saving.
            menge.setInputType(InputType.TYPE_CLASS_NUMBER);
            mhd.setInputType(InputType.TYPE_CLASS_NUMBER);
              
             
              mengetv.setText("Menge:");
              menge.setText("" +c.getString(4));
              beschreibungtv.setText("Beschreibung:");  
              beschreibung.setText("" + c.getString(1));
              mhdtv.setText("haltbar bis: JJJJMMTT");
              mhd.setText(""+c.getString(2));
              // The values have already been copied into the fields, so the cursor can be closed
              // while the database stays open for the save.
              c.close();
              
             layout.setBackgroundColor(Color.TRANSPARENT);
             layout.addView(mengetv); 
             layout.addView(menge); 
             layout.addView(beschreibungtv); 
             layout.addView(beschreibung); 
             layout.addView(mhdtv); 
              
             layout.addView(mhd); 
             
            
             
             builder1.setView(layout);
              builder1.setInverseBackgroundForced(true);
              
            builder1.setPositiveButton(
                    "Speichern",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	 
                        	final String mengestr = menge.getText().toString();
                        	final String beschreibungstr = beschreibung.getText().toString();
                        	final String mhdstr = mhd.getText().toString();  
                        	                        	
                        	// mhd must be exactly 8 digits (JJJJMMTT), menge digits only
                        	if (mhdstr.matches("[0-9]+") && mhdstr.length()==8 && mengestr.matches("[0-9]+"))
                        	{
                        		// For example a quantity of "" or "2a", or a date with seven
                        		// digits, is rejected with a toast and nothing is written. The
                        		// description is not checked at all.
                        		ContentValues values = new ContentValues();
		
				        		values.put("menge", mengestr);
				        	    values.put("beschreibung", beschreibungstr);
				        		values.put("mhd", mhdstr);
				        		Calendar ca = Calendar.getInstance();
				        		long millis = ca.getTimeInMillis();
				        		ContentValues values1 = new ContentValues();
				        		values1.put("beschreibung", ""+beschreibungstr);
				        		values1.put("menge", ""+mengestr);
				        		values1.put("aktion", "Kühlschrank editiert");
				        		values1.put("created", String.valueOf(millis));
				        		// The history row records the new values, with the action text
				        		// "Kühlschrank editiert".
				        		db.insert("history", null, values1);
				        		db.update("kuehlschrank", values, "id=?", new String[] {nummer});
					    		db.close();
				        	    Toast.makeText( Uebersichtlist.this, "gespeichert", 2000 ).show(); 
				        	    // Restarting the activity reloads the list, so a changed date also
				        	    // moves the row to its new sorted place.
				        	    finish();
				                Intent myIntent = new Intent(Uebersichtlist.this, Uebersichtlist.class);
				                startActivity(myIntent);
                        	}
				    		          
                        	else {
                        			db.close();
                        			Toast.makeText( Uebersichtlist.this, "Fehlerhafte Eingabe, nicht gespeichert", 2000 ).show();
                        	}
                        }
                    });
            builder1.setNegativeButton(
                    "Abbrechen",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                         db.close();
                         dialog.dismiss();   
                        }
                    });
              
              
             builder1.setIcon(R.drawable.background);
                AlertDialog alert = builder1.create();
              alert.show();
    	
    }
    
	/**
	 * The position of ACTION_DOWN is kept here until the matching ACTION_UP compares against it.
	 */
	private int touchX;
	private int touchY;
	
	/**
	 * Compares where the finger went down with where it lifted to decide whether it was a swipe.
	 */
	public boolean onTouch(View v, MotionEvent event){
		int aktion=event.getAction();
		if (aktion==MotionEvent.ACTION_DOWN)
		{
			 touchX=(int)event.getX();
			  touchY=(int)event.getY();
			  
		}//ACTION_DOWN
		if (aktion==MotionEvent.ACTION_UP){
			int tx=(int)event.getX();
			int ty=(int)event.getY();
			// horizontal swipe switches to the neighbouring screen
			if (touchX-tx>40){
				  Intent newIntent = new Intent(this, Einkaufslisteneu.class);   
				  finish();
				  startActivity(newIntent);
				  // overridePendingTransition has to follow startActivity to apply these slide
				  // animations to the switch.
				  overridePendingTransition(R.anim.slide2, R.anim.slide);
				  }
				  else 
					  if (touchX-tx<=-40){
						  Intent newIntent = new Intent(this, Uebersicht.class);   
						  finish();
						  startActivity(newIntent);
						  overridePendingTransition(R.anim.slide3, R.anim.slide4);
						  }
				    
				  if (touchY-ty>40){
					  }
					  else
						  if (touchY-ty<=40){
						  }
			}
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this listener at
		// all.
		return true;
	} 
}
