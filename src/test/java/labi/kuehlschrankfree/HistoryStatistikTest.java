/*
 * Tests the history screens and statistics screens in German and English. Rows are seeded into the
 * history, fridge and shopping tables, and then each test loops over both languages. The database
 * carries over from one language's pass to the next unless the pass clears it. The history tests
 * list entries by time, copy an entry into the fridge or the shopping list through dialogs, stop
 * at the free version's fridge limit, and build mail and share intents. The statistics test checks
 * the ranked lists and counts.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Test;

public class HistoryStatistikTest extends AppTest {

	/**
	 * Columns: history screen, wrong-input toast, free-version dialog title, statistics screen of
	 * the same language, and no-database toast.
	 */
	private static final Object[][] SCREENS = {
			{ History.class, "Fehlerhafte Eingabe, nicht gespeichert", "Gratisversion", Statistik.class, "Datenbank nicht verfügbar" },
			{ History_eng.class, "Fehlerhafte Eingabe, nicht gespeichert", "Free Version", Statistik_eng.class, "database not available" } };

	/**
	 * month is taken as 1 to 12, while Calendar counts from 0, hence month - 1. created is stored
	 * as epoch milliseconds written as text.
	 */
	private void history(String beschreibung, String menge, String aktion, int year, int month, int day) {
		Calendar created = Calendar.getInstance();
		created.set(year, month - 1, day, 12, 0);
		ContentValues v = new ContentValues();
		v.put("beschreibung", beschreibung);
		v.put("menge", menge);
		v.put("aktion", aktion);
		v.put("created", String.valueOf(created.getTimeInMillis()));
		SQLiteDatabase db = db();
		db.insert("history", null, v);
		db.close();
	}

	private String text(View row) {
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.beschreibungH, R.id.mengeH, R.id.aktionH, R.id.datumH }) {
			// Joins description, amount, action and shown date with "|" in that order.
			text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}

	@Test
	public void historyListsNewestFirst() {
		tables();
		history("Milch", "2", "Kühlschrank hinzugefügt", 2026, 3, 4);
		history("Brot", "1", "Einkaufsliste hinzugefügt", 2026, 11, 9);
		for (Object[] row : SCREENS) {
			ListView list = (ListView) open(row[0]).findViewById(R.id.main_listviewhistory);
			// The later entry is listed first, and dates appear as dd.MM.yyyy.
			assertEquals("Brot|1|Einkaufsliste hinzugefügt|09.11.2026", text(row(list, 0)));
			assertEquals("Milch|2|Kühlschrank hinzugefügt|04.03.2026", text(row(list, 1)));
		}
	}

	@Test
	public void entryCopiesIntoTheFridgeOrTheShoppingListOrCancels() {
		tables();
		history("Milch", "2", "Kühlschrank hinzugefügt", 2026, 3, 4);
		for (Object[] row : SCREENS) {
			// The previous language's pass added a fridge row and a shopping entry, so both tables
			// are emptied first.
			db().execSQL("delete from kuehlschrank");
			db().execSQL("delete from einkaufsliste");
			ListView list = (ListView) open(row[0]).findViewById(R.id.main_listviewhistory);

			tapRow(list, 0);
			press(DialogInterface.BUTTON_POSITIVE);
			longPress(list, 0);
			press(DialogInterface.BUTTON_NEGATIVE);
			// The third field of the fridge dialog takes the best-before date. Six digits are
			// rejected with a toast, and nothing is stored.
			fields().get(2).setText("209912");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(row[1], toast());
			assertEquals(Collections.singletonList("0"), rows("select count(*) from kuehlschrank"));
			tapRow(list, 0);
			press(DialogInterface.BUTTON_NEGATIVE);
			// With eight digits (yyyyMMdd) the row is stored, carrying the entry's description and
			// amount.
			fields().get(2).setText("20991231");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(Arrays.asList("Milch|2|20991231"), rows("select beschreibung, menge, mhd from kuehlschrank"));

			tapRow(list, 0);
			press(DialogInterface.BUTTON_NEUTRAL);
			// The neutral choice opens the shopping-list dialog, and its first field is the
			// amount, which replaces the entry's own.
			fields().get(0).setText("3");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(Arrays.asList("Milch|3"), rows("select beschreibung, menge from einkaufsliste"));
		}
	}

	@Test
	public void freeVersionCopiesNothingIntoAFullFridge() {
		tables();
		for (int i = 0; i < 4; i++) {
			// Four rows reach the free version's fridge limit.
			item("Item " + i, "20991231", "1");
		}
		history("Milch", "2", "Kühlschrank hinzugefügt", 2026, 3, 4);
		for (Object[] row : SCREENS) {
			Activity history = open(row[0]);
			tapRow((ListView) history.findViewById(R.id.main_listviewhistory), 0);
			press(DialogInterface.BUTTON_NEGATIVE);
			// Instead of copying, the screen shows the free-version dialog, and its positive
			// button closes the history screen.
			assertEquals(row[2], shadowOf(dialog()).getTitle().toString());
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(history.isFinishing());
			assertEquals(Collections.singletonList("4"), rows("select count(*) from kuehlschrank"));
		}
	}

	@Test
	public void mailListsTheHistoryAndShareRecommendsTheApp() {
		tables();
		history("Milch", "2", "Kühlschrank hinzugefügt", 2026, 3, 4);
		history("Brot", "1", "Einkaufsliste hinzugefügt", 2026, 11, 9);
		for (Object[] row : SCREENS) {
			Activity history = open(row[0]);
			click(history, R.id.buttonmail);
			Intent mail = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			// The mail text lists entries newest first, in the same order as the screen.
			assertTrue(text, text.indexOf("Brot") >= 0 && text.indexOf("Brot") < text.indexOf("Milch"));
			assertTrue(text, text.contains("09.11.2026") && text.contains("04.03.2026"));
			click(history, R.id.buttonshare);
			Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		}
	}

	@Test
	public void withoutTheDatabaseHistoryAndStatisticsSaySoAndClose() {
		for (Object[] row : SCREENS) {
			// A language's history screen and statistics screen show the same no-database message.
			closesWithoutDatabase(row[0], (String) row[4]);
			closesWithoutDatabase(row[3], (String) row[4]);
		}
	}

	@Test
	public void statisticsShowTopItemsStoresAndCounts() {
		tables();
		// Milch is added twice, so it has the most rows and ranks first.
		for (String beschreibung : new String[] { "Milch", "Käse", "Milch", "Brot" }) {
			item(beschreibung, "20991231", "1");
		}
		// Eier is listed three times and Mehl twice. Markt appears three times and Hofladen twice,
		// over seven entries in all.
		String[][] shopping = { { "Eier", "Markt" }, { "Eier", "Markt" }, { "Eier", "Bäcker" }, { "Mehl", "Markt" },
				{ "Mehl", "Hofladen" }, { "Salz", "Kiosk" }, { "Zimt", "Hofladen" } };
		for (String[] entry : shopping) {
			entry(entry[0], "1", entry[1]);
		}
		for (Object[] row : SCREENS) {
			Activity statistik = open(row[3]);
			assertTrue(shown(statistik, R.id.statbeliebte1).startsWith("\nMilch\n"));
			// The text starts with a newline, so splitting "\nMilch\nA\nB" on "\n" gives four
			// parts: an empty one and three names.
			assertEquals(4, shown(statistik, R.id.statbeliebte1).split("\n").length);
			assertEquals("4", shown(statistik, R.id.statanzahl1));
			assertTrue(shown(statistik, R.id.statbeliebte2).startsWith("\nEier\nMehl\n"));
			assertEquals(4, shown(statistik, R.id.statbeliebte2).split("\n").length);
			assertTrue(shown(statistik, R.id.statstore2).startsWith("\nMarkt\nHofladen\n"));
			// The shopping count is the number of entries (seven), not the number of distinct
			// names.
			assertEquals("7", shown(statistik, R.id.statanzahl2));
		}
	}

	/** The text after the caption. */
	private String shown(Activity screen, int id) {
		String text = ((TextView) screen.findViewById(id)).getText().toString();
		// When there is no colon, indexOf gives -1, so the whole text is returned.
		return text.substring(text.indexOf(':') + 1);
	}
}
