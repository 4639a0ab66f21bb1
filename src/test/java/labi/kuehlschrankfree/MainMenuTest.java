/*
 * Tests the main menu screens. The first start creates the three tables, shows the release dialog
 * only once, and schedules a daily alarm that starts the reminder service. A stored English
 * preference makes the German menu hand over to the English one. Every menu button opens the
 * screen of its own language, and the flag buttons switch between the menu variants. Firing the
 * alarm posts a notification only once some item is past its best-before date.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends AppTest {

	@Test
	public void startCreatesTablesShowsReleaseOnceAndSchedulesTheAlarm() throws Exception {
		Kuehlschrank menu = start(Kuehlschrank.class);
		assertFalse(menu.isFinishing());
		assertEquals(Arrays.asList("einkaufsliste", "history", "kuehlschrank"),
				rows("select name from sqlite_master where type='table' and name not like 'android%' order by name"));
		assertEquals("neues Release / new release", shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.reset();
		start(Kuehlschrank.class);
		// After the dialog is confirmed, a second start shows no dialog, so the confirmation is
		// remembered across starts.
		assertNull(dialog());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// With no stored time, the alarm is set for 08:00, the same default the settings screen
		// shows.
		assertEquals("08:00", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		// The alarm repeats every day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(Kuehlschrankservice.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// sprache 2 selects English: the German menu starts the English one and finishes itself.
		prefs("sprache", 2);
		menu = start(Kuehlschrank.class);
		assertTrue(menu.isFinishing());
		assertEquals("Kuehlschrank_eng", next(menu));
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		tables();
		// Each row holds a menu class and the suffix of the screens it opens: empty for German,
		// "_eng" for English.
		Object[][] menus = { { Kuehlschrank.class, "" }, { Kuehlschrank_forced.class, "" }, { Kuehlschrank_eng.class, "_eng" },
				{ Kuehlschrank_eng_forced.class, "_eng" } };
		for (Object[] row : menus) {
			Activity menu = open(row[0]);
			String eng = (String) row[1];
			assertEquals("Neu" + eng, clicked(menu, R.id.buttonneu));
			assertEquals("Uebersicht" + eng, clicked(menu, R.id.buttonuebersicht));
			assertEquals("Einkaufslistemenue" + eng, clicked(menu, R.id.buttoneinkaufsliste));
			assertEquals("Settings" + eng, clicked(menu, R.id.buttoneinstellungen));
			assertEquals("History" + eng, clicked(menu, R.id.buttonhistory));
			assertEquals("Statistik" + eng, clicked(menu, R.id.statistik));
			// view 2 makes the overview button open the list screen. The value is set back to 1
			// before the next menu.
			prefs("view", 2);
			assertEquals("Uebersichtlist" + eng, clicked(menu, R.id.buttonuebersicht));
			prefs("view", 1);
		}
	}

	/** The screen that the button opens, started as Android would. */
	private String clicked(Activity menu, int button) throws Exception {
		click(menu, button);
		// Starting the captured intent shows that it resolves to a real activity. Its simple class
		// name is returned.
		return start(shadowOf(menu).getNextStartedActivity()).getClass().getSimpleName();
	}

	@Test
	public void flagsOpenTheGermanOrTheEnglishMenuFromEveryMenu() throws Exception {
		// With English stored, the flags still open menus that stay open, so each screen tested
		// here keeps the language its flag asked for.
		prefs("sprache", 2);
		for (Class<? extends Activity> screen : Arrays.asList(Kuehlschrank_forced.class, Kuehlschrank_eng.class,
				Kuehlschrank_eng_forced.class)) {
			Activity menu = start(screen);
			click(menu, R.id.buttonger);
			assertTrue(menu.isFinishing());
			Activity german = start(shadowOf(menu).getNextStartedActivity());
			assertEquals(R.id.buttonger, german.findViewById(R.id.buttonger).getId());
			assertEquals("Neu", clicked(german, R.id.buttonneu));
			assertFalse(german.isFinishing());

			menu = start(screen);
			click(menu, R.id.buttoneng);
			Activity english = start(shadowOf(menu).getNextStartedActivity());
			assertEquals("Neu_eng", clicked(english, R.id.buttonneu));
			assertFalse(english.isFinishing());
		}
		prefs("sprache", 1);
		Activity menu = start(Kuehlschrank.class);
		click(menu, R.id.buttonger);
		// With German stored, the plain menu's flags open the _forced variants.
		assertEquals("Kuehlschrank_forced", next(menu));
		click(menu, R.id.buttoneng);
		assertEquals("Kuehlschrank_eng_forced", next(menu));
	}

	@Test
	public void dailyAlarmPostsANotificationOnlyForExpiredItems() throws Exception {
		tables();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// 86400000 ms is one day, so tomorrow's date in yyyyMMdd is not yet expired.
		item("Milch", day.format(new Date(System.currentTimeMillis() + 86400000L)), "1");
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Firing the alarm runs its pending intent, which starts the reminder service, and idling
		// lets the service finish.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// A date one day back is expired, so the next firing posts the notification.
		item("Joghurt", day.format(new Date(System.currentTimeMillis() - 86400000L)), "1");
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is posted under id 1.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertNotNull(notification);
		assertEquals("abgelaufende Produkte im Kühlschrank / out of date items in the fridge", notification.tickerText.toString());
		// Tapping the notification opens the German main menu.
		assertEquals(Kuehlschrank.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
