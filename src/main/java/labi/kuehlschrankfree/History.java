/*
 * Shows the stored history of fridge actions as a newest-first list, and lets the user copy an
 * entry into the fridge table or the shopping-list table. onCreate loads the whole "history" table
 * once into a SimpleAdapter and closes the database. Tapping or long-pressing a row opens the same
 * three-button dialog, which hands the row's id to einfuegen or einfuegenliste. Each of those
 * reopens the database into the shared db field and leaves it open while its form dialog is
 * showing; the dialog's buttons close it. Horizontal swipes on the root layout switch to
 * neighbouring screens, and two buttons share an invitation text or mail the history.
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

public class History extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener 
{

	/**
	 * List of history rows; the click listeners read the id and description back from each row's
	 * views, not from the adapter data.
	 */
	private ListView maListViewPerso;  
	/**
	 * Shared handle that each method reassigns with a fresh openOrCreateDatabase call, so it
	 * refers to whichever connection was opened last.
	 */
	SQLiteDatabase db;
	/**
	 * Finger position at ACTION_DOWN, kept between touch events so onTouch can measure the swipe
	 * distance at ACTION_UP.
	 */
	private int touchX;
	private int touchY;

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    
    		super.onCreate(savedInstanceState);
    		
        SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
        // Missing key gives -1, so fullscreen is applied only when the stored value is exactly 1.
        int fullscreen=settings.getInt("full", -1);
        if (fullscreen==1)
        {
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    		//--- enlever le titre ---
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
       
     
    		setContentView(R.layout.activity_history);
    			 LinearLayout bildschirm = (LinearLayout)findViewById(R.id.linearlayoutslide);
    			 // The root layout takes all touches so swipes anywhere outside the list reach
    			 // onTouch.
    			 bildschirm.setOnTouchListener(this);
    		  
    			 Toast.makeText(this,"auf die Produkte drücken um mehr Optionen anzuzeigen", 2000).show();
    					
    		      
    		      
    					
    			 maListViewPerso = (ListView) findViewById(R.id.main_listviewhistory);  
    		      //Création de la ArrayList qui nous permettra de remplire la listView
    			 ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
    					      
    	    	try
    	        {
    				// Opens by absolute path and creates the file if it is absent; if that fails
    				// the activity closes before any query runs.
    				db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY ,null);
    		}
    		catch (SQLException e)
    		{
    			Toast.makeText(this, "Datenbank nicht verfügbar", 2000).show();
    			finish();
    			return;
    		}
    		
  		      // Columns are read by position below (0 id, 1 description, 2 quantity, 3 action, 4
  		      // creation time in milliseconds), so this relies on the table's column order.
  		      Cursor c = db.rawQuery("SELECT * FROM history order by created desc", null);
  		    
		      // On an empty table moveToFirst leaves the cursor after the last row, so the loop
		      // body never runs and the list stays empty.
		      c.moveToFirst();
		     
		      
		      while (!c.isAfterLast())
		      {
		    	  	HashMap<String, Object> map = new HashMap<String, Object>();
		    			   SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd",Locale.US);
		    				// Column 4 holds epoch milliseconds as text; Long.valueOf throws on a
		    				// non-numeric or null value.
		    				Date x = new java.sql.Date(Long.valueOf(c.getString(4)));
		    				String result = sdfDateTime.format(x);
		    			   // yyyyMMdd -> dd.MM.yyyy
		    			   String spcreated=""+result.charAt(6) + result.charAt(7) + "." + result.charAt(4) + result.charAt(5) + "."  + result.charAt(0) + result.charAt(1) + result.charAt(2) + result.charAt(3);
		    			
		    			// The "" + prefix turns a null column into the text "null" instead of a
		    			// null map value.
		    			map.put("nr", ""+c.getString(0));  
		    		    map.put("beschreibung", ""+c.getString(1));    
		    		   map.put("menge", ""+c.getString(2));  
		    		  map.put("aktion", ""+c.getString(3));    
		    		   map.put("datum", spcreated);  
		    			
		    			
		    		      listItem.add(map);  
		      
		    		      c.moveToNext();
		      }
		      
		      
		      
		      c.close();
		      
    		      // The key array and the view-id array are matched by index, so "nr" fills nrH,
    		      // "datum" fills datumH, and so on; both must change together.
    		      SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.list_item4,  
    		   		           new String[] {"nr","beschreibung","menge","aktion","datum"}, new int[] {R.id.nrH,R.id.beschreibungH, R.id.mengeH,R.id.aktionH,R.id.datumH});  
    		      
    		     
    		      
    		      
    		      maListViewPerso.setAdapter(mSchedule);  
    		      // Safe to close here because the adapter holds copied strings, not the cursor.
    		      db.close();
    		      
    		      maListViewPerso.setOnItemClickListener(this);
    		      
    		      
    		    // Long press shows the same dialog as onItemClick.
    		    maListViewPerso.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		       public boolean onItemLongClick(AdapterView parent, View arg1,
    		         int position, long id) {
    		        AlertDialog.Builder alert_box = new AlertDialog.Builder(History.this);
    		        
    		        
    		              TextView tvnr = (TextView) arg1.findViewById(R.id.nrH);             
    		        	TextView tvbeschreibung = (TextView) arg1.findViewById(R.id.beschreibungH);
    		        	
    		        	// The id is taken from the row's nrH view, which the adapter filled from
    		        	// column 0.
    		        	final String nummer=tvnr.getText().toString();
    		        	 // Strips any "Beschreibung: " label from the shown text so only the
    		        	 // description appears in the question.
    		        	 final String beschreibung=tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");
    		        	 
    		 		alert_box.setTitle("Kühlschrank-Tool");
    		 		alert_box.setIcon(R.drawable.background);
    		 
    		 		
    		 		alert_box.setMessage("Möchten sie "+beschreibung+" in den Kühlschrank/Einkaufsliste übernehmen?");
    		 		
    		 		
    		 		
    		 		
    		 		
    		 		// The positive slot is the cancel button here; its empty handler lets the
    		 		// dialog simply close.
    		 		alert_box.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() 
    		     	{
    		   	    public void onClick(DialogInterface dialog, int arg1)
    		   	    {	    	
    		   	    					 
    		   	    }
    		     	});
    		     

    		 		
    		 		
    		 		// The negative slot opens the fridge form, and the neutral slot below opens
    		 		// the shopping-list form.
    		 		alert_box.setNegativeButton("Kühlschrank", new DialogInterface.OnClickListener() 
    		     	{
    		   	    public void onClick(DialogInterface dialog, int arg1)
    		   	    {	    	
    		   	    					 einfuegen(nummer);
    		   	    }
    		     	});
    		 		
    		 		
    		 		alert_box.setNeutralButton("Einkaufsliste", new DialogInterface.OnClickListener() 
    		     	{
    		   	    public void onClick(DialogInterface dialog, int arg1)
    		   	    {	    	
    		   	    					 einfuegenliste(nummer);
    		   	    }
    		     	});
    		 		
    		 		
    		 		        // Display the alert window
    		 		        alert_box.show();

    		                       // Returning true consumes the long press, so onItemClick does
    		                       // not also fire for the same gesture.
    		                       return true;
    		      }

    		      });
    		    
    		    Button button1 = (Button)findViewById(R.id.buttonshare);
    			button1.setOnClickListener(new View.OnClickListener() {
    				
    				
    				public void onClick(View v) {
    					
    					 
    					// Plain-text ACTION_SEND through a chooser lets the user pick any app that
    					// can share text.
    					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
    					sharingIntent.setType("text/plain");
    					String shareBody = "Ich verwende jetzt diese Kühlschrankverwaltung vom Google Play Store.\nDas musst du gesehen haben: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
    					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kühlschrank");
    					startActivity(Intent.createChooser(sharingIntent, "Sharing Kühlschrank"));
    					
    					
    				}
    			});
    		    
    		    Button button2 = (Button)findViewById(R.id.buttonmail);
    			button2.setOnClickListener(new View.OnClickListener() {
    				
    				
    				public void onClick(View v) {	
    					
    					// The same formatter serves both the subject timestamp and each entry's
    					// date in the body.
    					SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.US);
    					Date x = new java.sql.Date(System.currentTimeMillis());
    					final String newtime = sdfDateTime.format(x);    
    					
    					Intent emailIntent = new Intent(Intent.ACTION_SEND);

    					// Both recipients are empty, so the mail app opens with no addressee
    					// filled in.
    					String[] recipients = { "", "" };

    					emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
    					emailIntent.putExtra(Intent.EXTRA_SUBJECT,"History per "+newtime);
    					
    					
    					
    					
    					
    					// Reopens the database, because onCreate closed its connection after
    					// filling the list.
    					db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY ,null);
  	                
  	                Cursor c = db.rawQuery("SELECT * FROM history order by created desc", null);
  	             
  	                c.moveToFirst();
  	               StringBuilder emailBodyBuilder = new StringBuilder();
  	                while (!c.isAfterLast())
  	                {
  	                	// Each row becomes an HTML block with <br> line breaks, and the timestamp
  	                	// is re-read from column 4 in milliseconds.
  	                	emailBodyBuilder.append("Beschreibung: "+c.getString(1)+"<br>Aktion: "+c.getString(3)+"<br>Datum: "+sdfDateTime.format(new java.sql.Date(Long.valueOf(c.getString(4))))+"<br><br>");
    				
  	               	
  	                
  	                	 c.moveToNext();
  	                }
  	                c.close();
  	                db.close();
    					
    					String emailBody = emailBodyBuilder.toString();
    					// Html.fromHtml turns the markup into styled text, so the mail shows line
    					// breaks instead of literal tags.
    					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
    					emailIntent.setType("text/html");
    					startActivity(Intent.createChooser(emailIntent, "Send mail client :")); 
    					
    					
    					
    					
    				}
    			});
    		    
    				    
    }
    
    
    
    /**
     * A short tap builds the same three-way dialog as the long-press handler, using the clicked
     * row's view (arg1) to read the id and description.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
    {
    	
    	
    AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
	          
    	
                  TextView tvnr = (TextView) arg1.findViewById(R.id.nrH);             
            	TextView tvbeschreibung = (TextView) arg1.findViewById(R.id.beschreibungH);
            	
            	
            	
            	final String nummer=tvnr.getText().toString();
            	 final String beschreibung=tvbeschreibung.getText().toString().replaceAll("Beschreibung: ", "");
            	
            	
            	
         		alert_box.setTitle("Kühlschrank-Tool");
         		alert_box.setIcon(R.drawable.background);
         
         		
         		alert_box.setMessage("Möchten sie "+beschreibung+" in den Kühlschrank/Einkaufsliste übernehmen?");
         		
            	
            
		 	alert_box.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() 
        	{
      	    public void onClick(DialogInterface dialog, int arg1)
      	    {	    	
      	    					 
      	    }
        	});
        

		 		
		 		
		 		alert_box.setNegativeButton("Kühlschrank", new DialogInterface.OnClickListener() 
		     	{
		   	    public void onClick(DialogInterface dialog, int arg1)
		   	    {	    	
		   	    					 einfuegen(nummer);
		   	    }
		     	});
		 		
		 		
		 		alert_box.setNeutralButton("Einkaufsliste", new DialogInterface.OnClickListener() 
		     	{
		   	    public void onClick(DialogInterface dialog, int arg1)
		   	    {	    	
		   	    					 einfuegenliste(nummer);
		   	    }
		     	});
		            	 
		 			
		 		        // Display the alert window
		 		        alert_box.show();
    		
        }
    

    /**
     * Looks up the history row by id and either blocks the insert because of the entry limit or
     * shows a form prefilled with that row's quantity and description.
     */
    public void einfuegen(String nummer)
    {
    	
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY ,null);
	     
	      // The id is passed as a bound argument, not pasted into the SQL text.
	      Cursor c = db.rawQuery("SELECT * FROM history where id=?", new String[] { nummer });
	        
	      c.moveToFirst();
	      
	      // count(*) always returns exactly one row, so moveToFirst and getString(0) always have a
	      // value to read.
	      Cursor c1 = db.rawQuery("SELECT count(*) FROM kuehlschrank", null);
	        
	      c1.moveToFirst();

	      // the free version allows at most four fridge entries
	      if (Integer.parseInt(c1.getString(0)) > 3) {
	      AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	      alertDialog.setTitle("Gratisversion");
	      alertDialog.setMessage("In der Testversion sind nur 4 Einträge möglich. Bitte erwerben sie die 0,99€ Vollversion im Google Play Store.");
	      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	        	  // Confirming the limit message closes the whole history screen.
	        	  finish();
	         }
	      });
	      alertDialog.setIcon(R.drawable.background);
	      alertDialog.show();
	      }
	      
	      else
	      {
      
      final LinearLayout layout= new LinearLayout(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setTitle("In Kühlschrank eintragen");
      layout.setOrientation(LinearLayout.VERTICAL);
      final TextView mengetv=new TextView(this);
      final TextView beschreibungtv=new TextView(this);
      final TextView datumtv=new TextView(this);
      
      final EditText menge=new EditText(this);
      final EditText beschreibung=new EditText(this);
      final EditText datum=new EditText(this);
      
      

      
      mengetv.setText("Menge:");
      // Reads columns 2 and 1 before c is closed just below; after that the cursor can no longer
      // be read.
      menge.setText(""+c.getString(2));
      
      beschreibungtv.setText("Beschreibung:");
      beschreibung.setText(""+c.getString(1));
     
      // The best-before field starts empty, and the hint asks for year, month and day as eight
      // digits.
      datumtv.setText("mindestens haltbar bis: JJJJMMDD");
      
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
      builder.setPositiveButton("Speichern", new DialogInterface.OnClickListener() 
      {
           public void onClick(DialogInterface dialog, int which) 
           {           
        			      
               String mengestr=menge.getText().toString();
               String beschreibungstr=beschreibung.getText().toString();
               String mhdstr=datum.getText().toString();
               
               // Accepts exactly eight digits for the date and one or more digits for the
               // quantity, e.g. "12345678" with "2" passes, while "1234567" or an empty quantity
               // is rejected; the date digits are not checked as a real calendar date.
               if (mhdstr.matches("[0-9]+") && mhdstr.length()==8 && mengestr.matches("[0-9]+"))
               {

               ContentValues args = new ContentValues();
               args.put("menge", mengestr);
               args.put("beschreibung", beschreibungstr);
               args.put("mhd", mhdstr);


               // Uses the connection opened at the top of einfuegen, which is still open while the
               // dialog is showing.
               db.insert("kuehlschrank", null, args);
               
               db.close();
               Toast.makeText(History.this,"gespeichert" , 2000).show();
               // finish followed by starting History again rebuilds the screen, so onCreate
               // reloads the list.
               finish();
	    		 
               Intent myIntent = new Intent(History.this, History.class);
       		   startActivity(myIntent);
              
               }
               else
        	   {
        	   		// On invalid input the connection is closed and nothing is written; the dialog
        	   		// still closes after the button press.
        	   		db.close();
        	   		Toast.makeText(History.this,"Fehlerhafte Eingabe, nicht gespeichert" , 2000).show(); 
        	   }
	    		  
           }
      });
      builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() 
      {
           public void onClick(DialogInterface dialog, int which) 
           {
                // Cancel also closes the connection that einfuegen opened.
                db.close();
                dialog.dismiss();
           }
      });
      
      builder.setIcon(R.drawable.background);
      
      AlertDialog alert = builder.create();
      
      alert.show();
    
    }
    }
    
    /**
     * Same flow as einfuegen, but for the shopping list: there is no entry limit and no date
     * field, and the row goes to the "einkaufsliste" table.
     */
    public void einfuegenliste(String nummer)
    {
    	
		db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY ,null);
	     
	      // The cursor must be read before the c.close() below; the prefilled fields copy columns
	      // 2 and 1.
	      Cursor c = db.rawQuery("SELECT * FROM history where id=?", new String[] { nummer });
	        
	      c.moveToFirst();
	      
     
      
      final LinearLayout layout= new LinearLayout(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setTitle("In Einkaufsliste eintragen");
      layout.setOrientation(LinearLayout.VERTICAL);
      final TextView mengetv=new TextView(this);
      final TextView beschreibungtv=new TextView(this);
      
      final EditText menge=new EditText(this);
      final EditText beschreibung=new EditText(this);
      
      

      
      mengetv.setText("Menge:");
      menge.setText(""+c.getString(2));
      
      beschreibungtv.setText("Beschreibung:");
      beschreibung.setText(""+c.getString(1));
      
      c.close();

      
      layout.setBackgroundColor(Color.TRANSPARENT);
      
      layout.addView(mengetv);
      layout.addView(menge);
      layout.addView(beschreibungtv);
      layout.addView(beschreibung);
      
      
      
      builder.setView(layout);
      builder.setInverseBackgroundForced(true);
      builder.setPositiveButton("Speichern", new DialogInterface.OnClickListener() 
      {
           public void onClick(DialogInterface dialog, int which) 
           {           
        			      
               String mengestr=menge.getText().toString();
               String beschreibungstr=beschreibung.getText().toString();
               
               
               // Only the quantity is checked, and it must be one or more digits; the description
               // may be empty.
               if (mengestr.matches("[0-9]+"))
               {

               ContentValues args = new ContentValues();
               args.put("menge", mengestr);
               args.put("beschreibung", beschreibungstr);


               // Inserts through the connection opened at the top of this method; both dialog
               // buttons close it afterwards.
               db.insert("einkaufsliste", null, args);
               
               db.close();
               Toast.makeText(History.this,"gespeichert" , 2000).show();
               finish();
	    		 
               // Restarts History after finish so the screen is rebuilt by onCreate.
               Intent myIntent = new Intent(History.this, History.class);
       		   startActivity(myIntent);
             
               }
               else
        	   {
        	   		db.close();
        	   		Toast.makeText(History.this,"Fehlerhafte Eingabe, nicht gespeichert" , 2000).show(); 
        	   }
	    		  
           }
      });
      builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() 
      {
           public void onClick(DialogInterface dialog, int which) 
           {
                // Cancel closes the connection this method opened.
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
		// ACTION_DOWN stores the start point and ACTION_UP compares against it, so a gesture is
		// judged only by its two end points.
		int aktion = event.getAction();
		if (aktion==MotionEvent.ACTION_DOWN)
		{
			touchX=(int)event.getX();
			touchY=(int)event.getY();
		}
		if (aktion==MotionEvent.ACTION_UP)
		{
			
			
			// Coordinates are relative to the touched view and are cut to whole pixels.
			int tx=(int)event.getX();
			int ty=(int)event.getY();
			
			// horizontal swipe of more than 40 px switches to the neighbouring screen
			if (touchX-tx>40)
			{
		    		// A leftward move of more than 40 pixels opens Neu; e.g. down at x=200 and up
		    		// at x=150 gives 50, which is more than 40.
		    		Intent newIntent = new Intent(History.this, Neu.class); 
		    		// The history screen is finished so it is not kept underneath the next screen.
		    		finish();
		    		startActivity(newIntent);
		    		// overridePendingTransition must follow startActivity to set the animation for
		    		// that switch.
		    		History.this.overridePendingTransition(R.anim.slide2, R.anim.slide);
			}
			else
				if (touchX-tx<=-40)
				{
					 // A rightward move of at least 40 pixels opens Settings; e.g. down at 100 and
					 // up at 140 gives -40, which matches.
					 Intent newIntent = new Intent(History.this, Settings.class); 
			    		finish();
			    		startActivity(newIntent);
			    		History.this.overridePendingTransition(R.anim.slide3, R.anim.slide4); 
				}
			else
				if (touchY-ty<=40)
				{
				}
			else
				if (touchY-ty>40)
				{
				}
			
		}
			// Returning true for every event, ACTION_DOWN included, is needed for the view to go
			// on receiving the rest of the gesture, including ACTION_UP.
			return true;
	   }
	
}
