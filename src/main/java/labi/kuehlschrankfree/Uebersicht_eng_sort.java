/*
 * Lists the fridge table from an SQLite file on external storage, sorted by description, with each
 * row's image, number, description, reformatted best-before date, amount and an out-of-date flag.
 * Tapping a row opens a dialog that copies the item to the shopping list, takes one piece out, or
 * edits it. Each of these actions also writes a history row, and the take-out and save paths
 * restart this activity so the list is rebuilt. Buttons share a text, mail the contents ordered by
 * best-before date, or switch to other overview screens, and horizontal swipes on the layout
 * switch screens too. The db field is shared by every handler, which reopens the same path before
 * use and closes it afterwards.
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

public class Uebersicht_eng_sort extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener  {
    /**
     * Filled once in onCreate. Its item clicks go to onItemClick, which reads the tapped row's
     * TextViews back.
     */
    private ListView maListViewPerso;
    /**
     * Shared connection. editieren opens it, and the save and cancel handlers of its dialog close
     * that same connection later.
     */
    SQLiteDatabase db;
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {  
	       
		 	super.onCreate(savedInstanceState);
		 	
			 // The full-screen flag is applied only when the stored value is 1. A missing setting
			 // returns -1, so the window keeps its normal flags.
			 SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			    int full = settings.getInt("full", -1); // 2nd arg = default return value if pref setting doesn't exist

				if(full==1){
					//Ruft Fullscreen auf
					getWindow().setFlags(  
				   WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}

	    	// Must run before setContentView, because Android rejects window feature requests once
	    	// content has been set.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	         setContentView(R.layout.activity_uebersicht_eng_sort);
	         // Touches on this layout are routed to onTouch for swipe navigation.
	         LinearLayout screen = (LinearLayout) findViewById(R.id.linearlayoutslide);
	         screen.setOnTouchListener(this);
	         
	         
	            
			maListViewPerso = (ListView) findViewById(R.id.main_listview);
	         // Each map is one row. Its keys must match the from-array passed to the SimpleAdapter
	         // below, or the value is not shown.
	         ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	         String extr = Environment.getExternalStorageDirectory().toString();
	 		// The image column holds a file name relative to this folder.
	 		String mFolder = extr + "/labi.kuehlschrankfree/";
	 		db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	 		// Columns are read by index: 0 is shown as the number and used as id, 1 is the
	 		// description, 2 is the yyyyMMdd best-before date, 3 is the image name and 4 is the
	 		// amount.
	 		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by beschreibung", null);
	 		
	 		c.moveToFirst(); 
	 		while (c.isAfterLast() == false) {
		HashMap<String, Object> map = new HashMap<String, Object>();
	 		           String s=c.getString(3);
	       	    // A null image name falls back to the resource id of R.drawable.no, passed as a
	       	    // string, which SimpleAdapter loads as a resource for an ImageView.
	       	    if (s==null){
		       	    	map.put("bild", String.valueOf(R.drawable.no));
	       	    	}  
	       	    else {
		       	     map.put("bild", mFolder + c.getString(3));}
		        map.put("nr", "no: " + c.getString(0));
		        map.put("beschreibung", "description: "+ c.getString(1));
		        String mhd = c.getString(2);    
		   
		        // Rebuilds the eight-character yyyyMMdd string as dd.MM.yyyy from characters 6-7,
		        // 4-5 and 0-3. A value shorter than eight characters throws here.
		        map.put("mhd", "best before: "+ mhd.charAt(6)+ mhd.charAt(7)+ "."+ mhd.charAt(4) + mhd.charAt(5) + "." +mhd.charAt(0) +mhd.charAt(1) +mhd.charAt(2) +mhd.charAt(3) );
		      
		        map.put("menge", "amount: " +c.getString(4)  );
		        
		        // Formatting the current time and parsing it back with the same pattern cuts today
		        // down to midnight. The comparison is therefore by calendar day, so an item whose
		        // best-before day is today is not flagged.
		        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd",Locale.US);

		        long timeStamp = System.currentTimeMillis(); 
		        Date dt = new Date(timeStamp);
		        String newtime = sdfDateTime.format(dt);
		        java.util.Date today = null;
				java.util.Date mhdDate = null;
		        try {
					today=sdfDateTime.parse(newtime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
		        try {
					mhdDate=sdfDateTime.parse(c.getString(2));
				} catch (ParseException e) {
					e.printStackTrace();
				}
		        // Only dates strictly before today get the flag. Rows without the key show an
		        // empty text in the abgelaufen view.
		        if (mhdDate.before(today)){map.put("abgelaufen","OUT OF DATE");}
		        
		        
		        listItem.add(map);
		        c.moveToNext(); 
	 		 }
		c.close();
		// The from-keys and to-ids pair up by position, for example "menge" with R.id.menge.
		SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.list_item,
		          new String[] {"nr", "beschreibung", "mhd", "bild", "menge", "abgelaufen"}, new int[] {R.id.nr, R.id.beschreibung, R.id.mhd, R.id.bild, R.id.menge, R.id.abgelaufen});
		        maListViewPerso.setAdapter(mSchedule);
		        // The cursor has already been fully copied into the maps, so the adapter no longer
		        // needs the database.
		        db.close();
		        
		        
		        
		        maListViewPerso.setOnItemClickListener(this);
		        
		        
		        final Button button1 = (Button) findViewById(R.id.buttonshare);
				 button1.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  
					    // Plain text goes through a chooser, so the user picks the receiving app.
					    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					  	sharingIntent.setType("text/plain");
					  	String shareBody = "I am using the Fridge Tool from the Google Play Store. \nYou must have seen this: \n\nhttps://play.google.com/store/apps/details?id=labi.kuehlschrank";
					  	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					  	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fridge Tool");
					  	startActivity(Intent.createChooser(sharingIntent, "Sharing Fridge Tool"));
					  }
					 });
				 
				 final Button button2 = (Button) findViewById(R.id.buttonmail);
				 button2.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  // The current time in this format is appended to the mail subject.
					  SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.US);

				        long timeStamp = System.currentTimeMillis(); 
				        Date dt = new Date(timeStamp);
				        String newtime = sdfDateTime.format(dt);
				      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				     String[] recipients = {"", ""};
				     
				      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				     emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fridge content overview " + newtime);
				     
				      
				db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				  			
			 		// The mail body is ordered by best-before date rather than description and
			 		// uses the raw yyyyMMdd values. Rows are joined with <br>, and Html.fromHtml
			 		// turns that into styled text.
			 		Cursor c = db.rawQuery("SELECT * FROM kuehlschrank order by mhd", null);
			 		
			 		c.moveToFirst(); 
			 		StringBuilder message = new StringBuilder();
			 	    while (c.isAfterLast() == false) {
			 	     message.append("Description: " +  c.getString(1) + "<br>best before: " +  c.getString(2) + "<br>amount: " +  c.getString(4) + "<br><br>");
			 	    c.moveToNext(); 
			 		 }
			 	    c.close();
			 	    db.close();
			 	   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message.toString()));
				     emailIntent.setType("text/html");
				     startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
				      
				   
				  }
				 });
				 
				 // Each navigation button finishes this activity before starting the target, so it
				 // is not kept on the back stack.
				 final Button button3 = (Button) findViewById(R.id.buttonlist2);
				 button3.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  finish();
					  Intent myIntent = new Intent(Uebersicht_eng_sort.this, Uebersichtlist_eng_sort.class);
			            Uebersicht_eng_sort.this.startActivity(myIntent);	  
				  }
				 });
				 final Button button4 = (Button) findViewById(R.id.buttonsort);
				 button4.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  finish();
					  Intent myIntent = new Intent(Uebersicht_eng_sort.this, Uebersicht_eng.class);
			            Uebersicht_eng_sort.this.startActivity(myIntent);	  
				  }
				 });
				  
	    }
	 
	 /**
	  * The row's number and description are recovered from its visible TextViews by stripping the
	  * prefixes added in onCreate. The cleaned number is then used as the id key for every
	  * database action.
	  */
	 @Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
		 final AlertDialog.Builder alert_box = new AlertDialog.Builder(this); 
		 TextView tvnr = (TextView) view.findViewById(R.id.nr);
		 TextView tvbeschreibung = (TextView) view.findViewById(R.id.beschreibung);
		 
		 String nummer = tvnr.getText().toString();
		 // replaceAll treats the prefix as a regular expression. These prefixes contain no special
		 // characters, but every occurrence is removed, not only the leading one.
		 final String beschreibungText = tvbeschreibung.getText().toString().replaceAll("description: ", "");
		 final String nummerText = nummer.replaceAll("no: ", "");
		 
		 alert_box.setTitle("Fridge Tool");
		 alert_box.setIcon(R.drawable.background);
		 alert_box.setMessage("What would you like to do with " + beschreibungText + "?");
		 
		 alert_box.setPositiveButton("copy to shopping list", 
		   new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 // Adds the item to the shopping list with amount 1 and the current epoch milliseconds
			 // as created. The history row is written only if insert did not return -1, which
			 // signals failure.
			 db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

				 ContentValues value_list = new ContentValues();
				
				 Calendar ca = Calendar.getInstance();
					long millis = ca.getTimeInMillis();
					
					value_list.put("beschreibung", ""+beschreibungText );
					value_list.put("menge", "1" );
					value_list.put("created", String.valueOf(millis));
					long value = db.insert("einkaufsliste", null, value_list);
					if (value != -1) {Toast.makeText(Uebersicht_eng_sort.this, "copied to shopping list", 2000).show();
					
					ContentValues werte = new ContentValues();
					werte.put("beschreibung", ""+beschreibungText );
					werte.put("menge", "1" );
					werte.put("aktion", "added to shopping list" );
					werte.put("created", String.valueOf(millis));
					
					
					db.insert("history", null, werte);
					
					
					
					}
					else {Toast.makeText(Uebersicht_eng_sort.this, "not saved", 2000).show();}
					
					
				db.close();
		 }
		 });
		 
		 alert_box.setNegativeButton("carry 1 pcs out", 
		   new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				  			
			 		// Reads the current amount of the tapped id. The loop acts on each returned
			 		// row.
			 		Cursor c = db.rawQuery("SELECT menge FROM kuehlschrank where id=?", new String[] {nummerText});
			 		
			 		c.moveToFirst(); 
			 		
			        
			 	    while (c.isAfterLast() == false) {
			 	    String s = c.getString(0);
			 	    // The amount is parsed as an int. The edit dialog only saves digit strings
			 	    // into this column.
			 	    int menge=Integer.parseInt(s);
			    	// An amount above 1 is lowered by one, for example 3 becomes 2. An amount of 1
			    	// or less deletes the row. Both cases log a history entry with amount 1.
			    	if (menge>1){
			        ContentValues cv=new ContentValues();
			    	cv.put("menge", (menge-1));
			    	Calendar ca = Calendar.getInstance();
					long millis = ca.getTimeInMillis();
					
					ContentValues werte = new ContentValues();
					werte.put("beschreibung", ""+beschreibungText );
					werte.put("menge", "1" );
					werte.put("aktion", "fridge content 1 pcs removed" );
					werte.put("created", String.valueOf(millis));
					
					
					db.insert("history", null, werte);
					
			    	db.update("kuehlschrank",cv,"id=?", new String[] {nummerText});
			    	db.close();
			    
			    	}
			 	    if (menge<=1){
			 	    	String table_name = "kuehlschrank";
			 	    	String where = "id" + " = ?";
						String[] arrayArgs = {nummerText};
						
						Calendar ca = Calendar.getInstance();
						long millis = ca.getTimeInMillis();
						
						ContentValues werte = new ContentValues();
						werte.put("beschreibung", ""+ beschreibungText );
						werte.put("menge", "1" );
						werte.put("aktion", "fridge content completely removed" );
						werte.put("created", String.valueOf(millis));
						
						
						db.insert("history", null, werte);
						
						db.delete(table_name, where, arrayArgs);
						db.close();
			 	    }
			 	    
			    	c.moveToNext();
			    	}
			 	   c.close(); 
			 			
				  // Restarting this activity re-runs onCreate, so the list reflects the changed
				  // amount.
				  finish();
				  Intent myIntent = new Intent(Uebersicht_eng_sort.this, Uebersicht_eng_sort.class);
				  Uebersicht_eng_sort.this.startActivity(myIntent);
		 }
		 });
		 
		 alert_box.setNeutralButton("edit", 
				 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						// opens the edit dialog for the selected entry
					 	editieren(nummerText);
					 }
				 });
		 
		 alert_box.show();
		 
			}
	 			
	 	/**
	 	 * Loads the row with the given id and shows a dialog with fields prefilled from columns 4,
	 	 * 1 and 2. The database stays open while the dialog is visible, and save or cancel closes
	 	 * it.
	 	 */
	 	public void editieren(final String nummer){
	 	db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	 	Cursor c = db.rawQuery("SELECT * FROM kuehlschrank where id=?", new String[] {nummer});
 		
 		c.moveToFirst(); 
 		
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
		// The numeric keyboard only limits what is typed easily. The save handler still validates
		// the text.
		menge.setInputType(InputType.TYPE_CLASS_NUMBER);
		mhd.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		mengetv.setText("Amount:");
		menge.setText("" + c.getString(4));
		
		beschreibungtv.setText("Description:");
		beschreibung.setText("" + c.getString(1));
		
		mhdtv.setText("best before: JJJJMMTT");
		mhd.setText("" + c.getString(2));
	
		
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
        
        
		builder.setPositiveButton("save",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String mengestr = menge.getText().toString();
						String beschreibungstr = beschreibung.getText().toString();
						String mhdstr = mhd.getText().toString();
						
						// Saves only when best-before is exactly eight digits and the amount is
						// one or more digits. For example, "1234567" for best-before is rejected
						// for being seven characters long.
						if (mhdstr.matches("[0-9]+") && mhdstr.length() == 8 && mengestr
                                .matches("[0-9]+")){
				
							ContentValues cv = new ContentValues();
							cv.put("menge", mengestr);
							cv.put("beschreibung", beschreibungstr);
							cv.put("mhd", mhdstr);
							
							Calendar ca = Calendar.getInstance();
							long millis = ca.getTimeInMillis();
							
							ContentValues werte = new ContentValues();
							werte.put("beschreibung", "" + beschreibungstr);
							werte.put("menge", "" + mengestr);
							werte.put("aktion", "fridge content edited");
							werte.put("created", String.valueOf(millis));
							
							
							// The history entry records the new description and amount, not the
							// old ones.
							db.insert("history", null, werte);
							
							
				
							db.update("kuehlschrank",cv,"id=?", new String[] {nummer}); 
					    		db.close();
					    		
					    		Toast.makeText(Uebersicht_eng_sort.this, "saved", 2000).show();
								// Restarting the activity reloads the list with the edited values.
								finish();
								  Intent myIntent = new Intent(Uebersicht_eng_sort.this, Uebersicht_eng_sort.class);
								  Uebersicht_eng_sort.this.startActivity(myIntent);   
					    } 
					    else {db.close(); Toast.makeText(Uebersicht_eng_sort.this, "Incorrect input, not saved", 2000).show();
				} 
				}				
		  });
		
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				db.close();
				dialog.dismiss();
			}
		});
		
		
		   
		 builder.setIcon(R.drawable.background);
		
		AlertDialog alert = builder.create();
		alert.show();
	 }
	
