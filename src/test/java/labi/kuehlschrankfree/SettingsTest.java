/*
 * Tests the settings screens in German and English. The screen reads its choices from preferences,
 * and back stores them, sets the changed flag and shows a toast. The next menu start applies the
 * new language and view, reschedules the alarm, clears the flag and switches to fullscreen. Delete
 * buttons empty one table each, but only after the positive answer. Backup writes a file and a
 * stamp, and restore brings the saved rows back. Help and release buttons open a mail or dialogs.
 * Some tests put preferences back to the first pass's values at the end of each pass.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Test;

public class SettingsTest extends AppTest {

	/** screen, saved toast, restore failure toast, support address, help title, release title. */
	private static final Object[][] SCREENS = {
			{ Settings.class, "Einstellungen gespeichert.", "Backup nicht erfolgreich eingespielt!", "hilfe@mail.example", "Hilfe", "Release Info" },
			{ Settings_eng.class, "Settings saved.", "Backup not restored!", "fridge.support@mail.example", "Hilfe", "Release Note" } };

	private boolean checked(Activity settings, int id) {
		return ((RadioButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void screenShowsTheSavedChoices() {
		for (Object[] row : SCREENS) {
			Activity settings = open(row[0]);
			TimePicker time = (TimePicker) settings.findViewById(R.id.timePicker1);
			// With no stored preferences, the screen shows 08:00 and the first choice of each
			// group.
			assertEquals(8, (int) time.getCurrentHour());
			assertEquals(0, (int) time.getCurrentMinute());
			assertTrue(checked(settings, R.id.normalbild) && checked(settings, R.id.Listenansicht) && checked(settings, R.id.german));
		}
		// view 1 is picture view, full 1 is fullscreen and sprache 2 is English, as the checked
		// buttons below confirm.
		prefs("view", 1);
		prefs("full", 1);
		prefs("sprache", 2);
		prefs("hour", 21);
		prefs("minute", 30);
		for (Object[] row : SCREENS) {
			Activity settings = open(row[0]);
			assertEquals(21, (int) ((TimePicker) settings.findViewById(R.id.timePicker1)).getCurrentHour());
			assertTrue(checked(settings, R.id.vollbild) && checked(settings, R.id.Bildansicht) && checked(settings, R.id.englisch));
		}
	}

	@Test
	public void backSavesTheChoicesAndTheyTakeEffect() throws Exception {
		for (Object[] row : SCREENS) {
			prefs("view", 2);
			start(Kuehlschrank.class);
			Activity settings = open(row[0]);
			((RadioButton) settings.findViewById(R.id.Bildansicht)).setChecked(true);
			((RadioButton) settings.findViewById(R.id.vollbild)).setChecked(true);
			((RadioButton) settings.findViewById(R.id.englisch)).setChecked(true);
			TimePicker time = (TimePicker) settings.findViewById(R.id.timePicker1);
			time.setCurrentHour(21);
			time.setCurrentMinute(30);
			settings.onBackPressed();
			assertTrue(settings.isFinishing());
			assertEquals(row[1], toast());
			// Back stores all five choices plus changed = 1, which marks that the alarm time
			// changed.
			assertEquals(Arrays.asList(1, 1, 2, 21, 30, 1),
					Arrays.asList(pref("view"), pref("full"), pref("sprache"), pref("hour"), pref("minute"), pref("changed")));

			Activity menu = start(Kuehlschrank.class);
			assertEquals("Kuehlschrank_eng", next(menu));
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm()
					.getTriggerAtMs());
			// The next menu start reschedules the alarm at the new time, 21 * 60 + 30 minutes
			// after midnight, and sets changed back to 0.
			assertEquals(21 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
			assertEquals(0, pref("changed"));
			click(menu, R.id.buttonuebersicht);
			assertEquals("Uebersicht", next(menu));
			for (Class<? extends Activity> screen : Arrays.asList(Kuehlschrank.class, Neu.class, Neu_eng.class, Uebersicht.class,
					Einkaufsliste_eng.class, Settings.class)) {
				int flags = start(screen).getWindow().getAttributes().flags;
				// With full = 1, screens of either language and kind set FLAG_FULLSCREEN on their
				// window.
				assertTrue(screen.getName(), (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			}
			// Puts back the values the next language's pass expects to start from, with full 2 for
			// a normal window.
			prefs("sprache", 1);
			prefs("full", 2);
			prefs("hour", 8);
			prefs("minute", 0);
			prefs("changed", 1);
		}
	}

	@Test
	public void deleteButtonsEmptyTheirTableOnlyAfterYes() {
		tables();
		for (Object[] row : SCREENS) {
			Activity settings = open(row[0]);
			int[] buttons = { R.id.deletehistory, R.id.deletefridge, R.id.deleteshopping };
			String[] tables = { "history", "kuehlschrank", "einkaufsliste" };
			for (int i = 0; i < 3; i++) {
				item("Milch", "20991231", "1");
				entry("Brot", "1", "Bäcker");
				// history has no seeding helper, so its row is inserted with SQL.
				db().execSQL("insert into history(beschreibung, created) values('Milch', '1')");
				click(settings, buttons[i]);
				press(DialogInterface.BUTTON_NEGATIVE);
				// The negative answer leaves the table as it was.
				assertTrue(Integer.parseInt(rows("select count(*) from " + tables[i]).get(0)) > 0);
				click(settings, buttons[i]);
				press(DialogInterface.BUTTON_POSITIVE);
				assertEquals(tables[i], Collections.singletonList("0"), rows("select count(*) from " + tables[i]));
			}
		}
	}

	/** year, month (1 to 12) and day, unpadded as the backup stamp has them. */
	private static String today() {
		Calendar now = Calendar.getInstance();
		// Month and day are not padded: month 3 and day 4 add the digits 34 after the year.
		return "" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1) + now.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void backupAndRestore() {
		tables();
		for (Object[] row : SCREENS) {
			new File(BACKUP).delete();
			db().execSQL("delete from kuehlschrank");
			item("Milch", "20991231", "2");
			Activity settings = open(row[0]);
			click(settings, R.id.restorebackup);
			// Restoring with no backup file shows the failure toast and leaves the table
			// unchanged.
			assertEquals(row[2], toast());
			assertEquals(Arrays.asList("Milch"), rows("select beschreibung from kuehlschrank"));

			// The day is read before and after the backup, so a backup made across midnight still
			// matches one of the two stamps.
			String before = today();
			click(settings, R.id.makebackup);
			assertTrue(new File(BACKUP).length() > 0);
			String saved = context().getSharedPreferences("PREFS_NAMEFREE", 0).getString("dbbackup", "");
			assertTrue(saved, saved.startsWith(before) || saved.startsWith(today()));
			// The label for the last backup ends with the stored stamp.
			assertTrue(((TextView) settings.findViewById(R.id.lastbackup)).getText().toString().endsWith(": " + saved));

			db().execSQL("delete from kuehlschrank");
			item("Quark", "20991231", "1");
			click(settings, R.id.restorebackup);
			// Restoring replaces the current rows with the backed-up ones, so Quark is gone and
			// Milch is back.
			assertEquals(Arrays.asList("Milch"), rows("select beschreibung from kuehlschrank"));
		}
	}

	@Test
	public void helpMailAndDialogs() {
		for (Object[] row : SCREENS) {
			Activity settings = open(row[0]);
			click(settings, R.id.buttonhelp);
			Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The first recipient is the support address of the screen's language.
			assertEquals(row[3], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			click(settings, R.id.buttonhelpdialog);
			assertEquals(row[4], shadowOf(dialog()).getTitle().toString());
			click(settings, R.id.buttonrelease);
			assertEquals(row[5], shadowOf(dialog()).getTitle().toString());
		}
	}
}
