/*
 * Tests the new-item screens in German and English. Saving stores a fridge row and a history row
 * together, then resets the inputs. The screens refuse a fifth item in the free version and close
 * when the database cannot be opened. A camera photo is scaled, saved, shown and stored by file
 * name. Cancel and back close the screen without saving. Each test loops over both languages, and
 * a test clears what one pass added when the next pass needs the table empty.
 */
package labi.kuehlschrankfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode makes JPEG encoding, decoding and scaling produce real pixel sizes, which
 * the photo test measures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeuTest extends AppTest {

	/**
	 * Columns: screen, saved toast, history action text, free-version dialog title, and
	 * no-database toast.
	 */
	private static final Object[][] SCREENS = {
			{ Neu.class, "Gespeichert", "Kühlschrank hinzugefügt", "Gratisversion", "Datenbank nicht verfügbar" },
			{ Neu_eng.class, "saved", "fridge content added", "Free Version", "database not available" } };

	@Test
	public void saveStoresTheItemWithItsHistoryAndResetsTheFields() {
		tables();
		for (Object[] row : SCREENS) {
			Activity neu = open(row[0]);
			((EditText) neu.findViewById(R.id.beschreibung)).setText("Butter");
			click(neu, R.id.buttonplus);
			click(neu, R.id.buttonplus);
			// The amount starts at 1, so plus, plus, minus gives 2.
			click(neu, R.id.buttonminus);
			((DatePicker) neu.findViewById(R.id.mhd)).updateDate(2027, 0, 5);
			click(neu, R.id.buttonspeichern);
			assertEquals(row[1], toast());
			assertEquals(Arrays.asList("Butter|20270105|2"), rows("select beschreibung, mhd, menge from kuehlschrank"));
			assertEquals(Arrays.asList("Butter|2|" + row[2]), rows("select beschreibung, menge, aktion from history"));
			assertEquals("", ((EditText) neu.findViewById(R.id.beschreibung)).getText().toString());
			assertEquals("1", ((EditText) neu.findViewById(R.id.edittextmenge)).getText().toString());
			click(neu, R.id.buttonminus);
			// Minus does not take the amount below 1.
			assertEquals("1", ((EditText) neu.findViewById(R.id.edittextmenge)).getText().toString());
			for (int button : new int[] { R.id.buttonplus, R.id.buttonminus }) {
				((EditText) neu.findViewById(R.id.edittextmenge)).setText("");
				click(neu, button);
				assertEquals("1", ((EditText) neu.findViewById(R.id.edittextmenge)).getText().toString());
			}
			db().execSQL("delete from kuehlschrank");
			db().execSQL("delete from history");
		}
	}

	@Test
	public void withoutTheDatabaseTheScreenSaysSoAndCloses() {
		for (Object[] row : SCREENS) {
			closesWithoutDatabase(row[0], (String) row[4]);
		}
	}

	@Test
	public void freeVersionStoresAtMostFourItems() {
		tables();
		for (int i = 0; i < 4; i++) {
			// Four stored rows are the free version's limit.
			item("Item " + i, "20270101", "1");
		}
		for (Object[] row : SCREENS) {
			Activity neu = open(row[0]);
			((EditText) neu.findViewById(R.id.beschreibung)).setText("Fünftes");
			click(neu, R.id.buttonspeichern);
			assertEquals(row[3], shadowOf(dialog()).getTitle().toString());
			assertEquals(Collections.singletonList("4"), rows("select count(*) from kuehlschrank"));
			// Being refused writes no history row either.
			assertEquals(Collections.singletonList("0"), rows("select count(*) from history"));
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(neu.isFinishing());
		}
	}

	/** The phone's media scanner, which Android asks for the URI of the camera's file: here the file's own. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns a file URI for whatever path is passed, under EXTRA_STREAM, whatever the method
		 * name is. Every other operation is inert: onCreate reports ready, query, getType and
		 * insert return null, and delete and update return zero.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoFromTheCameraIsScaledSavedShownAndStored() throws Exception {
		tables();
		// Registering under the media store's authority sends the app's media store calls in this
		// test to MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// an older picture in the camera's folder, which the camera leaves alone
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// A picture one minute old in the camera folder; the test later checks that it still
		// exists.
		dcim.mkdirs();
		File older = new File(dcim, "older.jpg");
		older.createNewFile();
		older.setLastModified(System.currentTimeMillis() - 60000);
		for (Object[] row : SCREENS) {
			Activity neu = open(row[0]);
			click(neu, R.id.buttoncam);
			ShadowActivity.IntentForResult camera = shadowOf(neu).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			File folder = new File(Environment.getExternalStorageDirectory(), "labi.kuehlschrankfree");
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera is told to write to image.tmp in the app's own folder on external
			// storage.
			assertEquals(Uri.fromFile(new File(folder, "image.tmp")), output);

			// the camera app writes its picture and hands back RESULT_OK
			Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			FileOutputStream out = new FileOutputStream(output.getPath());
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// This delivers RESULT_OK for the original request, which triggers the screen's result
			// handling.
			shadowOf(neu).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

			assertTrue(older.exists());
			// The saved photo is named with digits and ".jpg"; exactly one such file is expected.
			String[] saved = folder.list((dir, name) -> name.matches("[0-9]+\\.jpg"));
			assertEquals(1, saved.length);
			Bitmap stored = BitmapFactory.decodeFile(new File(folder, saved[0]).getPath());
			// The 640 by 480 picture comes out as 100 by 100, both in the file and in the preview.
			assertEquals(100, stored.getWidth());
			assertEquals(100, stored.getHeight());
			Bitmap shown = ((BitmapDrawable) ((ImageView) neu.findViewById(R.id.vorschau)).getDrawable()).getBitmap();
			assertEquals(100, shown.getWidth());

			((EditText) neu.findViewById(R.id.beschreibung)).setText("Käse");
			click(neu, R.id.buttonspeichern);
			// The foto column holds only the file name, not the path.
			assertEquals(Arrays.asList("Käse|" + saved[0]), rows("select beschreibung, foto from kuehlschrank"));
			db().execSQL("delete from kuehlschrank");
			// Removing the file keeps the one-file check true on the next language's pass.
			new File(folder, saved[0]).delete();
		}
	}

	@Test
	public void cancelAndBackCloseWithoutSaving() {
		tables();
		for (Object[] row : SCREENS) {
			Activity neu = open(row[0]);
			((EditText) neu.findViewById(R.id.beschreibung)).setText("Quark");
			// Cancel closes the screen without saving, and so does back; the row count is checked
			// once after both languages.
			click(neu, R.id.buttonabbruch);
			assertTrue(neu.isFinishing());
			neu = open(row[0]);
			((EditText) neu.findViewById(R.id.beschreibung)).setText("Quark");
			neu.onBackPressed();
			assertTrue(neu.isFinishing());
		}
		assertEquals(Collections.singletonList("0"), rows("select count(*) from kuehlschrank"));
	}
}
