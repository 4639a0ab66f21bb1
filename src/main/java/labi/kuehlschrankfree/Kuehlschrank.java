/*
 * Starting screen that, on each launch, tries to create the kuehlschrank, einkaufsliste and
 * history tables in the database file, schedules a daily broadcast to Kuehlschrankservice, and
 * wires buttons that open the other screens. Its settings come from the PREFS_NAMEFREE
 * preferences: full for fullscreen, hour and minute for the reminder time, changed to force
 * rescheduling, view for the overview layout, update for a one-time notice and sprache to hand
 * over to Kuehlschrank_eng.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Kuehlschrank extends Activity {
	
	/**
	 * Used only inside onCreate to create the tables, and closed right after.
	 */
	SQLiteDatabase db;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences settings =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);   
        int full=settings.getInt("full", -1);
        if(full==1)
        {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kuehlschrank);


		try{
		
			// Creating a table that already exists throws SQLException, so on later launches the
			// first statement fails and the statements after it in this block are skipped; the
			// empty catch lets startup go on.
			db= openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",                  
			SQLiteDatabase.CREATE_IF_NECESSARY, null);
			  db.execSQL("Create Table kuehlschrank(id INTEGER PRIMARY KEY," +
		       		"beschreibung TEXT, " +
		                                                   "mhd DATE, " + "foto TEXT, menge TEXT, " +
		                                                   "created TIMESTAMP)"); //Id autoincrement,,!!!!!!!!!!
			  db.execSQL("Create Table einkaufsliste(id INTEGER PRIMARY KEY," +
			  		"beschreibung TEXT, " +
			         "menge TEXT, " +
			         "created TIMESTAMP, store TEXT)"); //Id autoincrement,,!!!!!!!!!!
			  db.execSQL("Create Table history(id INTEGER PRIMARY KEY," +
				  		"beschreibung TEXT, " +
				         "menge TEXT, aktion TEXT, " +
				         "created TIMESTAMP)"); //Id autoincrement,,!!!!!!!!!!
		} catch (SQLException e) {
			
		}
		// The null check covers an open that itself threw and left db unassigned.
		if (db != null) db.close();
		
		int stunde=settings.getInt("hour", -1);
        int minute=settings.getInt("minute", -1);
        int changed=settings.getInt("changed", -1);
       
		
        AlarmManager alarmMgr;                                                                           
        PendingIntent alarmIntent; 
        
        alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);                             
        Intent alarmStartIntent = new Intent(this, Kuehlschrankservice.class);                 

        // A missing hour or minute reads as -1 and falls back to 8:00.
        if(stunde==-1)
        {
        	stunde=8;
        }
        
        if(minute==-1)
        {
        	minute=0;
        }
        
        // The trigger is today at the chosen time with seconds zeroed; the date part stays
        // today's.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());           
       	calendar.set(Calendar.HOUR_OF_DAY, stunde);
       	calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        
        // pruefen, ob der Alarm schon gesetzt ist
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
                alarmStartIntent, 
                PendingIntent.FLAG_NO_CREATE ) != null); 
        // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so the
        // alarm is scheduled only when none is registered or when changed is 1. The lookup and the
        // creation use the same request code 0 and the same intent, which is what lets the lookup
        // find it.
        if (alarmUp==false || changed==1)
        {
        	 alarmIntent = PendingIntent.getBroadcast(this, 0, alarmStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);                                             
        	 
        	 // Repeats every day from the trigger time and wakes the device.
        	 alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
       
        	 SharedPreferences.Editor editor = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE).edit();
        	 // Resetting changed to 0 keeps later launches from rescheduling until it is set to 1
        	 // again.
        	 editor.putInt("changed", 0);
        	 editor.commit();
        	}
		
		Button buttonNEU = (Button) findViewById(R.id.buttonneu);
		buttonNEU.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Kuehlschrank.this, Neu.class);
				startActivity(myIntent);
			}
		});

		Button buttonUEBERSICHT = (Button) findViewById(R.id.buttonuebersicht);
		buttonUEBERSICHT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SharedPreferences settings =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);   
			    // A view value of 2 opens the list overview; any other value, including a missing
			    // key, opens Uebersicht.
			    int view =settings.getInt("view", -1);
			    if(view==2)// 2 ist die Listenansicht
			    {
			    	Intent myIntent = new Intent(Kuehlschrank.this, Uebersichtlist.class);
					startActivity(myIntent);
			    }
			    else //quadranten
			    {
			    Intent myIntent = new Intent(Kuehlschrank.this, Uebersicht.class);
				startActivity(myIntent);
			    }
				
			}
		});

		Button buttonEINKAUFSLISTE = (Button) findViewById(R.id.buttoneinkaufsliste);
		buttonEINKAUFSLISTE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Kuehlschrank.this, Einkaufslistemenue.class);
				startActivity(myIntent);
			}
		});

		ImageButton buttonGERMAN = (ImageButton) findViewById(R.id.buttonger);
		buttonGERMAN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The language buttons finish this screen before starting the forced variant, so
				// it does not stay on the back stack.
				finish();
				Intent myIntent = new Intent(Kuehlschrank.this, Kuehlschrank_forced.class);
				startActivity(myIntent);
			}
		});
	
		ImageButton buttonENGLISH = (ImageButton) findViewById(R.id.buttoneng);
		buttonENGLISH.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent myIntent = new Intent(Kuehlschrank.this, Kuehlschrank_eng_forced.class);
				startActivity(myIntent);
			}
		});
		
		Button buttonEINSTELLUNGEN = (Button) findViewById(R.id.buttoneinstellungen);
		buttonEINSTELLUNGEN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Kuehlschrank.this, Settings.class);
				startActivity(myIntent);
			}
		});	
		
		Button buttonHISTORY = (Button) findViewById(R.id.buttonhistory);
		buttonHISTORY.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Kuehlschrank.this, History.class);
				startActivity(myIntent);
			}
		});
		
		//Kontrolle des Updates, ob schon vorhanden, dann nicht mehr anzeigen
		   SharedPreferences settings2 =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);   
	       int updat= settings2.getInt("update", -1);
	       
		// The release notice shows on each launch until OK stores 5 under update; closing it any
		// other way leaves the value unchanged, so it appears again.
		if(updat!=5)
		
		{
			AlertDialog alertDialog = new AlertDialog.Builder(Kuehlschrank.this).create(); 
			alertDialog.setTitle("neues Release / new release");
			alertDialog.setMessage("v1.2.8 19.12.2012:\n-) Standardsprache kann in den Einstellungen gespeichert werden\n--------------\nv1.2.8 19.12.2012:\n-) default language can be saved in the settings");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
				      SharedPreferences.Editor editor = settings.edit();
				   		
					      editor.putInt("update", 5);
					      editor.commit();
		}});
			alertDialog.setIcon(R.drawable.background);
			alertDialog.show();
		}
		
				Button buttonSTATISTIK = (Button) findViewById(R.id.statistik);
				buttonSTATISTIK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(Kuehlschrank.this, Statistik.class);
						startActivity(myIntent);
					}
				});
				
				SharedPreferences settings3 =   getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);   
			       int sprache= settings3.getInt("sprache", -1);
			       // A stored sprache of 2 finishes this screen and opens Kuehlschrank_eng; this
			       // runs after the tables and alarm are set up, so those steps still happen on
			       // each launch.
			       if(sprache==2)
			       {
			       	 finish();
			           
			       	 Intent myIntent = new Intent(Kuehlschrank.this, Kuehlschrank_eng.class);
					startActivity(myIntent);
			       }
	}
}
