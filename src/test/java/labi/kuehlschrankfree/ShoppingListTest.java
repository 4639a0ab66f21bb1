/*
 * Checks the shopping-list screens by running every scenario once per row of SCREENS, so the
 * German and English screens meet the same expectations with their own texts. The tests drive the
 * screens through AppTest helpers, then read the einkaufsliste, history and kuehlschrank tables
 * with SQL and compare rows joined as "a|b|c" strings. The loops reuse the same tables for both
 * rows, so tests that write clear them between passes.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class ShoppingListTest extends AppTest {

	/** menu, new entry, list, history action, copy error, free version title, no database. */
	private static final Object[][] SCREENS = {
			{ Einkaufslistemenue.class, Einkaufslisteneu.class, Einkaufsliste.class, "Einkaufsliste hinzugefügt",
					"Fehlerhafte Eingabe, nicht gespeichert", "Gratisversion", "Datenbank nicht verfügbar" },
			{ Einkaufslistemenue_eng.class, Einkaufslisteneu_eng.class, Einkaufsliste_eng.class, "added to shoppinglist",
					"invalid input, not saved", "Free Version", "database not available" } };

	@Test
	public void menuOpensNewEntryAndList() {
		for (Object[] row : SCREENS) {
			Activity menu = open(row[0]);
			click(menu, R.id.buttoneinkaufslisteneu);
			// The screen the menu starts is compared by simple class name, so the first three
			// columns of a SCREENS row must be classes.
			assertEquals(((Class<?>) row[1]).getSimpleName(), next(menu));
			click(menu, R.id.buttoneinkaufsliste);
			assertEquals(((Class<?>) row[2]).getSimpleName(), next(menu));
		}
	}

	@Test
	public void newEntryIsSavedWithItsHistoryAndTheFieldsReset() {
		tables();
		for (Object[] row : SCREENS) {
			Activity neu = open(row[1]);
			((EditText) neu.findViewById(R.id.beschreibung)).setText("Brot");
			// One minus and two plus presses must leave the quantity at 3, as the saved row shows;
			// from a start of 1 this holds only if minus stops at 1.
			click(neu, R.id.buttonminus);
			click(neu, R.id.buttonplus);
			click(neu, R.id.buttonplus);
			((EditText) neu.findViewById(R.id.geschaeft)).setText("Bäcker");
			click(neu, R.id.buttonspeichern);
			assertEquals(Arrays.asList("Brot|3|Bäcker"), rows("select beschreibung, menge, store from einkaufsliste"));
			// The history row carries the language's action text from the fourth column.
			assertEquals(Arrays.asList("Brot|3|" + row[3]), rows("select beschreibung, menge, aktion from history"));
			for (int field : new int[] { R.id.beschreibung, R.id.geschaeft }) {
				assertEquals("", ((EditText) neu.findViewById(field)).getText().toString());
			}
			assertEquals("1", ((EditText) neu.findViewById(R.id.edittextmenge)).getText().toString());
			// An emptied quantity field must come back as "1" after either button.
			for (int button : new int[] { R.id.buttonplus, R.id.buttonminus }) {
				((EditText) neu.findViewById(R.id.edittextmenge)).setText("");
				click(neu, button);
				assertEquals("1", ((EditText) neu.findViewById(R.id.edittextmenge)).getText().toString());
			}
			// Emptying both tables lets the English pass again expect exactly one row in each.
			db().execSQL("delete from einkaufsliste");
			db().execSQL("delete from history");
		}
	}

	@Test
	public void withoutTheDatabaseNewEntryAndListSaySoAndClose() {
		for (Object[] row : SCREENS) {
			// Unlike the other database tests, this one calls no tables() first. Both the
			// new-entry screen and the list are checked with the language's message from the last
			// column.
			closesWithoutDatabase(row[1], (String) row[6]);
			closesWithoutDatabase(row[2], (String) row[6]);
		}
	}

	@Test
	public void listShowsEntriesInOrderAndATapStrikesThemThrough() {
		tables();
		// Entries go in as Milch and then Brot, and the list must show them at positions 0 and 1
		// in that order.
		entry("Milch", "2", "Markt");
		entry("Brot", "1", "Bäcker");
		for (Object[] row : SCREENS) {
			ListView list = (ListView) open(row[2]).findViewById(R.id.main_listvieweinkaufsliste);
			// The first row view is kept so its paint flags can still be read after the taps.
			View first = row(list, 0);
			assertEquals("2 x Milch Markt", text(first));
			assertEquals("1 x Brot Bäcker", text(row(list, 1)));
			tapRow(list, 0);
			// One tap strikes through all four text views of the row. The second tap must clear it
			// again, which is checked on the description only.
			for (int id : new int[] { R.id.mengeE, R.id.x, R.id.beschreibungE, R.id.storeE }) {
				assertTrue((((TextView) first.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			}
			tapRow(list, 0);
			assertEquals(0, ((TextView) first.findViewById(R.id.beschreibungE)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * Joins the row's four text views with single spaces, e.g. "2", "x", "Milch" and "Markt" give
	 * "2 x Milch Markt".
	 */
	private String text(View row) {
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.mengeE, R.id.x, R.id.beschreibungE, R.id.storeE }) {
			text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}

	@Test
	public void longPressCopiesIntoTheFridgeRemovesAndEdits() {
		tables();
		for (Object[] row : SCREENS) {
			// Each pass starts from empty tables so the counts below are exact.
			db().execSQL("delete from kuehlschrank");
			db().execSQL("delete from einkaufsliste");
			db().execSQL("delete from history");
			entry("Milch", "2", "Markt");
			Activity list = open(row[2]);
			ListView view = (ListView) list.findViewById(R.id.main_listvieweinkaufsliste);

			longPress(view, 0);
			press(DialogInterface.BUTTON_POSITIVE);
			// The copy dialog's first field is prefilled with the entry's quantity, 2. The third
			// field ends up in the mhd column.
			List<EditText> fields = fields();
			assertEquals("2", fields.get(0).getText().toString());
			fields.get(2).setText("2099");
			press(DialogInterface.BUTTON_POSITIVE);
			// "2099" is rejected with the language's error toast and no fridge row.
			assertEquals(row[4], toast());
			assertEquals(Collections.singletonList("0"), rows("select count(*) from kuehlschrank"));
			longPress(view, 0);
			press(DialogInterface.BUTTON_POSITIVE);
			fields().get(2).setText("20991231");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(Arrays.asList("Milch|2|20991231"), rows("select beschreibung, menge, mhd from kuehlschrank"));

			longPress(view, 0);
			press(DialogInterface.BUTTON_NEUTRAL);
			fields = fields();
			fields.get(0).setText("6");
			fields.get(2).setText("Hofladen");
			press(DialogInterface.BUTTON_POSITIVE);
			// The neutral button edits the entry in place: the first field becomes menge and the
			// third becomes store.
			assertEquals(Arrays.asList("Milch|6|Hofladen"), rows("select beschreibung, menge, store from einkaufsliste"));
			assertEquals(1, rows("select * from history").size());

			longPress(view, 0);
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(Collections.singletonList("0"), rows("select count(*) from einkaufsliste"));
			// The removal adds a second history row to the one already there.
			assertEquals(2, rows("select * from history").size());
		}
	}

	@Test
	public void freeVersionCopiesNothingIntoAFullFridge() {
		tables();
		// Four fridge items are added first, and the copy attempt must add none.
		for (int i = 0; i < 4; i++) {
			item("Item " + i, "20991231", "1");
		}
		entry("Milch", "2", "Markt");
		for (Object[] row : SCREENS) {
			Activity list = open(row[2]);
			longPress((ListView) list.findViewById(R.id.main_listvieweinkaufsliste), 0);
			press(DialogInterface.BUTTON_POSITIVE);
			// The dialog title is the language's free-version text. Confirming it closes the list
			// screen.
			assertEquals(row[5], shadowOf(dialog()).getTitle().toString());
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(list.isFinishing());
			assertEquals(Collections.singletonList("4"), rows("select count(*) from kuehlschrank"));
		}
	}

	@Test
	public void mailListsTheEntriesWithTheirStoresAndShareRecommendsTheApp() {
		tables();
		entry("Milch", "2", "Markt");
		entry("Brot", "1", "Bäcker");
		for (Object[] row : SCREENS) {
			Activity list = open(row[2]);
			click(list, R.id.buttonmail);
			// The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
			Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			for (String part : new String[] { "Milch", "Markt", "Brot", "Bäcker" }) {
				assertTrue(text, text.contains(part));
			}
			click(list, R.id.buttonshare);
			Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		}
	}
}
