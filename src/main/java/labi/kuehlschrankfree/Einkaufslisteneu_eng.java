/*
 * English variant of the add-to-shopping-list screen, using the English layout and texts. onCreate
 * sets up the form, opens the shared SQLite file into db and wires the buttons. A save inserts
 * into "einkaufsliste" and then, on success, into "history". onStop closes db and the save handler
 * reopens it when needed. A horizontal swipe leads to the English shopping list or overview
 * screen.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;

public class Einkaufslisteneu_eng extends Activity implements View.OnTouchListener {
	
	/**
	 * Shared by onCreate, the save click handler and onStop.
	 */
	SQLiteDatabase db;
	/**
	 * Set on ACTION_DOWN and compared on ACTION_UP to measure a swipe.
	 */
	private int touchX;
	private int touchY;
	
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  SharedPreferences prefs_free =
					   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
					   
					  // Without a stored "full" value the default -1 keeps the title-less window
					  // not fullscreen.
					  int full = prefs_free.getInt("full", -1); 
					  if (full == 1){
						  final Window window = getWindow();
						   window.setFlags(LayoutParams.FLAG_FULLSCREEN , LayoutParams.FLAG_FULLSCREEN);
					  
					  }
					  
		  // Must come before setContentView, as Android rejects feature requests after content is
		  // set.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.activity_einkaufslisteneu_eng);
		  LinearLayout bildschirm1 = (LinearLayout)findViewById(R.id.linearlayoutslide);
		  bildschirm1.setOnTouchListener(this);
		  
		  
		  
		  Button buttonAbbruch = (Button)findViewById(R.id.buttonabbruch);
		  buttonAbbruch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Einkaufslisteneu_eng.this.finish();
				}
			});
		  
		  Button plus = (Button)findViewById(R.id.buttonplus);
		  plus.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View view) {
				  EditText et = (EditText) findViewById(R.id.edittextmenge);
				  String text = et.getText().toString();
				  // Unparsable text starts from 0, so the plus button then shows 1.
				  int amount = 0;
				  try {
					  amount = Integer.parseInt(text);
				  } catch (NumberFormatException e) {
				  }
				  amount++;
				  et.setText(amount+"");
			  }
		  });

		  Button minus = (Button)findViewById(R.id.buttonminus);
		  minus.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View view) {
				  EditText et = (EditText) findViewById(R.id.edittextmenge);
				  	String text = et.getText().toString();
				  	// Decrements any value except exactly 1; "5" gives 4, while "1" or non-numeric
				  	// text gives 1.
				  	int amount = 1;
				  	try {
				  		amount = Integer.parseInt(text);
				  	} catch (NumberFormatException e) {
				  	}
				  
				  	if (amount != 1){
				  amount--;}
				  et.setText(amount+"");
			  }
			  
		  });
		  
		  
		  Button btninsert = (Button) findViewById(R.id.buttonspeichern);
			
			// If opening fails the activity finishes and returns before the save listener is
			// attached.
			try {
				db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",SQLiteDatabase.CREATE_IF_NECESSARY,null);
			
			} catch (SQLException e) {
				Toast.makeText(this, "database not available", 2000).show();
				finish();
				return;
			}

			
			
			btninsert.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A screen brought back after onStop still holds the closed handle, so it is
					// reopened before use.
					if (!db.isOpen())
						db = openOrCreateDatabase(
							"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
							SQLiteDatabase.CREATE_IF_NECESSARY, null);

					EditText ename = (EditText) findViewById(R.id.beschreibung);
					EditText emenge = (EditText) findViewById(R.id.edittextmenge);
					EditText estore = (EditText) findViewById(R.id.geschaeft);
					
					ContentValues values = new ContentValues();
					Calendar calendar = Calendar.getInstance();
					long millis = calendar.getTimeInMillis();
					values.put("beschreibung", ""+ename.getText().toString());
					values.put("menge", emenge.getText().toString());
					values.put("created", String.valueOf(millis));
					values.put("store", estore.getText().toString());
					
					
					long insertResult = db.insert("einkaufsliste", null, values);
					
					
					
					
					// -1 means the list row was not stored; the history row is only written for a
					// stored one.
					if (insertResult != -1) {
						
				  // Here the confirmation toast is shown before the history insert runs.
				  Toast.makeText(Einkaufslisteneu_eng.this, "saved", 2000).show();
				  ContentValues values1 = new ContentValues();

					values1.put("beschreibung", ""
							+ ename.getText().toString());
					values1.put("menge", emenge.getText().toString());
					values1.put("aktion",
							"added to shoppinglist");
					values1.put("created", String.valueOf(millis));

					db.insert("history", null, values1);
				  }
				  else {
					  Toast.makeText(Einkaufslisteneu_eng.this, "not saved", 2000).show();
				  }
				  // Fields are cleared after every attempt, and the quantity field is reset to 1.
				  ename.setText("");
				  emenge.setText("1");
				  ename.setText("");
				  estore.setText("");
					
					}
				
						
				});
					
	  }
	@Override
	protected void onStop() {

		 db.close();
		 
		super.onStop();

	}
	
	// Horizontal swipe switches to the neighbouring screen
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int aktion = event.getAction();
		if (aktion == MotionEvent.ACTION_DOWN){
		touchX = (int) event.getX();
		touchY = (int) event.getY();}
		if (aktion == MotionEvent.ACTION_UP){
			int akttouchX = (int) event.getX();
			int akttouchY = (int) event.getY();
			// Start x minus end x above 40 means a leftward swipe to the shopping list; -40 or
			// less means a rightward swipe to the overview.
			if (touchX - akttouchX > 40){
			Intent newIntent = new Intent(this, Einkaufsliste_eng.class);
			finish();
			startActivity(newIntent);
			overridePendingTransition(R.anim.slide2, R.anim.slide);}
			else if (touchX - akttouchX <= -40){
				Intent newIntent = new Intent(this, Uebersichtlist_eng.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			if (touchY - akttouchY <= 40){
			} 
		}
		
		// Consuming every event keeps the later ACTION_UP delivered to this listener.
		return true;
	}
}
