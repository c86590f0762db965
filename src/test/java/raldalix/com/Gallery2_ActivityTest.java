/*
 * Checks the screen that lists the device's images from the media store rather than from the scan
 * folder. A small content provider backed by an in-memory SQLite table answers the media queries.
 * The table is filled with three real JPEGs whose widths tell the PDF pages apart. The tests cover
 * select all, unselect all and saving the selection as one PDF.
 */
package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Gallery2_ActivityTest {

	private Gallery2_Activity act;

	/** The device's media store: image rows in a table, queried as asked. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * create(null) gives an in-memory database, so each provider instance starts empty.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Projection, selection and sort order pass straight to SQLite, so the screen's own
			// query decides which rows come back and in what order.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI, the same form the media store returns.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** The device holds three images, added oldest first; the screen lists them newest first. */
	@Before
	public void deviceImages() throws Exception {
		// Async tasks run on the calling thread, so the images are listed as soon as setup()
		// returns, which the first assertion relies on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registered under the media store's authority, the provider receives the app's queries on
		// the external images URI.
		Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
		// Rows go in at 100, 120 and 140 pixels wide, so the page widths show the order the images
		// were saved in.
		for (int width : new int[] { 100, 120, 140 }) {
			File image = Gallery_ActivityTest.jpeg("device" + width + ".jpg", width, 200, 0);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, image.getPath());
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		act = Robolectric.buildActivity(Gallery2_Activity.class).setup().get();
	}

	@Test
	public void selectAllThenSaveWritesEveryImageInListedOrder() throws Exception {
		assertEquals(3, act.imagegrid.getCount());
		assertEquals(View.VISIBLE, act.btSelect.getVisibility());
		act.btSelect.performClick();
		assertEquals("Unselect All", act.btSelect.getText().toString());
		act.btSave.performClick();
		// An empty password leaves the PDF unencrypted, so it is read below with no password.
		Gallery_ActivityTest.savePdf("device", "");
		assertEquals("Save Successful", Gallery_ActivityTest.latestMessage());

		float[] widths = Gallery_ActivityTest.pageWidths(
				new File(Gallery_ActivityTest.folder(), "device.pdf"), null);
		assertEquals(3, widths.length);
		// Newest first means the 140-pixel image, added last, becomes page one.
		assertEquals(140f, widths[0], 0.5f);
		assertEquals(120f, widths[1], 0.5f);
		assertEquals(100f, widths[2], 0.5f);
	}

	@Test
	public void unselectAllClearsChecksAndSaveThenAsksForOne() {
		act.btSelect.performClick();
		// The second press undoes the first, leaving every image unchecked and the label back at
		// Select All.
		act.btSelect.performClick();
		assertEquals("Select All", act.btSelect.getText().toString());
		for (Image_Object image : act.arrImage) {
			assertFalse(image.getCheck());
		}
		act.btSave.performClick();
		assertEquals("Please select at least one image", Gallery_ActivityTest.latestMessage());
	}
}
