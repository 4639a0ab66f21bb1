/*
 * Runs the settings screen. It loads saved preferences from the private "PREFS_NAMEFREE" store
 * into a time picker and three radio groups, and wires buttons for help, release notes, clearing
 * database tables, and copying the database file to and from a backup folder. The choices are
 * written back under the keys "view", "full", "sprache", "hour", "minute" and "changed" only when
 * the user leaves: by the back key, or by a horizontal swipe that opens History_eng or
 * Statistik_eng. Every database and file action uses the absolute path of kuehlschrank2.db on the
 * SD card, so backup, restore and the delete buttons all act on the same file.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Implements OnTouchListener itself so the swipe logic in onTouch can read the two radio groups
 * and the time picker from the activity's own layout.
 */
public class Settings_eng extends Activity implements OnTouchListener{
	
	/**
	 * Each delete confirmation reassigns this field, then opens and closes it within the same
	 * click, so it holds no open handle between actions.
	 */
	SQLiteDatabase db;	
	/**
	 * Position of the last ACTION_DOWN. onTouch compares it with the ACTION_UP position to choose
	 * a swipe direction.
	 */
	private int touchX;
	private int touchY;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // "full" is read before the layout exists because the fullscreen window flag is applied
	    // here. The -1 default means a user who never saved settings gets the normal window.
	    SharedPreferences prefs = getSharedPreferences("PREFS_NAMEFREE",MODE_PRIVATE);
	    int full=prefs.getInt("full", -1);
	    
