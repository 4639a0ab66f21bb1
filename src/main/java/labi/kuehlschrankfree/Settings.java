/*
 * Shows and saves the app's user settings and offers maintenance of the SQLite database. onCreate
 * reads the shared preference store "PREFS_NAMEFREE" to set fullscreen mode, the radio buttons,
 * the time picker and the last-backup label. It also wires buttons for help mail, help text,
 * release notes, emptying tables, and backup and restore. The radio groups and time picker are
 * written back to the same store when the user presses back or swipes sideways, and then the
 * activity finishes. A swipe also opens the History or Statistik screen. Backup and restore copy
 * the whole database file byte by byte between two fixed directories on external storage.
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
 * Acts as touch listener of its own root layout, so horizontal swipes on the settings screen
 * become navigation to neighbouring screens.
 */
public class Settings extends Activity implements OnTouchListener{

	// Einstellungen für die App
	
	SQLiteDatabase db;
	
	// Variablen für Touch on Screen Erkennung
	private int touchX;
	/**
	 * Together with touchX, holds the position recorded on ACTION_DOWN; onTouch compares it with
	 * the ACTION_UP position of the same gesture, so the down event must arrive first.
	 */
	private int touchY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prüfen welche Einstellung gewählt wurde
		SharedPreferences settings1 = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		// The saving code stores 1 for fullscreen and 2 for normal view; -1 means nothing was
		// saved yet and is handled like normal view.
		final int full = settings1.getInt("full", -1);
		// The window flag is set before the content view is created, so the first layout pass
		// already fills the whole screen.
		if (full == 1) { getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); }
		// requestWindowFeature must run before setContentView, otherwise Android throws; the title
		// bar is removed in both view modes.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.activity_settings);

		// Listener für die Touch Abfrage zuweisen
		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		// Events on this layout go to onTouch, which returns true so the layout keeps receiving
		// the rest of the gesture up to ACTION_UP.
		bildschirm1.setOnTouchListener(this);
		
		// Button um Hilfe von E-Mail zu bekommen
		Button button2 = (Button) findViewById(R.id.buttonhelp);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// ACTION_SEND with recipient and subject extras; the chooser lets the user pick
				// which installed app handles the mail.
				Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
				String[] recipients2 = new String[] { "hilfe@mail.example" };
				emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, recipients2);
				emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT,	"Hilfe bei Kühlschrank-Tool Testversion");
				emailIntent2.setType("text/html");
				startActivity(Intent.createChooser(emailIntent2, "Send mail client :"));
			}
		});

		// Button Dialog für Hilfe in App
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Button button3 = (Button) findViewById(R.id.buttonhelpdialog);
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The dialog is created once in onCreate and reused; each click sets title,
				// message, button and icon again before showing it.
				alertDialog.setTitle("Hilfe");
				alertDialog					
						.setMessage("Mit dem Kühlschrank Tool können sie ihren kompletten Kühlschrank verwalten und eine Einkaufsliste erstellen. \n\n"
								+ "Es besteht die Möglichkeit Produkte in den Kühlschrank einzuräumen und diese mit dem Ablaufdatum in einer Liste zu führen. Man kann sowohl Fotos machen, als auch einfach nur eine textmäßige Beschreibung für die Produkte eingeben. \n\n"
								+ "Artikel bei denen das Haltbarkeitsdatum überschritten ist, werden speziell gekennzeichnet und in der Liste angezeigt. Wenn sie auf die Artikel klicken, haben sie die Möglichkeit die Produkte aus dem Kühlschrank auszutragen, oder sie auf die Einkaufsliste zu setzen. \n\n"
								+ "Man kann über den Menüpunkt Einkaufsliste, auch gezielt neue Artikel mit dem Geschäft, in dem man sie kaufen wird, auf die Einkaufsliste schreiben. Mit einem Klick auf die Produkte in der Einkaufsliste, kann man sie von der Übersichtsliste entfernen."
								+ "\n\nDer Kühlschrank-Inhalt und die Einkaufsliste lassen sich bequem per Email verschicken oder mit anderen Personen und sozialen Netzwerken teilen.\nDie App lässt sich auf die SD-Karte verschieben.\n\n"
								+ "Bei Fragen, Probleme oder Anregungen bitte an hilfe@mail.example wenden.");
				// The listener is empty because pressing a dialog button already dismisses the
				// dialog.
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {}});
				alertDialog.setIcon(R.drawable.background);
				alertDialog.show();
			}
		});
		
		
		// Button Dialog für löschen der History Tabelle
		Button button5 = (Button) findViewById(R.id.deletehistory);
		button5.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			    // A confirmation dialog is built on every click; nothing is deleted unless the
			    // user picks the positive button.
			    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings.this);
			    myAlertDialog.setTitle("Verlauf löschen");
			    myAlertDialog.setMessage("Wollen sie wirklich den kompletten Verlauf löschen? Dies kann nicht rückgängig gemacht werden!");
			    myAlertDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {
			        	// The database is opened only for this delete, from a fixed path on
			        	// external storage, and closed right after. CREATE_IF_NECESSARY creates an
			        	// empty file if none exists. If the table is missing, execSQL throws
			        	// SQLException and no toast appears.
			        	db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			        	// DELETE without WHERE removes every row but keeps the table, so other
			        	// screens can keep inserting into it.
			        	db.execSQL("DELETE FROM history;");
			        	db.close();
			        	Toast.makeText(Settings.this, "Verlauf wurde erfolgreich gelöscht.", 2000).show();
			        }});
			    myAlertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {}});
			        myAlertDialog.show();
			}
		});
		
		// Button Dialog für löschen der Kühlschrank Tabelle
		Button button6 = (Button) findViewById(R.id.deletefridge);
		button6.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings.this);
			    myAlertDialog.setTitle("Kühlschrank Inhalt löschen");
			    myAlertDialog.setMessage("Wollen sie wirklich den kompletten Inhalt löschen? Dies kann nicht rückgängig gemacht werden!");
			    myAlertDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {
			        	// Same open, delete, close pattern as the history button, applied to the
			        	// fridge table.
			        	db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			        	db.execSQL("DELETE FROM kuehlschrank;");
			        	db.close();
			        	Toast.makeText(Settings.this, "Kühlschrank Inhalt wurde erfolgreich gelöscht.", 2000).show();
			        }});
			    myAlertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {}});
			        myAlertDialog.show();
			}
		});
		
		// Button Dialog für löschen der Einkaufslisten Tabelle
		Button button7 = (Button) findViewById(R.id.deleteshopping);
		button7.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Settings.this);
			    myAlertDialog.setTitle("Einkaufsliste löschen");
			    myAlertDialog.setMessage("Wollen sie wirklich die komplette Einkaufsliste löschen? Dies kann nicht rückgängig gemacht werden!");
			    myAlertDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {
			        	// Same pattern again, emptying the shopping list table.
			        	db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			        	db.execSQL("DELETE FROM einkaufsliste;");
			        	db.close();
			        	Toast.makeText(Settings.this, "Einkaufsliste wurde erfolgreich gelöscht.", 2000).show();
			        }});
			    myAlertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface arg0, int arg1) {}});
			        myAlertDialog.show();
			}
		});
		
		// Button Dialog Infos zur Release Version
		Button button10 = (Button) findViewById(R.id.buttonrelease);
		button10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the help dialog, a new dialog is built on each click, so nothing is
				// shared between clicks.
				final AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
				alertDialog.setTitle("Release Info");
				alertDialog.setMessage("v1.2.8:\n-) Standardsprache kann in den Einstellungen gespeichert werden\n\n\n" +
										"v1.2.7:\n-) Man kann Produkte von der Einkaufsliste in den Kühlschrank übernehmen" +
										"\n-) Release Infos in den Einstellungen hinzugefügt" +
										"\n-) Bug beim Foto speichern behoben" +
										"\n\nv1.2.6:" +
										"\n-) Sortierung des Kühlschrank Inhalts nach Beschreibung möglich" +
										"\n-) Backup der Datenbank kann über die Einstellungen gemacht und wieder eingespielt werden" +
										"\n-) Statistik über Einkaufsliste und Kühlschrank verfügbar" +
										"\n\nv1.2.5:" +
										"\n-) Design: Fehler behoben" +
										"\n-) \"Wisch-Funktion\" zum Navigieren zwischen den Seiten" +
										"\n-) Einstellungen: Vollbildmodus oder normale Ansicht wählbar" +
										"\n-) Einstellungen: Zurückbutton speichert die Einstellungen" +
										"\n-) Design: komplett überarbeitet" +
										"\n-) Display kann sich auch in Standby schalten und bleibt nicht mehr dauerhaft aktiv" +
										"\n-) Intuitivere Steuerungen und Eingaben\n");
				alertDialog.setIcon(R.drawable.background);
				alertDialog.show();
			}});
		
		
		TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);
		// Only the display changes; getCurrentHour returns 0 to 23 in either mode, and that value
		// is what gets saved.
		tp.setIs24HourView(true);

		// -1 marks values never saved; the picker then falls back to 8 for the hour and 0 for the
		// minute, so a fresh install shows 08:00.
		int hour = settings1.getInt("hour", -1);
		int minute = settings1.getInt("minute", -1);
		if (hour == -1) {
			tp.setCurrentHour(8);
		} else {
			tp.setCurrentHour(hour);
		}
		if (minute == -1) {
			tp.setCurrentMinute(0);
		} else {
			tp.setCurrentMinute(minute);
		}

		
		// gespeicherte Einstellungen anziegen lassen
		RadioButton radio1 = (RadioButton) findViewById(R.id.vollbild);
		RadioButton radio2 = (RadioButton) findViewById(R.id.normalbild);
		RadioButton radio3 = (RadioButton) findViewById(R.id.Listenansicht);
		RadioButton radio4 = (RadioButton) findViewById(R.id.Bildansicht);
		// A stored 1 selects picture view; anything else, including 2 and the unsaved -1, selects
		// list view.
		int view = settings1.getInt("view", -1);
		if (full == 1) { radio1.setChecked(true); } else { radio2.setChecked(true); }
		if (view == 1) { radio4.setChecked(true); } else { radio3.setChecked(true); }
		
		TextView tv1 = (TextView) findViewById(R.id.lastbackup);
		String str = settings1.getString("dbbackup", "");
		tv1.setText("letztes Datenbank Backup: " + str);
		
		// gespeicherte Sprache ablesen und auswählen
		int sprache = settings1.getInt("sprache", -1);
		RadioButton radio5 = (RadioButton) findViewById(R.id.german);
		RadioButton radio6 = (RadioButton) findViewById(R.id.englisch);
		// A stored 2 selects English; 1 and the unsaved -1 both select German.
		if (sprache == 2) { radio6.setChecked(true); } else { radio5.setChecked(true); }
			
		
		// Button Dialog für machen eines backups
		Button button8 = (Button) findViewById(R.id.makebackup);
		button8.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Copies the database file to the backup directory and refreshes the last-backup
				// label.
				makedbbackup();
			}
		});
		
		// Button Dialog für einspielen eines backups
		Button button9 = (Button) findViewById(R.id.restorebackup);
		button9.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Replaces the live database file with the backup copy.
				restoredbbackup();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		
	    // For each group, the checked button id is mapped to a stored code. If no button is
	    // checked, getCheckedRadioButtonId returns -1, no case matches and the old stored value
	    // remains.
	    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
	    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Picture view is stored as 1 and list view as 2, the codes onCreate reads back.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.Bildansicht:
			editor.putInt("view", 1); editor.commit(); break;
		
		case R.id.Listenansicht:
			editor.putInt("view", 2); editor.commit(); break;
	    }
		
		RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		switch (radioGroup2.getCheckedRadioButtonId()) {
		case R.id.vollbild:
			// Fullscreen is stored as 1 and normal as 2; it takes effect in onCreate the next time
			// the screen opens.
			editor.putInt("full", 1); editor.commit(); break;
		
		case R.id.normalbild:
			editor.putInt("full", 2); editor.commit(); break; }
		
		RadioGroup radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);

		switch (radioGroup3.getCheckedRadioButtonId()) {
		case R.id.german:
			// German is stored as 1 and English as 2.
			editor.putInt("sprache", 1); editor.commit(); break;
		
		case R.id.englisch:
			editor.putInt("sprache", 2); editor.commit(); break;
		}
		
		TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);

		// Zeit auslesen und setzen
		int hour = tp.getCurrentHour();
		int minute = tp.getCurrentMinute();
		// sharedPrefs setzen
		editor.putInt("hour", hour);
		editor.putInt("minute", minute);
		// "changed" is set to 1 on every save, even when no value differs from before.
		editor.putInt("changed", 1);
		// The hour, minute and changed values are persisted only by this final synchronous commit;
		// the commits inside the switches cover only the radio values.
		editor.commit();
		// Toast Meldung über Änderungen
		Toast.makeText(this, "Einstellungen gespeichert.", 2000).show();

		// super.onBackPressed is not called; finish alone closes the activity after saving.
		finish();
		
	}

	/**
	 * On ACTION_DOWN it records the start position; on ACTION_UP the horizontal difference
	 * decides. For example, down at x=300 and up at x=200 gives 100 > 40, so it saves and opens
	 * History. Down at 100 and up at 180 gives -80 <= -40, so it saves and opens Statistik. Any
	 * difference from -39 to 40 saves nothing and stays here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// An dieser Stelle wird jede Berührung des Bildschirms ausgelesen
		// Anschließend die X und Y Koordinaten speichern
		// Anhand der Richtung wird das entsprechende Intent aufgerufen
		int aktion = event.getAction();

		if (aktion == MotionEvent.ACTION_DOWN) {
			// Float coordinates are truncated to int, so sub-pixel movement is dropped before the
			// 40-pixel comparison.
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}

		if (aktion == MotionEvent.ACTION_UP) {
			int tx = (int) event.getX();
			int ty = (int) event.getY();
			// Wischbewegung nach links um mehr als 40 -> History
			if (touchX - tx > 40) {
				// Runs the same save steps as onBackPressed before leaving, so a swipe never
				// discards the user's changes.
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.Bildansicht:
					editor.putInt("view", 1); editor.commit(); break;
				
				case R.id.Listenansicht:
					editor.putInt("view", 2); editor.commit(); break;
			    }
				
				RadioGroup radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
				switch (radioGroup3.getCheckedRadioButtonId()) {
				case R.id.german:
					editor.putInt("sprache", 1); editor.commit(); break;
				
				case R.id.englisch:
					editor.putInt("sprache", 2); editor.commit(); break; }
				
				RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
				switch (radioGroup2.getCheckedRadioButtonId()) {
				case R.id.vollbild:
					editor.putInt("full", 1); editor.commit(); break;
				
				case R.id.normalbild:
					editor.putInt("full", 2); editor.commit(); break; }
				
				
				TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);

				// Zeit auslesen und setzen
				int hour = tp.getCurrentHour();
				int minute = tp.getCurrentMinute();
				// sharedPrefs setzen
				editor.putInt("hour", hour);
				editor.putInt("minute", minute);
				editor.putInt("changed", 1);
				editor.commit();
				// Toast Meldung über Änderungen
				Toast.makeText(this, "Einstellungen gespeichert.", 2000).show();
				
				Intent newIntent = new Intent(Settings.this,History.class);
				// finish removes this screen from the back stack, so back from History does not
				// return here. overridePendingTransition after startActivity picks the slide
				// animation for the switch.
				finish(); startActivity(newIntent); overridePendingTransition(R.anim.slide2, R.anim.slide);
			} // Wischbewegung nach rechts um mindestens 40 -> Statistik
			else if (touchX - tx <= -40) {
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			    SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.Bildansicht:
					editor.putInt("view", 1); editor.commit(); break;
				
				case R.id.Listenansicht:
					editor.putInt("view", 2); editor.commit(); break;
			    }

				RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
				switch (radioGroup2.getCheckedRadioButtonId()) {
				case R.id.vollbild:
					editor.putInt("full", 1); editor.commit(); break;
				
				case R.id.normalbild:
					editor.putInt("full", 2); editor.commit(); break; }
				
				RadioGroup radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
				switch (radioGroup3.getCheckedRadioButtonId()) {
				case R.id.german:
					editor.putInt("sprache", 1); editor.commit(); break;
				
				case R.id.englisch:
					editor.putInt("sprache", 2); editor.commit(); break; }
				TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);

				// Zeit auslesen und setzen
				int hour = tp.getCurrentHour();
				int minute = tp.getCurrentMinute();
				// sharedPrefs setzen
				editor.putInt("hour", hour);
				editor.putInt("minute", minute);
				editor.putInt("changed", 1);
				editor.commit();
				// Toast Meldung über Änderungen
				Toast.makeText(this, "Einstellungen gespeichert.", 2000).show();
				Intent newIntent = new Intent(Settings.this,Statistik.class);
				finish();
				startActivity(newIntent);
				// Uses a different animation pair from the left swipe, so the screen slides in
				// from the other side.
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			
			if (touchY - ty <= 40) {
				
			}
		}
		// Returning true consumes every event, which keeps ACTION_UP coming to this listener.
		return true;
	}
	
	
	// Methode um das Backup der Datenbank durchzuführen
	public void makedbbackup() {
		   try { 
	            // Opening the source first means a missing database raises FileNotFoundException
	            // before the backup directory or file is touched.
	            InputStream myInput = new FileInputStream("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db"); 
	            File directory = new File("/mnt/sdcard/labi.kuehlschrankfreebackup/");
				// mkdirs also creates missing parent directories; its boolean result is not
				// checked, and a failure shows up when the output stream is opened.
				if (!directory.exists()){ directory.mkdirs(); }
	            // FileOutputStream truncates an existing backup, so only the most recent backup is
	            // kept.
	            OutputStream myOutput = new FileOutputStream(directory.getPath() + "/kuehlschrank2.backup"); 
	            byte[] buffer = new byte[1024]; int length;
	            // read returns -1 at end of file, and each pass writes only the bytes actually
	            // read, so the last partial chunk is copied exactly.
	            while ((length = myInput.read(buffer))>0){ 
	                myOutput.write(buffer, 0, length); 
	            } 
	            myOutput.flush(); myOutput.close(); myInput.close();
	        } 
	        catch (FileNotFoundException e) {
	        	// Both failure paths return before the timestamp is saved, so the label and stored
	        	// date keep the previous backup time.
	        	Toast.makeText(this, "Backup nicht OK!", Toast.LENGTH_SHORT).show();
	            e.printStackTrace();
	            return;
	        }
	        catch (IOException e) {
	        	Toast.makeText(this, "Backup nicht OK!", Toast.LENGTH_SHORT).show();
	            e.printStackTrace();
	            return;
	        }
	        Toast.makeText(this, "Backup OK!", Toast.LENGTH_SHORT).show();
	        
	        Calendar c1 = Calendar.getInstance();
	        // Calendar.MONTH is zero-based, hence the +1. The fields are joined without separators
	        // or zero padding, so month 3, day 5, 14:07:09 follow the year as the digits 3514709.
	        String myfrmt = ""+c1.get(Calendar.YEAR)+(c1.get(Calendar.MONTH)+1)+c1.get(Calendar.DAY_OF_MONTH)+c1.get(Calendar.HOUR_OF_DAY)+c1.get(Calendar.MINUTE)+c1.get(Calendar.SECOND);
			SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Persisted so that onCreate can show the time of the last backup when the screen
			// reopens.
			editor.putString("dbbackup", myfrmt);
			editor.commit();
			
			TextView tv1 = (TextView) findViewById(R.id.lastbackup);
			// The label is refreshed right away instead of waiting for the screen to be recreated.
			tv1.setText("letztes Datenbank Backup: " + myfrmt);
	}
	
	// Methode um das Zurückspielen einens Backups durchzuführen
	public void restoredbbackup() {
		           try {
		        	    File directory = new File("/mnt/sdcard/labi.kuehlschrankfreebackup/");
		            	// The backup is opened before the live file, so a missing backup raises
		            	// FileNotFoundException and leaves the current database untouched.
		            	InputStream myInputs = new FileInputStream(directory.getPath() + "/kuehlschrank2.backup");
		        	    // Opening this stream truncates the live database file; from here, an
		        	    // IOException leaves only the bytes copied so far.
		        	    OutputStream myOutput = new FileOutputStream("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db");
		            	byte[] buffer = new byte[1024]; int length;
			            // Same chunked copy as in makedbbackup: it stops when read returns -1 and
			            // writes exactly the bytes read.
			            while ((length = myInputs.read(buffer))>0){ 
			                myOutput.write(buffer, 0, length); 
			            } 
			            myOutput.flush();myOutput.close();myInputs.close(); 
		        } catch (FileNotFoundException e) {
		        	Toast.makeText(this, "Backup nicht erfolgreich eingespielt!", Toast.LENGTH_SHORT).show();
		            e.printStackTrace();
		            return;
		        } catch (IOException e) {
		        	Toast.makeText(this, "Backup nicht erfolgreich eingespielt!", Toast.LENGTH_SHORT).show();
		            e.printStackTrace();
		            return;
		        }
		      // Reached only when every step of the copy and the close calls completed without an
		      // exception.
		      Toast.makeText(this, "Backup erfolgreich eingespielt!", Toast.LENGTH_SHORT).show();
	}
	
	
		public void deletedbbackup() {
		}

	
		
}
