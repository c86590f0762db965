/*
 * Checks the PDF list screen against files made in the shared scan folder: which files are listed
 * and in what order, how sizes are shown, and what the refresh menu and each context-menu item do.
 * The helper makes files of an exact length and age, so order by modification time and the size
 * text can be pinned down exactly.
 */
package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class Folder_ActivityTest {

	/**
	 * setLength gives an exact byte count without writing data. The age is computed as a long
	 * product, so large minute counts cannot overflow an int.
	 */
	private File file(String name, long bytes, int minutesAgo) throws Exception {
		File folder = Gallery_ActivityTest.folder();
		folder.mkdirs();
		File file = new File(folder, name);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(bytes);
		}
		file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
		return file;
	}

	private Folder_Activity start() {
		return Robolectric.buildActivity(Folder_Activity.class).setup().get();
	}

	private String row(Folder_Activity act, int position, int id) {
		// Builds the row view straight from the adapter, so a row can be read whether or not the
		// list has laid it out.
		View row = act.lvFile.getAdapter().getView(position, null, act.lvFile);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A tap on a row opens its context menu, as a long press does; then the item is chosen. */
	private void context(Folder_Activity act, int id, int position) {
		// Idling first lets the list lay out its rows. getChildAt counts from the first visible
		// row, not from the top of the data.
		Gallery_ActivityTest.idle();
		View row = act.lvFile.getChildAt(position - act.lvFile.getFirstVisiblePosition());
		act.lvFile.performItemClick(row, position, position);
		Gallery_ActivityTest.chooseFromContextMenu(id);
	}

	@Test
	public void listsPdfsNewestFirstWithSizeAndRefreshes() throws Exception {
		// Only .pdf files are listed, newest first. Sizes are whole kilobytes: 1536000 / 1024 =
		// 1500, shown with a grouping comma, and 100 bytes rounds down to 0 Kb.
		file("old.pdf", 1536000, 2);
		file("new.pdf", 100, 1);
		file("scan.jpg", 100, 0);
		Folder_Activity act = start();
		assertEquals(2, act.lvFile.getCount());
		assertEquals("new.pdf", row(act, 0, R.id.tvFileName));
		assertEquals("0 Kb", row(act, 0, R.id.tvFileSize));
		assertEquals("1,500 Kb", row(act, 1, R.id.tvFileSize));

		// A file added after start appears only once refresh reloads the list.
		file("newest.pdf", 2048, 0);
		shadowOf(act).clickMenuItem(R.id.action_refresh);
		assertEquals(3, act.lvFile.getCount());
		assertEquals("newest.pdf", row(act, 0, R.id.tvFileName));
	}

	@Test
	public void contextMenuOpensSharesAndDeletes() throws Exception {
		File a = file("a.pdf", 100, 2);
		File b = file("b.pdf", 100, 1);
		Folder_Activity act = start();

		// Row 0 is b.pdf, the newer file; item 1 opens it for viewing as a PDF.
		context(act, 1, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(b.getPath(), open.getData().getPath());

		context(act, 2, 1);
		// Share comes wrapped in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.pdf"));

		// b.pdf vanishes behind the screen's back, so deleting its row fails, shows a toast and
		// leaves both rows in place.
		assertTrue(b.delete());
		context(act, 3, 0);
		assertEquals("Cannot delete file", ShadowToast.getTextOfLatestToast());
		assertEquals(2, act.lvFile.getCount());

		context(act, 3, 1);
		assertFalse(a.exists());
		assertEquals(1, act.lvFile.getCount());
	}

	@Test
	public void deleteAllRemovesEveryListedFile() throws Exception {
		file("a.pdf", 100, 2);
		file("b.pdf", 100, 1);
		Folder_Activity act = start();
		// Item 4 deletes every listed file, but only after the dialog is confirmed.
		context(act, 4, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Gallery_ActivityTest.idle();
		assertEquals("Deleted 2 file", ShadowToast.getTextOfLatestToast());
		assertEquals(0, act.lvFile.getCount());
		assertEquals(0, Gallery_ActivityTest.folder().list().length);

		// With the folder gone, refresh creates it again instead of failing.
		assertTrue(Gallery_ActivityTest.folder().delete());
		shadowOf(act).clickMenuItem(R.id.action_refresh);
		assertTrue(Gallery_ActivityTest.folder().isDirectory());
	}

	@Test
	public void unlistableFolderIsReported() throws Exception {
		// A plain file sits where the folder should be, so listing fails as soon as the screen
		// starts.
		File notAFolder = Gallery_ActivityTest.folder();
		notAFolder.getParentFile().mkdirs();
		assertTrue(notAFolder.createNewFile());
		start();
		assertEquals("Cannot read folder", ShadowToast.getTextOfLatestToast());
	}
}