	    if (full==1){
	    	getWindow().setFlags(
	    	        WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	    // Android requires requestWindowFeature before setContentView, so this order cannot be
	    // swapped.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_settings_eng);
	    
	    LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
	    // The whole sliding layout receives touches, so a swipe anywhere on it can trigger
	    // navigation in onTouch.
	    bildschirm1.setOnTouchListener(this);
	    
	    Button button = (Button) findViewById(R.id.buttonhelp);
	    // Builds an ACTION_SEND intent with a preset recipient and subject and wraps it in a
	    // chooser, so the user picks the mail app.
	    button.setOnClickListener(new OnClickListener() {
  		   public void onClick(View v) {
  			  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
  		      String[] recipients = new String[]{"fridge.support@mail.example",};
  		      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
  		      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Help Fridge Tool Free Version");
  		    emailIntent.setType("text/html");
  		    startActivity(Intent.createChooser(emailIntent,"Send mail client :"));
  		   }
		});
	    // One dialog instance is created once and reused on every click. The click handler sets
	    // its title, message, button and icon again each time before showing it.
	    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        button=(Button) findViewById(R.id.buttonhelpdialog);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   			alertDialog.setTitle("Hilfe");
   	 		alertDialog.setMessage("Mit dem Kühlschrank Tool können sie ihren kompletten Kühlschrank verwalten und eine Einkaufsliste erstellen. \n\n"
   	 				+ "Es besteht die Möglichkeit Produkte in den Kühlschrank einzuräumen und diese mit dem Ablaufdatum in einer Liste zu führen. "
   	 				+ "Man kann sowohl Fotos machen, als auch einfach nur eine textmäßige Beschreibung für die Produkte eingeben. \n\n"
   	 				+ "Artikel bei denen das Haltbarkeitsdatum überschritten ist, werden speziell gekennzeichnet und in der Liste angezeigt. "
   	 				+ "Wenn sie auf die Artikel klicken, haben sie die Möglichkeit die Produkte aus dem Kühlschrank auszutragen, oder sie auf die Einkaufsliste zu setzen. \n\n"
   	 				+ "Man kann über den Menüpunkt Einkaufsliste, auch gezielt neue Artikel mit dem Geschäft, in dem man sie kaufen wird, auf die Einkaufsliste schreiben. "
   	 				+ "Mit einem Klick auf die Produkte in der Einkaufsliste, kann man sie von der Übersichtsliste entfernen.\n\n"
   	 				+ "Der Kühlschrank-Inhalt und die Einkaufsliste lassen sich bequem per Email verschicken oder mit anderen Personen und sozialen Netzwerken teilen.\n" +
   	 						"Die App lässt sich auf die SD-Karte verschieben.\n\n"
   	 				+ "Bei Fragen, Probleme oder Anregungen bitte an fridge.support@mail.example wenden.");
   			// The OK listener is empty because pressing a dialog button already dismisses the
   			// dialog.
   			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog,int which) {
   				}
   			});
   			alertDialog.setIcon(R.drawable.background);
   			alertDialog.show();
   		   }
		});
        // Each of the three delete buttons asks for confirmation first. Only "Yes" opens the
        // database and removes every row of one table. The table itself stays, so other screens
        // still find it, just empty.
        button=(Button) findViewById(R.id.deletehistory);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   		      AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings_eng.this);
   		      myAlertDialog.setTitle("delete History");
   		      myAlertDialog.setMessage("Do you really want to delete the whole history? This cannot be undone!");
   		      myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		    	// CREATE_IF_NECESSARY opens the existing file at this absolute path, the same file
   		    	// that makedbbackup copies and restoredbbackup overwrites.
   		    	db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); 
   		    	db.execSQL("DELETE FROM history;");
   		    	db.close();
   		    	Toast.makeText(Settings_eng.this, "History has been deleted.", 2000).show();
   		       }
   		      });
   		      myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		       }
   		      });
   		      myAlertDialog.show();  
   		   }
		});
        // Same confirm-then-delete flow as the history button, applied to the kuehlschrank table.
        button=(Button) findViewById(R.id.deletefridge);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   		      AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings_eng.this);
   		      myAlertDialog.setTitle("delete Fridge Content");
   		      myAlertDialog.setMessage("Do you really want to delete the whole fridge content? This cannot be undone!");
   		      myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		    	db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); 
   		    	db.execSQL("DELETE FROM kuehlschrank;");
   		    	db.close();
   		   		Toast.makeText(Settings_eng.this, "Fridge Content has been deleted.", 2000).show();
   		       }
   		      });
   		      myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		       }
   		      });
   		      myAlertDialog.show();  
   		   }
		});
        // Same confirm-then-delete flow, applied to the einkaufsliste table.
        button=(Button) findViewById(R.id.deleteshopping);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   		      AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings_eng.this);
   		      myAlertDialog.setTitle("delete shopping list");
   		      myAlertDialog.setMessage("Do you really want to delete the whole shopping list? This cannot be undone!");
   		      myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		    	db=openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); 
   		    	db.execSQL("DELETE FROM einkaufsliste;");
   		    	db.close();
   		    	Toast.makeText(Settings_eng.this, "Shopping list has been deleted.", 2000).show();
   		       }
   		      });
   		      myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
   		       public void onClick(DialogInterface arg0, int arg1) {
   		       }
   		      });
   		      myAlertDialog.show();  
   		   }
		});
        // Unlike the help dialog, a new dialog is built on every click here, so nothing carries
        // over between showings.
        button=(Button) findViewById(R.id.buttonrelease);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog1 = new AlertDialog.Builder(Settings_eng.this).create();
				alertDialog1.setTitle("Release Note");
				alertDialog1.setMessage(
					"v1.2.8:\n" +
					"-) default language can be saved in the settings\n\n"+
					"v1.2.7:\n" +
					"-) You can add items from the shopping list to fridge content\n" +
					"-) Release notes added to settings\n" +
					"-) bug fixed taking item fotos\n\n" +
					"v1.2.5:\n" +
					"-) Sorting the description of the fridge tool\n" +
					"-) Database backup and restore can be made in the settings\n" +
					"-) Statistics for shopping list and fridge content available\n\n" +
					"v1.2.4:\n" +
					"-) fixed design bugs\n" +
					"-) \"Swipe\" to navigate between the sites\n" +
					"-) Settings: full-screen or normal view selectable\n" +
					"-) Settings: Back button to save the settings\n" +
					"-) Design: completely revised\n" +
					"-) Display can also switch to standby and is not permanently active\n" +					
					"-) More intuitive controls and inputs");
				alertDialog1.setIcon(R.drawable.background);
				alertDialog1.show();
				}
		});
        TimePicker tp;
        tp = (TimePicker) findViewById(R.id.timePicker1); 
        // 24-hour mode lets the picker's hour map directly onto the 0–23 value stored under
        // "hour".
        tp.setIs24HourView(true);
        
        SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    int hour = settings.getInt("hour", -1);
        int minute = settings.getInt("minute", -1);
	    // -1 marks a key that was never saved, so an unset time shows as 8:00. Hour and minute
	    // fall back separately, so a saved hour with no saved minute shows that hour at :00.
	    if (hour==-1){
	    	tp.setCurrentHour(8);
	    }else{
	    	tp.setCurrentHour(hour);
	    }
	    if (minute==-1){
	    	tp.setCurrentMinute(0);
	    }else{
	    	tp.setCurrentMinute(minute);
	    }
        
	    RadioButton fullradio=(RadioButton) findViewById(R.id.vollbild);
	    RadioButton normalradio=(RadioButton) findViewById(R.id.normalbild);
	    RadioButton listradio=(RadioButton) findViewById(R.id.Listenansicht);
	    RadioButton pictureradio=(RadioButton) findViewById(R.id.Bildansicht); 
        
        SharedPreferences settings2 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    int view = settings2.getInt("view", -1);
	    // Only the stored value 1 selects fullscreen. Both 2 and the unset -1 select the normal
	    // view, matching how the window flag was chosen above.
	    if (full==1){
	    	fullradio.setChecked(true);
	    }else{
	    	normalradio.setChecked(true);
	    }
	    // view 1 checks picture view. Any other value, including unset, checks list view.
	    if (view==1){
	    	pictureradio.setChecked(true);	
	    }else{
	    	listradio.setChecked(true);
	    }
	    TextView lastbackup=(TextView) findViewById(R.id.lastbackup);
	    SharedPreferences oSharedPreferences = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    // The empty default makes the label end right after its prefix when no backup has been
	    // made yet.
	    String dbbackup = oSharedPreferences.getString("dbbackup", "");
	    lastbackup.setText("last database backup: " + dbbackup);   
		    
	    int sprache = settings.getInt("sprache", -1);
	    RadioButton germanradio=(RadioButton) findViewById(R.id.german);
	    RadioButton englischradio=(RadioButton) findViewById(R.id.englisch);
	    // sprache 2 means English. Every other value, including unset, checks German.
	    if (sprache==2){
	    	englischradio.setChecked(true);	
	    }else{
	    	germanradio.setChecked(true);
	    }
        // Backup and restore run synchronously on the UI thread inside the click, and each reports
        // its outcome with its own toast.
        button=(Button) findViewById(R.id.makebackup);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   			makedbbackup();
   		   }
		});
        button=(Button) findViewById(R.id.restorebackup);
		button.setOnClickListener(new OnClickListener() {
   		   public void onClick(View v) {
   			restoredbbackup();
   		   }
		});
		
	  }
	/**
	 * Saves the current selections and then calls finish() itself, so the super implementation is
	 * not needed to close the screen. For each radio group, a group with no checked button returns
	 * -1, matches no case, and leaves its stored key unchanged.
	 */
	public void onBackPressed() {
		RadioGroup rbview=(RadioGroup)findViewById(R.id.radioGroup1); 
	    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit(); 
	    // The stored codes are view 2 = list, 1 = picture; full 1 = fullscreen, 2 = normal;
	    // sprache 1 = German, 2 = English. onCreate reads these same numbers back to restore the
	    // selections.
	    switch(rbview.getCheckedRadioButtonId()){
          case R.id.Listenansicht:
          	editor.putInt("view",2);
			// The per-case commits write the pending edits early. The final commit below writes
			// everything again together with the time, so nothing is lost if a group had no
			// selection.
			editor.commit(); 
          break;
          case R.id.Bildansicht:
        	editor.putInt("view",1);
      		editor.commit(); 
        break;
        }
	    
	    RadioGroup rbscreen=(RadioGroup)findViewById(R.id.radioGroup2); 
	    switch(rbscreen.getCheckedRadioButtonId()){
          case R.id.vollbild:
        	editor.putInt("full",1);
      		editor.commit(); 
          break;
          case R.id.normalbild:
        	editor.putInt("full",2);
      		editor.commit(); 
        break;
        }
	    
	    RadioGroup rbsprache=(RadioGroup)findViewById(R.id.radioGroup3); 
	    switch(rbsprache.getCheckedRadioButtonId()){
          case R.id.german:
        	editor.putInt("sprache",1);
      		editor.commit(); 
          break;
          case R.id.englisch:
        	editor.putInt("sprache",2);
      		editor.commit(); 
        break;
        }
	    
	    TimePicker tp;
        tp = (TimePicker) findViewById(R.id.timePicker1);
        // getCurrentHour returns an Integer that is unboxed here. Hour and minute are always
        // written, unlike the radio keys.
        int hour = tp.getCurrentHour();
        int minute= tp.getCurrentMinute();
        editor.putInt("hour",hour);
        editor.putInt("minute",minute);
        // "changed" is set to 1 on every save, whether or not any value actually differs from
        // before.
        editor.putInt("changed",1);
        editor.commit(); 
        Toast.makeText(this, "Settings saved.", 2000).show();
        finish();
	}
	/**
	 * Returns true for every event. Consuming ACTION_DOWN is what makes Android keep delivering
	 * the later ACTION_UP to this listener.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {

		int aktion = event.getAction();
		if (aktion == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}

		if (aktion == MotionEvent.ACTION_UP) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			// The sign of the horizontal difference picks the target. Down at x=300 and up at
			// x=250 gives 50 > 40, so History_eng opens. Down at 100 and up at 150 gives -50 <=
			// -40, so Statistik_eng opens. A difference of exactly 40 does nothing, while exactly
			// -40 navigates. Differences from -39 to 40 only consume the touch.
			if ((touchX - x) > 40) {
				// Repeats the save logic of onBackPressed so that leaving by swipe keeps the same
				// settings as leaving by the back key.
				RadioGroup rbview=(RadioGroup)findViewById(R.id.radioGroup1); 
			    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit(); 
			    switch(rbview.getCheckedRadioButtonId()){
		          case R.id.Listenansicht:
		              editor.putInt("view",2);
		              editor.commit(); 
		          break;
		          case R.id.Bildansicht:
		            editor.putInt("view",1);
		          	editor.commit(); 
		        break;
		        }
		        RadioGroup rbscreen=(RadioGroup)findViewById(R.id.radioGroup2); 
		        switch(rbscreen.getCheckedRadioButtonId()){
		          case R.id.vollbild:
		            editor.putInt("full",1);
		      		editor.commit(); 
		          break;
		          case R.id.normalbild:
		            editor.putInt("full",2);
		          	editor.commit(); 
		        break;
		        }
		        RadioGroup rbsprache=(RadioGroup)findViewById(R.id.radioGroup3); 
			    switch(rbsprache.getCheckedRadioButtonId()){
		          case R.id.german:
		        	editor.putInt("sprache",1);
		      		editor.commit(); 
		          break;
		          case R.id.englisch:
		        	editor.putInt("sprache",2);
		      		editor.commit(); 
		        break;
		        }
			    TimePicker tp;
		        tp = (TimePicker) findViewById(R.id.timePicker1);
			    int hour = tp.getCurrentHour();
			    int minute= tp.getCurrentMinute();
			    editor.putInt("hour",hour);
			    editor.putInt("minute",minute);
			    editor.putInt("changed",1);
			    editor.commit(); 
			    Toast.makeText(this, "settings saved.", 2000).show();
				// finish() comes before startActivity so this screen is not left on the back
				// stack. overridePendingTransition must follow startActivity for the slide
				// animation to apply to that transition.
				Intent newIntent = new Intent(this, History_eng.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2, R.anim.slide);
			} else if ((touchX - x) <= -40) {
				RadioGroup rbview=(RadioGroup)findViewById(R.id.radioGroup1); 
			    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit(); 
			    switch(rbview.getCheckedRadioButtonId()){
		          case R.id.Listenansicht:
		          	editor.putInt("view",2);
		  			editor.commit(); 
		          break;
		          case R.id.Bildansicht:
		        	editor.putInt("view",1);
		      		editor.commit(); 
		        break;
		        }
		        RadioGroup rbscreen=(RadioGroup)findViewById(R.id.radioGroup2); 
		        switch(rbscreen.getCheckedRadioButtonId()){
		          case R.id.vollbild:
		        	editor.putInt("full",1);
		      		editor.commit(); 
		          break;
		          case R.id.normalbild:
		        	editor.putInt("full",2);
		      		editor.commit(); 
		        break;
		        }
		        RadioGroup rbsprache=(RadioGroup)findViewById(R.id.radioGroup3); 
			    switch(rbsprache.getCheckedRadioButtonId()){
		          case R.id.german:
		        	editor.putInt("sprache",1);
		      		editor.commit(); 
		          break;
		          case R.id.englisch:
		        	editor.putInt("sprache",2);
		      		editor.commit(); 
		        break;
		        }
			    TimePicker tp;
		        tp = (TimePicker) findViewById(R.id.timePicker1);
		        int hour = tp.getCurrentHour();
		        int minute= tp.getCurrentMinute();
		        editor.putInt("hour",hour);
		        editor.putInt("minute",minute);
		        editor.putInt("changed",1);
		        editor.commit(); 
		        Toast.makeText(this, "settings saved.", 2000).show();
				// Same save-then-navigate sequence as the left swipe, but with the opposite pair
				// of slide animations.
				Intent newIntent = new Intent(this, Statistik_eng.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			if ((touchY - y) <= 40) {
				
			}
		}
		return true;
	}
	/**
	 * Copies the live database file byte for byte into kuehlschrank2.backup in a separate folder,
	 * replacing any earlier backup. The folder is created on first use.
	 */
	public void makedbbackup() {
		try {
	         
			InputStream myInput = new FileInputStream("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db");
	         
			File file = new File("/mnt/sdcard/labi.kuehlschrankfreebackup/");
	        if(!file.exists()){
	        	file.mkdirs();
	        }
			OutputStream myOutput = new FileOutputStream(file.getPath() + "/kuehlschrank2.backup");
	         
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file, which ends the loop. Each pass writes only the bytes
			// just read, so the last partial chunk is copied exactly.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
	         
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
	        } catch (FileNotFoundException e) {
	            Toast.makeText(this, "Backup not OK!", Toast.LENGTH_SHORT).show(); 
					e.printStackTrace();
					// Returning here skips the success toast and leaves the stored backup
					// timestamp at its earlier value.
					return;
	        } catch (IOException e) {
		          Toast.makeText(this, "Backup not OK!", Toast.LENGTH_SHORT).show(); 
			    	e.printStackTrace();
			    	return;
	        }	
	        Toast.makeText(this, "Backup OK!", Toast.LENGTH_SHORT).show();
	        Calendar zeit = Calendar.getInstance(); 
			// Builds the timestamp by concatenating the fields with no separators or zero padding.
			// Calendar months start at 0, hence the +1. For example, month 3, day 5, hour 9,
			// minute 7, second 4 add "35974" after the year digits.
			String myfrmt = ""+zeit.get(Calendar.YEAR);
			myfrmt += zeit.get(Calendar.MONTH) + 1;
			myfrmt += zeit.get(Calendar.DAY_OF_MONTH);
			myfrmt += zeit.get(Calendar.HOUR_OF_DAY);
			myfrmt += zeit.get(Calendar.MINUTE);
			myfrmt += zeit.get(Calendar.SECOND);
	        SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit(); 
		    // Stored under "dbbackup" so that onCreate can show the value next time the screen
		    // opens.
		    editor.putString("dbbackup",myfrmt);
		  	editor.commit(); 		
		  	TextView lastbackup=(TextView) findViewById(R.id.lastbackup);
		  	lastbackup.setText("letztes Datenbank Backup: " + myfrmt);
		
	}
	/**
	 * Overwrites the live database file with the backup's bytes. The backup is opened first, so a
	 * missing backup throws FileNotFoundException before the output stream is opened, and the live
	 * file is not truncated.
	 */
	public void restoredbbackup() {
		try {
	         
			File file = new File("/mnt/sdcard/labi.kuehlschrankfreebackup/");
			InputStream myInputs = new FileInputStream(file.getPath() + "/kuehlschrank2.backup");
	         
			// Opening a FileOutputStream truncates the target immediately, so from here on the
			// live database holds only what the loop below copies.
			OutputStream myOutput = new FileOutputStream("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db");
	         
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInputs.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
	         
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInputs.close();
	        } catch (FileNotFoundException e) {
	            Toast.makeText(this, "Backup not restored!", Toast.LENGTH_SHORT).show(); 
					e.printStackTrace();
					return;
	        } catch (IOException e) {
		          Toast.makeText(this, "Backup not restoredt!", Toast.LENGTH_SHORT).show(); 
			    	e.printStackTrace();
			    	return;
	        }	
	        Toast.makeText(this, "Backup restored!", Toast.LENGTH_SHORT).show();
		
	}
	public void deletedbbackup() {
		
			  		
	}
}
