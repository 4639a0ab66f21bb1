/*
 * Checks swipe navigation on every screen listed in SCREENS. Each gesture is a down and an up
 * event handed straight to the touch listener of the screen's swipe area. A 200-pixel drag to the
 * left or right must start the neighbouring screen given in the row, while a 30-pixel drag must
 * start nothing. A final case checks that a swipe on Settings sets the "changed" preference.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;

public class SwipeTest extends AppTest {

	/** screen, its swipe area, the screen a swipe to the left opens, the one a swipe to the right opens. */
	private static final Object[][] SCREENS = {
			{ Neu.class, R.id.linearlayoutslide, "Uebersicht", "History" },
			{ Neu_eng.class, R.id.linearlayoutslide, "Uebersicht_eng", "History_eng" },
			{ Uebersicht.class, R.id.linearlayoutuebersicht, "Uebersichtlist", "Neu" },
			{ Uebersicht_sort.class, R.id.linearlayoutuebersicht, "Uebersichtlist", "Neu" },
			{ Uebersicht_eng.class, R.id.linearlayoutslide, "Uebersichtlist_eng", "Neu_eng" },
			{ Uebersicht_eng_sort.class, R.id.linearlayoutslide, "Uebersichtlist_eng", "Neu_eng" },
			{ Uebersichtlist.class, R.id.linearlayoutslide, "Einkaufslisteneu", "Uebersicht" },
			{ Uebersichtlist_sort.class, R.id.linearlayoutslide, "Einkaufslisteneu", "Uebersicht" },
			{ Uebersichtlist_eng.class, R.id.linearlayoutslide, "Einkaufslisteneu_eng", "Uebersicht_eng" },
			{ Uebersichtlist_eng_sort.class, R.id.linearlayoutslide, "Einkaufslisteneu_eng", "Uebersicht_eng" },
			{ Einkaufslisteneu.class, R.id.linearlayoutslide, "Einkaufsliste", "Uebersichtlist" },
			{ Einkaufslisteneu_eng.class, R.id.linearlayoutslide, "Einkaufsliste_eng", "Uebersichtlist_eng" },
			{ Einkaufsliste.class, R.id.linearlayoutslide, "Statistik", "Einkaufslisteneu" },
			{ Einkaufsliste_eng.class, R.id.linearlayoutslide, "Statistik_eng", "Einkaufslisteneu_eng" },
			{ Statistik.class, R.id.linearlayoutslide, "Settings", "Einkaufsliste" },
			{ Statistik_eng.class, R.id.linearlayoutslide, "Settings_eng", "Einkaufsliste_eng" },
			{ Settings.class, R.id.linearlayoutslide, "History", "Statistik" },
			{ Settings_eng.class, R.id.linearlayoutslide, "History_eng", "Statistik_eng" },
			{ History.class, R.id.linearlayoutslide, "Neu", "Settings" },
			{ History_eng.class, R.id.linearlayoutslide, "Neu_eng", "Settings_eng" } };

	/**
	 * The two events are 50 ms apart and move only 10 pixels vertically, so fromX and toX decide
	 * the gesture.
	 */
	private Activity swiped(Object[] row, int fromX, int toX) {
		Activity screen = open(row[0]);
		View area = screen.findViewById((Integer) row[1]);
		// Calling the listener fetched through the shadow delivers the events to it directly,
		// without going through touch dispatch.
		View.OnTouchListener listener = shadowOf(area).getOnTouchListener();
		listener.onTouch(area, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		listener.onTouch(area, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 210, 0));
		return screen;
	}

	@Test
	public void horizontalSwipeOpensTheNeighbouringScreen() {
		tables();
		for (Object[] row : SCREENS) {
			// A drag from 300 to 100 moves 200 pixels left. It must finish the screen and start
			// the one in the third column.
			Activity screen = swiped(row, 300, 100);
			assertTrue(row[0].toString(), screen.isFinishing());
			assertEquals(row[0].toString(), row[2], next(screen));
			screen = swiped(row, 100, 300);
			assertEquals(row[0].toString(), row[3], next(screen));
			// A 30-pixel move must not start any screen.
			screen = swiped(row, 100, 130);
			assertEquals(row[0].toString(), null, next(screen));
		}
		prefs("changed", 0);
		// Index 16 is Settings. After "changed" is set to 0, a left swipe there must leave it at
		// 1.
		swiped(SCREENS[16], 300, 100);
		assertEquals(1, pref("changed"));
	}
}
