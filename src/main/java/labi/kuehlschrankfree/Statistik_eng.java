/*
 * Shows the English statistics screen for kuehlschrank2.db: the top three beschreibung values and
 * the row count of table kuehlschrank, and the top three beschreibung and store values and the row
 * count of table einkaufsliste. onCreate fills the TextViews of activity_statistik_eng in five
 * steps, and each step opens the database, reads one query into one view and closes it again.
 * onTouch measures the horizontal distance between an ACTION_DOWN and the next ACTION_UP and
 * swipes to Settings_eng or Einkaufsliste_eng.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Statistik_eng extends Activity implements OnTouchListener {
	SQLiteDatabase db;
	/**
	 * Start point of the current gesture in view pixels, written on ACTION_DOWN and read on
	 * ACTION_UP.
	 */
	private int touchX;
	private int touchY;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = getSharedPreferences("PREFS_NAMEFREE", MODE_PRIVATE);
		// Fullscreen is applied only when the stored value is 1; without the key the default -1
		// leaves the status bar visible.
		int full = prefs.getInt("full", -1);
		
		if (full == 1) {
			   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	                 
			}
		 
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    
		setContentView(R.layout.activity_statistik_eng);

		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		// Swipes are only detected on the view with id linearlayoutslide, the one view registered
		// with this listener.
		bildschirm1.setOnTouchListener(this);

		/**************
		 * kühlschrank
		 **************/
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
		            SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		catch (SQLException e) {
			Toast.makeText(this, "database not available", 2000).show();
			finish();
			// Returning here stops onCreate, so none of the queries below run after a failed open.
			return;
		}

		// most frequent items in fridge
		Cursor beliebteKuehlCursor = db.rawQuery(
				"select count(*), beschreibung from kuehlschrank group by beschreibung order by count(*) desc limit 3",
				null);
		beliebteKuehlCursor.moveToFirst();
		while (!beliebteKuehlCursor.isAfterLast()) {
			String beschreibung;
			// A NULL beschreibung forms its own group and is shown as an empty line rather than
			// the text "null".
			if (beliebteKuehlCursor.getString(1) == null)
				beschreibung = "";
			else
				beschreibung = beliebteKuehlCursor.getString(1);
			TextView tv = (TextView) findViewById(R.id.statbeliebte1);
			String str = (String) tv.getText();
			tv.setText(str + "\n" + beschreibung);

			beliebteKuehlCursor.moveToNext();
		}
		// The cursor is closed before its database, and each later step opens a fresh connection.
		beliebteKuehlCursor.close();
		db.close();

		// items in fridge - we use the cursor again
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
		            SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		catch (SQLException e) {

		}
		// This query always returns one row holding the total, so statanzahl1 is set once, with no
		// text appended.
		beliebteKuehlCursor = db.rawQuery("select count(*) from kuehlschrank",
				null);
		beliebteKuehlCursor.moveToFirst();
		while (!beliebteKuehlCursor.isAfterLast()) {
			String anzahl;
			if (beliebteKuehlCursor.getString(0) == null)
				anzahl = "";
			else
				anzahl = beliebteKuehlCursor.getString(0);
			TextView tv = (TextView) findViewById(R.id.statanzahl1);
			tv.setText(anzahl);

			beliebteKuehlCursor.moveToNext();
		}
		beliebteKuehlCursor.close();
		db.close();

		/*******************
		 * einkaufsliste
		 *******************/
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
		            SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		catch (SQLException e) {

		}
		// most frequent item in shopping list
		Cursor beliebteEinkaufCursor = db.rawQuery(
				"select count(*), beschreibung from einkaufsliste group by beschreibung order by count(*) desc limit 3",
				null);
		beliebteEinkaufCursor.moveToFirst();
		while (!beliebteEinkaufCursor.isAfterLast()) {
			String beschreibung;
			if (beliebteEinkaufCursor.getString(1) == null)
				beschreibung = "";
			else
				beschreibung = beliebteEinkaufCursor.getString(1);
			TextView tv = (TextView) findViewById(R.id.statbeliebte2);
			String str = (String) tv.getText();
			tv.setText(str + "\n" + beschreibung);

			beliebteEinkaufCursor.moveToNext();
		}
		beliebteEinkaufCursor.close();
		db.close();

		// stores
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
		            SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		catch (SQLException e) {

		}
		// most frequent store
		Cursor storeCursor = db.rawQuery(
				"select count(*), store from einkaufsliste group by store order by count(*) desc limit 3",
				null);
		storeCursor.moveToFirst();
		while (!storeCursor.isAfterLast()) {
			String store;
			if (storeCursor.getString(1) == null)
				store = "";
			else
				store = storeCursor.getString(1);
			TextView tv = (TextView) findViewById(R.id.statstore2);
			String str = (String) tv.getText();
			tv.setText(str + "\n" + store);

			storeCursor.moveToNext();
		}
		storeCursor.close();
		db.close();

		// items in shopping list
		// beliebteEinkaufCursor again
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",
		            SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		catch (SQLException e) {

		}
		beliebteEinkaufCursor = db.rawQuery("select count(*) from einkaufsliste",
				null);
		beliebteEinkaufCursor.moveToFirst();
		while (!beliebteEinkaufCursor.isAfterLast()) {
			String anzahl;
			if (beliebteEinkaufCursor.getString(0) == null)
				anzahl = "";
			else
				anzahl = beliebteEinkaufCursor.getString(0);
			TextView tv = (TextView) findViewById(R.id.statanzahl2);
			tv.setText(anzahl);

			beliebteEinkaufCursor.moveToNext();
		}
		beliebteEinkaufCursor.close();
		db.close();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int deltaX;
		int deltaY;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}

		if (action == MotionEvent.ACTION_UP) {
			int moveX = (int) event.getX();
			int moveY = (int) event.getY();

			// A left swipe from x 250 to x 180 gives deltaX 70 (> 40) and opens Settings_eng; a
			// right swipe from 180 to 250 gives -70 and opens Einkaufsliste_eng.
			deltaX = touchX - moveX;
			deltaY = touchY - moveY;

			if (deltaX > 40) {
				Intent newIntent;
				newIntent = new Intent(this, Settings_eng.class);
				// Finishing before the start means Back from the next screen does not return to
				// this one.
				finish();
				startActivity(newIntent);
				// Called right after startActivity and finish, so the slide animations apply to
				// this switch.
				overridePendingTransition(R.anim.slide2, R.anim.slide);
			} else if (deltaX <= -40) {
				Intent newIntent;
				newIntent = new Intent(this, Einkaufsliste_eng.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}

			if (deltaY <= 40) {

			}
		}
		return true;
	}

}
