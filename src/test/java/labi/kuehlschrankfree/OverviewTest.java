/*
 * Tests the eight overview screens: grid or list layout, German or English, sorted by date or by
 * description. Each test loops over all eight, checking row order, expired marks and photo
 * entries, the buttons that switch to the other layout or sort order, the row dialogs that copy,
 * take out and edit items, and the mail and share intents. A screen's expected values come from
 * its SCREENS row. Tests that change data clear the tables at the start of each pass.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;

public class OverviewTest extends AppTest {

	/** screen, grid, sorted by description, expired mark, list/grid button's screen, sort button's screen, edit error. */
	private static final Object[][] SCREENS = {
			{ Uebersicht.class, true, false, "ABGELAUFEN", "Uebersichtlist", "Uebersicht_sort", "Fehlerhafte Eingabe, nicht gespeichert" },
			{ Uebersicht_sort.class, true, true, "ABGELAUFEN", "Uebersichtlist_sort", "Uebersicht", "Fehlerhafte Eingabe, nicht gespeichert" },
			{ Uebersicht_eng.class, true, false, "OUT OF DATE", "Uebersichtlist_eng", "Uebersicht_eng_sort", "Incorrect input, not saved" },
			{ Uebersicht_eng_sort.class, true, true, "OUT OF DATE", "Uebersichtlist_eng_sort", "Uebersicht_eng", "Incorrect input, not saved" },
			{ Uebersichtlist.class, false, false, "!!!", "Uebersicht", "Uebersichtlist_sort", "Fehlerhafte Eingabe, nicht gespeichert" },
			{ Uebersichtlist_sort.class, false, true, "!!!", "Uebersicht_sort", "Uebersichtlist", "Fehlerhafte Eingabe, nicht gespeichert" },
			{ Uebersichtlist_eng.class, false, false, "!!!", "Uebersicht_eng", "Uebersichtlist_eng_sort", "Incorrect input, not saved" },
			{ Uebersichtlist_eng_sort.class, false, true, "!!!", "Uebersicht_eng_sort", "Uebersichtlist_eng", "Incorrect input, not saved" } };

	private String text(View row, int gridId, int listId, Object[] screen) {
		// screen[1] picks the grid view's id or the list view's id for the same field.
		return ((TextView) row.findViewById((Boolean) screen[1] ? gridId : listId)).getText().toString();
	}

	@Test
	public void listingIsOrderedShowsTheDateMarksExpiredItemsAndShowsPhotos() {
		tables();
		item("Zucker", "20500101", "1");
		item("Apfel", "20200131", "3");
		item("Milch", "20991231", "2");
		// Only Zucker gets a photo, so the other rows should show the placeholder.
		db().execSQL("update kuehlschrank set foto='1.jpg' where beschreibung='Zucker'");
		for (Object[] screen : SCREENS) {
			ListView list = (ListView) open(screen[0]).findViewById(R.id.main_listview);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < 3; i++) {
				View row = row(list, i);
				// The greedy ".*: " removes everything up to the last ": ", leaving only the value
				// after any caption.
				shown.add(text(row, R.id.beschreibung, R.id.beschreibungL, screen).replaceAll(".*: ", "") + " "
						+ text(row, R.id.mhd, R.id.datumL, screen).replaceAll(".*: ", "") + " "
						+ text(row, R.id.abgelaufen, R.id.abgelaufenL, screen));
			}
			// Sorted by description, the order is Apfel, Milch, Zucker. Otherwise rows go by
			// best-before date, earliest first, which is Apfel, Zucker, Milch. Only Apfel is
			// expired and carries the mark.
			List<String> expected = (Boolean) screen[2]
					? Arrays.asList("Apfel 31.01.2020 " + screen[3], "Milch 31.12.2099 ", "Zucker 01.01.2050 ")
					: Arrays.asList("Apfel 31.01.2020 " + screen[3], "Zucker 01.01.2050 ", "Milch 31.12.2099 ");
			assertEquals(screen[0].toString(), expected, shown);
			if ((Boolean) screen[1]) {
				// Zucker is third when sorted by description and second when sorted by date.
				int zucker = (Boolean) screen[2] ? 2 : 1;
				// In grid screens each adapter item is a map. Its "bild" value is the photo's full
				// path on external storage, or the placeholder drawable's resource id as text.
				assertEquals(Environment.getExternalStorageDirectory() + "/labi.kuehlschrankfree/1.jpg",
						((Map<?, ?>) list.getItemAtPosition(zucker)).get("bild"));
				assertEquals(String.valueOf(R.drawable.no), ((Map<?, ?>) list.getItemAtPosition(0)).get("bild"));
			}
		}
	}

	@Test
	public void listAndSortButtonsOpenTheirScreens() {
		tables();
		for (Object[] screen : SCREENS) {
			Activity overview = open(screen[0]);
			// Grid and list layouts use different button ids for the same switch.
			click(overview, (Boolean) screen[1] ? R.id.buttonlist2 : R.id.buttonlist1);
			assertTrue(overview.isFinishing());
			assertEquals(screen[4], next(overview));
			overview = open(screen[0]);
			click(overview, R.id.buttonsort);
			assertEquals(screen[5], next(overview));
		}
	}

	@Test
	public void rowActionsCopyCarryOutAndEdit() throws Exception {
		tables();
		for (Object[] screen : SCREENS) {
			db().execSQL("delete from kuehlschrank");
			db().execSQL("delete from einkaufsliste");
			db().execSQL("delete from history");
			item("Eier", "20991231", "2");
			Activity overview = open(screen[0]);
			ListView list = (ListView) overview.findViewById(R.id.main_listview);

			tapRow(list, 0);
			press(DialogInterface.BUTTON_POSITIVE);
			// Copying to the shopping list uses amount 1, not the fridge amount of 2, and writes
			// one history row.
			assertEquals(Arrays.asList("Eier|1"), rows("select beschreibung, menge from einkaufsliste"));
			assertEquals(1, rows("select * from history").size());

			tapRow(list, 0);
			press(DialogInterface.BUTTON_NEUTRAL);
			List<EditText> fields = fields();
			fields.get(0).setText("5");
			fields.get(1).setText("Bio-Eier");
			// A seven-digit date is rejected with the toast, and the row keeps all its old values.
			fields.get(2).setText("2099123");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(screen[6], toast());
			assertEquals(Arrays.asList("Eier|20991231|2"), rows("select beschreibung, mhd, menge from kuehlschrank"));

			tapRow(list, 0);
			press(DialogInterface.BUTTON_NEUTRAL);
			fields = fields();
			fields.get(0).setText("5");
			fields.get(1).setText("Bio-Eier");
			fields.get(2).setText("20991230");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(Arrays.asList("Bio-Eier|20991230|5"), rows("select beschreibung, mhd, menge from kuehlschrank"));
			// A saved edit writes a history row with the new description and amount.
			assertEquals(Arrays.asList("Bio-Eier|5"), rows("select beschreibung, menge from history order by id desc limit 1"));
			// After saving, the screen starts a new instance of itself, which lists the edited
			// row.
			Activity reloaded = start(shadowOf(overview).getNextStartedActivity());
			assertEquals(overview.getClass(), reloaded.getClass());
			assertEquals("Bio-Eier", text(row((ListView) reloaded.findViewById(R.id.main_listview), 0), R.id.beschreibung,
					R.id.beschreibungL, screen).replaceAll(".*: ", ""));

			db().execSQL("update kuehlschrank set menge='2'");
			tapRow(list, 0);
			// With amount 2, taking one out leaves 1. Taking out at 1 removes the row.
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(Arrays.asList("1"), rows("select menge from kuehlschrank"));
			tapRow(list, 0);
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(Collections.singletonList("0"), rows("select count(*) from kuehlschrank"));
			// Four history rows: one for the copy, one for the edit, and one for each take-out.
			assertEquals(4, rows("select * from history").size());
		}
	}

	@Test
	public void mailListsTheFridgeAndShareRecommendsTheApp() {
		tables();
		item("Butter", "20991231", "2");
		item("Senf", "20990101", "1");
		String today = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
		for (Object[] screen : SCREENS) {
			Activity overview = open(screen[0]);
			click(overview, R.id.buttonmail);
			Intent chooser = shadowOf(overview).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(today));
			String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			// Senf has the earlier best-before date, so the mail lists by date even on screens
			// sorted by description, where Butter would come first.
			assertTrue(text, text.contains("Senf") && text.contains("Butter") && text.indexOf("Senf") < text.indexOf("Butter"));

			click(overview, R.id.buttonshare);
			Intent share = shadowOf(overview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		}
	}
}
