/*
 * Runs on each alarm broadcast. It reads every row of the kuehlschrank table, compares each row's
 * mhd with today as whole days in "yyyyMMdd" form, and posts a single notification when at least
 * one item is past its date. The expired flag only ever goes from 0 to 1, so one old item is
 * enough.
 */
package labi.kuehlschrankfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Kuehlschrankservice extends BroadcastReceiver {

	/**
	 * Opened and closed within each onReceive call.
	 */
	SQLiteDatabase db;
	NotificationManager notificationmanager;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		int expired = 0;

		db = SQLiteDatabase.openOrCreateDatabase(
				"/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db", null);
		Cursor cursor = db.rawQuery("SELECT * FROM kuehlschrank order by mhd",
				null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			final SimpleDateFormat sdfDateTime = new SimpleDateFormat(
					"yyyyMMdd", Locale.US);

			// Formatting now and parsing it back drops the time of day, so today is midnight of
			// the current day.
			final String newtime = sdfDateTime.format(new Date(System
					.currentTimeMillis()));

			Date mhd = null;
			Date today = null;

			try {
				today = sdfDateTime.parse(newtime);
			} catch (final ParseException e) {
				e.printStackTrace();
			}

			try {
				// Index 2 is mhd, following the column order id, beschreibung, mhd of the created
				// table.
				mhd = sdfDateTime.parse(cursor.getString(2));
			} catch (final ParseException e) {
				e.printStackTrace();
			}

			// before is strict, so an item dated yesterday sets expired, while one dated today
			// does not.
			if (mhd.before(today)) { // aktuell grösser als date
				expired = 1;
			}

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		if (expired == 1) {

			notificationmanager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final CharSequence from = "Kühlschrank Tool / Fridge Management";
			final CharSequence message = "abgelaufende Produkte im Kühlschrank / out of date items in the fridge";
			final Intent notificationIntent = new Intent(context,
					Kuehlschrank.class);

			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, notificationIntent, 0);

			final Notification notif = new Notification(R.drawable.background,
					"abgelaufende Produkte im Kühlschrank / out of date items in the fridge",
					System.currentTimeMillis());
			notif.defaults = Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_LIGHTS;
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			notif.setLatestEventInfo(context, from, message, contentIntent);
			// The fixed id 1 makes each run replace the previous notification. FLAG_AUTO_CANCEL
			// removes it when it is tapped, and tapping opens Kuehlschrank.
			notificationmanager.notify(1, notif);
		}
	}
}
