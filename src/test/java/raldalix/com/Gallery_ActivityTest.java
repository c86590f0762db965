/*
 * Checks the scan gallery: paging through the folder's JPEGs, tap-order selection becoming PDF
 * page order, password protection, default names, failed saves, the delete menu and each
 * context-menu item. Static helpers here make real JPEGs in the shared scan folder, drain the main
 * looper, read dialog messages, fill in the save dialog and read PDF page widths, and the other
 * screen tests use them too. Async loading runs inline, yet loaded pages still reach the grid
 * through the main looper, so tests idle it before reading the grid.
 */
package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Gallery_ActivityTest {

	/**
	 * The shared folder under external storage that every screen test writes into and reads from.
	 */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Free Scanner");
	}

	@Before
	public void loadOnTheCallingThread() {
		// Runs each async task on the calling thread, so loading needs no background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A real JPEG of the given size, made the given number of minutes ago. */
	static File jpeg(String name, int width, int height, int minutesAgo) throws Exception {
		folder().mkdirs();
		File file = new File(folder(), name);
		// A blank RGB image written by ImageIO as a real JPEG, so the app can decode it and its
		// width becomes the PDF page width that the tests check.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
		return file;
	}

	static void idle() {
		// Runs every task posted to the main looper, such as dialog button handlers and loaded
		// pages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills in the name dialog that Save opens, and presses OK. */
	static void savePdf(String name, String password) {
		// Must be called while the name dialog is the latest dialog, that is, straight after Save
		// was clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.namePDF)).setText(name);
		((EditText) dialog.findViewById(R.id.passPDF)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the save finish and its result dialog appear, which latestMessage then
		// reads.
		idle();
	}

	static float[] pageWidths(File pdf, String password) throws Exception {
		// A null password opens only an unencrypted file; an encrypted file throws
		// BadPasswordException.
		PdfReader reader = new PdfReader(pdf.getPath(), password == null ? null : password.getBytes());
		float[] widths = new float[reader.getNumberOfPages()];
		for (int i = 0; i < widths.length; i++) {
			// The reader numbers pages from 1, hence i + 1.
			widths[i] = reader.getPageSize(i + 1).getWidth();
		}
		reader.close();
		return widths;
	}

	private Gallery_Activity start() {
		return Robolectric.buildActivity(Gallery_Activity.class).setup().get();
	}

	private Image_Object item(Gallery_Activity act, int position) {
		return (Image_Object) act.imagegrid.getItemAtPosition(position);
	}

	/** Chooses the item with this id from the context menu dialog that is showing. */
	static void chooseFromContextMenu(int id) {
		// Menu item ids start at 1 while the dialog indexes its items from 0, so id 4 picks index
		// 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(id - 1);
		idle();
	}

	/** A long press on an image opens its context menu; then the item is chosen. */
	private void context(Gallery_Activity act, int id, int position) {
		idle();
		// The child index is relative to the first visible cell, so this still works after
		// scrolling.
		act.imagegrid.getChildAt(position - act.imagegrid.getFirstVisiblePosition()).performLongClick();
		chooseFromContextMenu(id);
	}

	@Test
	public void listsJpegsNewestFirstAndPagesOnReachingTheEndTwice() throws Exception {
		// scan0 is the newest and scan25 the oldest. The upper-case photo.JPG is left out of the
		// grid, as the counts below show.
		for (int i = 0; i < 26; i++) {
			jpeg("scan" + i + ".jpg", 20, 28, i);
		}
		jpeg("photo.JPG", 20, 28, 0);
		Gallery_Activity act = start();
		// The first page holds 24 of the 26 scans.
		assertEquals(24, act.imagegrid.getCount());
		assertTrue(item(act, 0).getPath().endsWith("scan0.jpg"));
		assertTrue(item(act, 23).getThumbnail() != null);
		assertEquals(View.GONE, act.pgBar.getVisibility());
		assertEquals(View.VISIBLE, act.btSave.getVisibility());
		// A delete moves the files not yet paged in up by one place.
		context(act, 4, 0);

		// After scan0 is deleted the grid holds 23 images; selecting position 22 brings its end
		// into view.
		act.imagegrid.setSelection(22);
		idle();
		AbsListView.OnScrollListener listener = shadowOf(act.imagegrid).getOnScrollListener();
		// The scroll listener is called by hand. The first idle scroll at the end adds nothing,
		// even after idling.
		listener.onScrollStateChanged(act.imagegrid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(23, act.imagegrid.getCount());
		// A second idle scroll loads the rest, scan24 and scan25, giving 23 + 2 = 25 rows with
		// scan24 right after scan23.
		listener.onScrollStateChanged(act.imagegrid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The loaded page reaches the grid's list only on the UI thread.
		assertEquals(23, act.imagegrid.getAdapter().getCount());
		idle();
		assertEquals(25, act.imagegrid.getCount());
		assertTrue(item(act, 23).getPath().endsWith("scan24.jpg"));
	}

	@Test
	public void tapOrderBecomesPageOrderOfPasswordProtectedPdf() throws Exception {
		jpeg("a.jpg", 100, 141, 3);
		jpeg("b.jpg", 120, 170, 2);
		jpeg("c.jpg", 140, 198, 1);
		Gallery_Activity act = start();
		act.imagegrid.performItemClick(null, 2, 2);
		act.imagegrid.performItemClick(null, 1, 1);
		act.imagegrid.performItemClick(null, 0, 0);
		act.imagegrid.performItemClick(null, 1, 1);
		assertEquals(1, item(act, 2).getOrder());
		assertFalse(item(act, 1).getCheck());
		assertEquals(3, item(act, 0).getOrder());

		// Save opens the name dialog, prefilled with a default name made of the prefix and six
		// digits.
		act.btSave.performClick();
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.namePDF);
		assertTrue(name.getText().toString().matches("RaldaLix_\\d{6}"));
		savePdf("scan", "secret");
		assertEquals("\nThe File have been Saved", latestMessage());
		// After the save every check is cleared, so nothing stays selected.
		assertEquals(0, ((Image_Adapter) act.imagegrid.getAdapter()).getCheckedItem().size());

		File pdf = new File(folder(), "scan.pdf");
		try {
			// Without the password the reader must refuse the file.
			pageWidths(pdf, null);
			fail("opened without its password");
		} catch (BadPasswordException expected) {
		}
		float[] widths = pageWidths(pdf, "secret");
		assertEquals(2, widths.length);
		// Pages follow the tap numbers, not grid order: a (100 wide), then c (140).
		assertEquals(100f, widths[0], 0.5f);
		assertEquals(140f, widths[1], 0.5f);
	}

	@Test
	public void saveWithoutSelectionAsksForOneAndBlankNameGetsTimestamp() throws Exception {
		jpeg("a.jpg", 100, 141, 1);
		Gallery_Activity act = start();
		// With nothing checked, Save only reports that at least one image is needed.
		act.btSave.performClick();
		assertEquals("\nPlease select at least one image", latestMessage());

		act.imagegrid.performItemClick(null, 0, 0);
		act.btSave.performClick();
		// A blank name falls back to the default name, so exactly one such PDF exists afterwards.
		savePdf("  ", "");
		assertEquals(1, folder().list((dir, n) -> n.matches("RaldaLix_\\d{6}\\.pdf")).length);

		act.imagegrid.performItemClick(null, 0, 0);
		act.btSave.performClick();
		// The slash points the name into a folder that does not exist, so the save fails and says
		// so.
		savePdf("no/such", "");
		assertEquals("\nThe File could not be Saved", latestMessage());
	}

	@Test
	public void deleteMenuRemovesCheckedFilesAfterConfirmation() throws Exception {
		File a = jpeg("a.jpg", 20, 28, 3);
		File b = jpeg("b.jpg", 20, 28, 2);
		File c = jpeg("c.jpg", 20, 28, 1);
		Gallery_Activity act = start();
		// Delete with nothing checked is refused before any confirmation is asked.
		shadowOf(act).clickMenuItem(R.id.action_delete);
		assertEquals("\nPlease select at least one image.", latestMessage());

		// Rows 0 and 2 hold c and a; after confirming, only b is left.
		act.imagegrid.performItemClick(null, 0, 0);
		act.imagegrid.performItemClick(null, 2, 2);
		shadowOf(act).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(c.exists());
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(1, act.imagegrid.getCount());
		assertEquals("Deleted 2 file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuViewsEditsSharesAndDeletes() throws Exception {
		jpeg("a.jpg", 20, 28, 3);
		File b = jpeg("b.jpg", 20, 28, 2);
		File c = jpeg("c.jpg", 20, 28, 1);
		Gallery_Activity act = start();

		// Item 1 on row 0 views c.jpg, the newest file, as an image.
		context(act, 1, 0);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertTrue(view.getData().getPath().endsWith("c.jpg"));

		// Item 2 on row 1 crops b.jpg. Making b the newest file and returning RESULT_OK reloads
		// the grid and puts b first.
		context(act, 2, 1);
		Intent crop = shadowOf(act).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("b.jpg"));
		b.setLastModified(System.currentTimeMillis());
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
		idle();
		assertTrue(item(act, 0).getPath().endsWith("b.jpg"));

		context(act, 3, 0);
		// Share is wrapped in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("b.jpg"));

		// The rows are now b, c, a, so deleting row 1 removes c.
		context(act, 4, 1);
		assertFalse(c.exists());
		assertEquals(2, act.imagegrid.getCount());

		// Item 5 deletes every file once confirmed, emptying both the folder and the grid.
		context(act, 5, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, folder().list().length);
		assertEquals(0, act.imagegrid.getCount());
	}
}
