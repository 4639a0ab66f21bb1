/*
 * Base class for the screen tests. Before each test it deletes the database file and the backup
 * file at fixed SD card paths, so every test starts with neither. Tests that need the schema call
 * tables() first. They then start screens through Robolectric and drive them with click, press,
 * tapRow and longPress, each of which idles the main looper so that posted work and new dialogs
 * settle before any assertion. Rows are seeded and read back through SQLiteDatabase on the same
 * file the app uses, with item, entry and rows. The toast, dialog and fields helpers read what the
 * screen showed last.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric on an empty database on the SD card. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The screens open this same file, so rows written or read here are the app's own rows.
	 */
	static final String DB = "/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db";
	static final String BACKUP = "/mnt/sdcard/labi.kuehlschrankfreebackup/kuehlschrank2.backup";

	@Before
	public void emptySdCard() {
		// File.delete just returns false when nothing is there, so a card that is already empty is
		// fine.
		new File(DB).delete();
		new File(BACKUP).delete();
	}

	/** The launcher's main menu creates the tables, as on the phone; its release dialog is closed. */
	void tables() {
		start(Kuehlschrank.class);
		// Clearing the shadow's dialog record means later dialog() calls see only dialogs that the
		// test itself caused.
		ShadowAlertDialog.reset();
	}

	<T extends Activity> T start(Class<T> screen) {
		// setup() runs the activity through create, start, resume and visible, so its views and
		// listeners are ready when it returns.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts a screen named in a test's table. */
	@SuppressWarnings("unchecked")
	Activity open(Object screen) {
		// Test tables keep their screen classes as Object, so the cast happens here.
		return start((Class<? extends Activity>) screen);
	}

	/** Starts the screen that the intent names, as Android would. */
	Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** With a folder where the database belongs, the screen says so and closes. */
	void closesWithoutDatabase(Object screen, String message) {
		// A directory at the database path stops a database file being opened there. It is removed
		// afterwards, while still empty, so the next screen in a loop can use the path.
		new File(DB).mkdir();
		assertTrue(open(screen).isFinishing());
		assertEquals(message, toast());
		new File(DB).delete();
	}

	Context context() {
		return RuntimeEnvironment.getApplication();
	}

	void prefs(String key, int value) {
		// The name and mode 0 (private) must match the store the app reads. commit writes
		// synchronously, so a screen started right after sees the value.
		context().getSharedPreferences("PREFS_NAMEFREE", 0).edit().putInt(key, value).commit();
	}

	int pref(String key) {
		// Returns -1 for a key never stored, which keeps "unset" apart from a stored 0.
		return context().getSharedPreferences("PREFS_NAMEFREE", 0).getInt(key, -1);
	}

	void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs whatever the click handler posted, such as a dialog or a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the next screen the activity started. */
	String next(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The short class name is relative to the package and starts with a dot, for example
		// ".Uebersicht", so removing dots gives the simple name. Returns null when nothing was
		// started.
		return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
	}

	AlertDialog dialog() {
		// Returns null when no dialog has been shown since the last reset.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(int button) {
		// The button argument is one of DialogInterface's BUTTON_POSITIVE, BUTTON_NEGATIVE or
		// BUTTON_NEUTRAL.
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	SQLiteDatabase db() {
		// Each call opens a new connection on the file, and callers close it themselves.
		return SQLiteDatabase.openOrCreateDatabase(DB, null);
	}

	void item(String beschreibung, String mhd, String menge) {
		ContentValues v = new ContentValues();
		v.put("beschreibung", beschreibung);
		v.put("mhd", mhd);
		v.put("menge", menge);
		SQLiteDatabase db = db();
		db.insert("kuehlschrank", null, v);
		db.close();
	}

	void entry(String beschreibung, String menge, String store) {
		ContentValues v = new ContentValues();
		v.put("beschreibung", beschreibung);
		v.put("menge", menge);
		v.put("store", store);
		// created is filled from System.nanoTime, a value that grows from call to call within the
		// run.
		v.put("created", String.valueOf(System.nanoTime()));
		SQLiteDatabase db = db();
		db.insert("einkaufsliste", null, v);
		db.close();
	}

	/** Each row of the query, its columns joined by "|". */
	List<String> rows(String sql) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// getString gives every column as text, so count(*) comes back as "0", and a NULL
				// column is appended as "null".
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	/** The text fields of the latest dialog, in their order. */
	List<EditText> fields() {
		// Searching from the dialog's decor view finds the text fields of its custom layout in
		// depth-first layout order, which is the order tests index them by.
		return editTexts(dialog().getWindow().getDecorView());
	}

	private List<EditText> editTexts(View view) {
		List<EditText> found = new ArrayList<EditText>();
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	void longPress(ListView list, int position) {
		// The long-click listener is called directly with the laid-out row and the adapter's id,
		// so the list must have such a listener set.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	View row(ListView list, int position) {
		// Under Robolectric a list has no child rows until it is measured and laid out. A
		// 4000-pixel-tall layout starting at adapter position 0 makes child index equal adapter
		// position for the few rows tests use, and getChildAt returns null for any row that was
		// not laid out.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	void tapRow(ListView list, int position) {
		View row = row(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
