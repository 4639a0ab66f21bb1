/*
 * Shows the English main menu using the same layout and logic as Kuehlschrank_eng, and is the
 * screen the language buttons open. Each creation applies the fullscreen preference from
 * "PREFS_NAMEFREE", tries to create the kuehlschrank and einkaufsliste tables, and registers a
 * daily broadcast to Kuehlschrankservice when none exists or when the "changed" flag asks for it.
 * The buttons then start the English sub-screens or switch language by finishing this activity and
 * starting the other menu.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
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

public class Kuehlschrank_eng_forced extends Activity {

	/**
	 * Opened and closed within onCreate only; no handle is kept after the schema step.
	 */
	SQLiteDatabase db;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
	    int full = settings.getInt("full", -1);

	    // Fullscreen applies only when the stored value is exactly 1; a missing key reads as -1.
	    if (full == 1) {
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                                  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    }
	    
	    // Must come before setContentView, because requestWindowFeature throws once content is
	    // set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kuehlschrank_eng);
				
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// On an existing database, Create Table throws SQLException and the empty catch
			// absorbs it. The einkaufsliste statement is reached only if this one succeeds.
			db.execSQL("Create Table kuehlschrank(id INTEGER PRIMARY KEY,beschreibung TEXT, mhd DATE, foto TEXT, menge TEXT, created TIMESTAMP)");
			db.execSQL("Create Table einkaufsliste(id INTEGER PRIMARY KEY,beschreibung TEXT, menge TEXT, created TIMESTAMP, store TEXT)");
		} catch (final SQLException e) {
		}
		if (db != null) db.close();
		
	    // A missing key falls back to 8 and 0, giving a daily time of 08:00.
	    int hour = settings.getInt("hour", 8);
	    int minute = settings.getInt("minute", 0);
	    int changed = settings.getInt("changed", -1);
	    
	    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
	    Intent intentAlarm = new Intent(this, Kuehlschrankservice.class);
	    
	    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
	            Locale.getDefault());
	    // The date stays today and only hour, minute and second are set. A time earlier than now
	    // is therefore already due, and AlarmManager fires such an alarm immediately, then every
	    // INTERVAL_DAY.
	    calendar.set(Calendar.HOUR_OF_DAY, hour);
	    calendar.set(Calendar.MINUTE, minute);
	    calendar.set(Calendar.SECOND, 0);
	
	    // FLAG_NO_CREATE makes getBroadcast return null rather than create one, so alarmUp is true
	    // only when a PendingIntent for this intent and request code 0 already exists.
	    boolean alarmUp = PendingIntent.getBroadcast(Kuehlschrank_eng_forced.this, 0,
		    		intentAlarm, PendingIntent.FLAG_NO_CREATE) != null;
		
		// A stored changed=1 forces rescheduling even when an alarm is registered, so a new hour
		// and minute take effect.
		if (alarmUp == false || changed ==1) {
	    
			// FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so setRepeating replaces the
			// earlier alarm rather than adding another.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(Kuehlschrank_eng_forced.this, 0,
	                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);    			

			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
			calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
			
			final SharedPreferences settings2 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			final SharedPreferences.Editor editor2 = settings2.edit();
			// Clearing the flag stops later starts from rescheduling until it is set to 1 again.
			editor2.putInt("changed", 0);
			editor2.commit();
		}
	    
		final Button buttonNeu = (Button) findViewById(R.id.buttonneu);
		buttonNeu.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {

				final Intent myIntent = new Intent(
						Kuehlschrank_eng_forced.this, Neu_eng.class);
				startActivity(myIntent);
			}
		});
		
		final Button buttonUebersicht = (Button) findViewById(R.id.buttonuebersicht);
		buttonUebersicht.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				final SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
				// A value of 2 selects Uebersichtlist_eng; every other value, including -1 when
				// the key is unset, selects Uebersicht_eng.
				int view2 = settings.getInt("view", -1); 
				if (view2 == 2) {
					final Intent myIntent2 = new Intent(Kuehlschrank_eng_forced.this,
							Uebersichtlist_eng.class);
					startActivity(myIntent2);
				} else {
					final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
							Uebersicht_eng.class);
					startActivity(myIntent);
				}
			}
		});
		
		final Button buttonEinkaufsliste = (Button) findViewById(R.id.buttoneinkaufsliste);
		buttonEinkaufsliste.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
						Einkaufslistemenue_eng.class);
				startActivity(myIntent);
			}
		});
		
		final ImageButton buttonGer = (ImageButton) findViewById(R.id.buttonger);
		buttonGer.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// finish takes effect after the click handler returns, so starting
				// Kuehlschrank_forced below still works and this menu is not left on the back
				// stack.
				Kuehlschrank_eng_forced.this.finish();
				final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
						Kuehlschrank_forced.class);
				startActivity(myIntent);
			}
		});
		
		final ImageButton buttonEng = (ImageButton) findViewById(R.id.buttoneng);
		buttonEng.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Restarts this same class, which rereads the preferences and rebuilds the screen.
				Kuehlschrank_eng_forced.this.finish();
				final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
						Kuehlschrank_eng_forced.class);
				startActivity(myIntent);
			}
		});
		
		final Button buttonEinstellungen = (Button) findViewById(R.id.buttoneinstellungen);
		buttonEinstellungen.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {

				final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
						Settings_eng.class);
				startActivity(myIntent);
			}
		});

		final Button buttonHistory = (Button) findViewById(R.id.buttonhistory);
		buttonHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {

				final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
						History_eng.class);
				startActivity(myIntent);
			}
		});
		
		final Button buttonStatistik = (Button) findViewById(R.id.statistik);
		buttonStatistik.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View view) {

		final Intent myIntent = new Intent(Kuehlschrank_eng_forced.this,
			Statistik_eng.class);
		startActivity(myIntent);
		}
		});
	}

}
