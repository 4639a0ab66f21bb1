/*
 * Collects a new fridge entry (a description, a quantity, a best-before date from a date picker
 * and an optional photo) and inserts it into the kuehlschrank table of an SQLite file on external
 * storage, with a matching row in a history table. A photo comes from the camera app, which writes
 * into a temporary file; onActivityResult reads that file back, and Save_to_SD stores a 100x100
 * JPEG and records its name in the static dateiname. The save handler then writes that name to the
 * foto column. The static globalbitmap keeps the preview so onCreate can show it again, and
 * horizontal swipes switch to Uebersicht or History.
 */
package labi.kuehlschrankfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Neu extends Activity implements OnTouchListener {

	@Override
	public void onBackPressed() {

		// Only the preview bitmap is cleared here; dateiname keeps whatever name the last capture
		// stored.
		globalbitmap = null;
		finish();

	}

	/**
	 * Opened in onCreate, and reopened by the save handler when onStop has closed it in the
	 * meantime.
	 */
	SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("PREFS_NAMEFREE",
				MODE_PRIVATE);
		int full = settings.getInt("full", -1);

		// getInt returns -1 when the preference was never written, so fullscreen applies only when
		// 1 was stored.
		if (full == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_neu);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// All three layouts send their touches to onTouch, so a swipe on any of them navigates.
		LinearLayout bildschirm1 = (LinearLayout) findViewById(R.id.linearlayoutslide);
		bildschirm1.setOnTouchListener(this);

		LinearLayout bildschirm2 = (LinearLayout) findViewById(R.id.layouthorizontal);
		bildschirm2.setOnTouchListener(this);

		LinearLayout bildschirm3 = (LinearLayout) findViewById(R.id.linearlayoutslide2);
		bildschirm3.setOnTouchListener(this);

		Button button = (Button) findViewById(R.id.buttoncam);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		Button button1 = (Button) findViewById(R.id.buttonabbruch);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				globalbitmap = null;
				finish();

			}
		});

		Button plus = (Button) findViewById(R.id.buttonplus);
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ename = (EditText) findViewById(R.id.edittextmenge);
				String eins = ename.getText().toString();
				// Text that is empty or not a number counts as 0, so plus turns it into "1"; "3"
				// becomes "4".
				int zahl = 0;
				try {
					zahl = Integer.parseInt(eins);
				} catch (NumberFormatException e) {
				}
				zahl++;
				ename.setText(zahl + "");
				
			}
		});

		Button minus = (Button) findViewById(R.id.buttonminus);
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ename = (EditText) findViewById(R.id.edittextmenge);
				String eins = ename.getText().toString();
				// Unparseable text counts as 1, and a value of 1 is left as is, so "abc" and "1"
				// both give "1" while "3" gives "2".
				int zahl = 1;
				try {
					zahl = Integer.parseInt(eins);
				} catch (NumberFormatException e) {
				}
				if (zahl != 1)
					zahl--;
				ename.setText(zahl + "");
			}
		});

		// Kept in a static field because the static Save_to_SD draws the new photo into it.
		vorschau = (ImageView) findViewById(R.id.vorschau);
		// Shows a bitmap that an earlier capture left in globalbitmap when the activity is created
		// again.
		if (globalbitmap != null) {
			vorschau.setImageBitmap(globalbitmap);
		}


		final Button btninsert = (Button) findViewById(R.id.buttonspeichern);
		try {
			db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",	SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Once the table exists this statement throws SQLException; the catch ends the
			// activity only when db is still null, i.e. when opening itself failed.
			db.execSQL("Create Table kuehlschrank(id INTEGER PRIMARY KEY,beschreibung TEXT, mhd DATE, foto TEXT, menge TEXT, created TIMESTAMP)");
			
		} catch (SQLException e) {
			if (db == null) {
				Toast.makeText(this, "Datenbank nicht verfügbar", 2000).show();
				finish();
				return;
			}
		}

		btninsert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// onStop closes the connection, so a save after returning to the screen must
				// reopen it before querying.
				if (!db.isOpen())
					db = openOrCreateDatabase("/mnt/sdcard/labi.kuehlschrankfree/kuehlschrank2.db",	SQLiteDatabase.CREATE_IF_NECESSARY, null);
				EditText ename = (EditText) findViewById(R.id.beschreibung);
				EditText emenge = (EditText) findViewById(R.id.edittextmenge);
				String edt2, edt3, edt4, edt5;
				ContentValues values = new ContentValues();

				DatePicker dp = (DatePicker) findViewById(R.id.mhd);
				int tag = dp.getDayOfMonth();
				int monat = dp.getMonth();
				monat++;
				int jahr = dp.getYear();
				// Pads day and month to two digits by testing whether dividing by 10 gives 0.
				// getMonth is zero-based, hence the increment: day 5 and month index 2 give "05"
				// and "03", so mhd is the year followed by "0305".
				if ((tag / 10) == 0) {
					edt2 = "0" + tag;
				} else {
					edt2 = tag + "";
				}

				if ((monat / 10) == 0) {
					edt3 = "0" + monat;
				} else {
					edt3 = monat + "";
				}
				Calendar ca = Calendar.getInstance();
				// Epoch milliseconds, stored as text in the created column of both inserted rows.
				long timestamp = ca.getTimeInMillis();

				edt4 = jahr + edt3 + edt2;
				// Null when no photo was saved since the last successful insert; ContentValues
				// then stores NULL in foto.
				edt5 = dateiname;

				values.put("beschreibung", ename.getText().toString() + "");
				values.put("foto", edt5);
				values.put("mhd", edt4);
				values.put("menge", emenge.getText().toString());
				values.put("created", String.valueOf(timestamp));

				// Reads the current row count as a string and parses it. With four or more rows
				// (count > 3) nothing is inserted, and the dialog's OK button finishes the
				// activity.
				Cursor mCursor = db.rawQuery("SELECT count(*) FROM kuehlschrank", null);
				mCursor.moveToFirst();
				int count= Integer.parseInt(mCursor.getString(0));    

				if (count>3){
					AlertDialog alertDialog = new AlertDialog.Builder(	Neu.this).create();
					alertDialog.setTitle("Gratisversion");
					alertDialog.setMessage("In der Testversion sind nur 4 Einträge möglich. Bitte erwerben sie die 0,99€ Vollversion im Google Play Store.");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
					alertDialog.setIcon(R.drawable.background);
					alertDialog.show();
				}
				else
				{
					// insert returns the new row id, or -1 on failure. Only on success is the
					// history row written and dateiname cleared, so the next entry does not reuse
					// this photo.
					if (db.insert("kuehlschrank", null, values) != -1) {
						Toast.makeText(Neu.this, "Gespeichert", 2000).show();
						
						values = new ContentValues();
						// The history row repeats the description, quantity and timestamp with a
						// fixed action text; it has no mhd or foto.
						values.put("beschreibung", ename.getText().toString() + "");
						values.put("menge", emenge.getText().toString());
						values.put("aktion", "Kühlschrank hinzugefügt");
						values.put("created", String.valueOf(timestamp));
						db.insert("history", null, values);

						// erfolgreich gespeichert
						dateiname = null;
						
					} else {
						Toast.makeText(Neu.this, "Speichern nicht möglich", 2000).show();
						
					}
				}


				// The form is reset on every path, including after the limit dialog and after a
				// failed insert; the quantity returns to "1".
				ename.setText("");
				vorschau.setImageBitmap(null);
				vorschau.setBackgroundResource(R.drawable.no);
				globalbitmap = null;
				emenge.setText("1");
				ename.setText("");

			}
		});

	}

	@Override
	protected void onStop() {
		// Closing here is why the save handler checks isOpen before using db.
		db.close();
		super.onStop();
	}

	/**
	 * Pairs the request sent in takePhoto with the result handled in onActivityResult.
	 */
	private static final int TAKE_PHOTO_CODE = 1;
	/**
	 * These fields are static so the static Save_to_SD can reach them; they outlive any single
	 * instance of the activity.
	 */
	public static ImageView vorschau = null;
	static String dateiname;
	static Bitmap globalbitmap;
	/**
	 * Start time of the last capture, used by deleteLastFromDCIM to accept only files modified at
	 * or after it.
	 */
	static long aufnahmezeit;

	private void takePhoto() {
		// Recorded before the camera starts, so any file the capture writes has a later or equal
		// modification time.
		aufnahmezeit = Calendar.getInstance().getTimeInMillis();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT asks the camera app to write the full image to the temp file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
		startActivityForResult(intent, TAKE_PHOTO_CODE);
	}

	private File getTempFile(Context context) {
		File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		// The name is fixed, so each capture overwrites the last temp file and onActivityResult
		// finds it at the same path.
		return new File(path, "image.tmp");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled capture returns a code other than RESULT_OK and leaves the preview and
		// dateiname unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				final File file = getTempFile(this);
				Bitmap captureBmp;
				try {
					captureBmp = Media.getBitmap(getContentResolver(),	Uri.fromFile(file));
					Calendar now = Calendar.getInstance();
					// The stored copy is named after the current epoch milliseconds, in the form
					// "<millis>.jpg".
					String dateinow = now.getTimeInMillis() + ".jpg";
					Save_to_SD(captureBmp, dateinow);
					// Runs after the copy is saved; it deletes the newest file in DCIM/Camera if
					// its time is not before aufnahmezeit.
					deleteLastFromDCIM();
					break;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private static void Save_to_SD(Bitmap bm, final String image_name) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String fotoDirectory_path = extStorageDirectory	+ "/labi.kuehlschrankfree";

		File file = new File(fotoDirectory_path, "/" + image_name);
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			// Scales to exactly 100x100 whatever the aspect ratio, then writes JPEG at quality 50.
			Bitmap bm1 = Bitmap.createScaledBitmap(bm, 100, 100, true);
			bm1.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
			outStream.flush();
			outStream.close();
			// Set only after the write and close succeeded; if the stream throws, the previous
			// name stays.
			dateiname = image_name;

			String extStorageDirectory1 = Environment.getExternalStorageDirectory().toString();
			String fotoPath = extStorageDirectory1	+ "/labi.kuehlschrankfree/" + image_name;

			// Decodes the saved file twice: one bitmap goes to the view now, the other stays in
			// globalbitmap for onCreate to restore.
			Bitmap bitmap = BitmapFactory.decodeFile(fotoPath);
			Bitmap bitmap1 = BitmapFactory.decodeFile(fotoPath);
			globalbitmap = bitmap1;
			vorschau.setImageBitmap(bitmap);
			Log.i("Hub", "OK, Image Saved to SD");
			// Logs the size of the captured bitmap, not the 100x100 copy.
			Log.i("Hub", "height = " + bm.getHeight() + ", width = "
					+ bm.getWidth());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("Hub", "FileNotFoundException: " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("Hub", "IOException: " + e.toString());
		}
	}

	private boolean deleteLastFromDCIM() {
		boolean success = false;
		try {

			// listFiles gives null for a missing folder, and an empty folder makes cache[0] throw;
			// both land in the catch and return false.
			File[] cache = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera").listFiles();
			File latestSavedImage = cache[0];
			// A linear scan keeps the file with the largest lastModified; ties keep the earlier
			// array entry.
			for (int i = 1; i < cache.length; i++)
				if (cache[i].lastModified() > latestSavedImage.lastModified())
					latestSavedImage = cache[i];
			if (latestSavedImage.lastModified() >= aufnahmezeit)
				success = latestSavedImage.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}




	/**
	 * Finger position at ACTION_DOWN, compared with the position at ACTION_UP.
	 */
	private int touchX, touchY;

	@Override
	public boolean onTouch(View v, android.view.MotionEvent event) {
		final int aktion = event.getAction();

		if (aktion == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		if (aktion == MotionEvent.ACTION_UP) {
			int touchX2 = (int) event.getX();
			int touchY2 = (int) event.getY();

			// A leftward move of more than 40 pixels (down at x=300, up at x=250, difference 50)
			// opens Uebersicht. A rightward move of 40 or more opens History. finish runs first,
			// so this screen leaves the back stack.
			if (touchX - touchX2 > 40) {
				Intent newIntent = new Intent(Neu.this, Uebersicht.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide2, R.anim.slide);

			} else if (touchX - touchX2 <= -40) {
				Intent newIntent = new Intent(Neu.this, History.class);
				finish();
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide3, R.anim.slide4);
			}
			if (touchY - touchY2 <= 40) {
			}
		}
		// Returning true consumes ACTION_DOWN; without that the views would not receive the
		// ACTION_UP the swipe check needs.
		return true;
	}

}