/**
 * Set on ACTION_DOWN and compared against the ACTION_UP position in onTouch.
 */
private int touchy;
private int touchx;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int aktion=event.getAction();
		int eventx;
		int eventy;
		
		if(aktion==MotionEvent.ACTION_DOWN){touchx=(int) event.getX(); 
	    touchy=(int) event.getY(); }
		if(aktion==MotionEvent.ACTION_UP){
			eventx=(int)event.getX();
			 eventy=(int)event.getY();
		// Start x minus end x above 40 pixels counts as a left swipe. For example, down at 300 and
		// up at 250 gives 50, which opens Uebersichtlist_eng.
		if (touchx - eventx > 40){
			Intent newIntent = new Intent(this, Uebersichtlist_eng.class);
		    finish();
		    startActivity(newIntent);  
		    // Called after startActivity, which is where Android expects it, to set the slide
		    // animations for this switch.
		    this.overridePendingTransition(R.anim.slide2, R.anim.slide); 
		    
		    }
		
		    else if ((touchx - eventx) <= -40){
		Intent newIntent = new Intent(this, Neu_eng.class);
	    finish();
	    startActivity(newIntent);  
	    this.overridePendingTransition(R.anim.slide3, R.anim.slide4); 
	    }
		if(touchy-eventy <=40){
		//UP-Verwendung
		}
		}//Aktion ACTION_UP ende   
		// Returning true consumes ACTION_DOWN. Without that, the layout would not receive the
		// later ACTION_UP that detects the swipe.
		return true;
		}
}
