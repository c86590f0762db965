/*
 * Checks the home screen: how the launcher opens it, its title and version subtitle, the folder it
 * creates, its button layout per orientation, the permissions each button asks for before opening
 * its screen, and the information, setting and back dialogs. Permissions are granted through
 * Robolectric before or between clicks. Each click's outcome is read from the last permission
 * request or from the next started activity.
 */
package raldalix.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {

	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * The launcher intent comes from the package manager, so the first test checks which screen
	 * the manifest marks as the entry point.
	 */
	private Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("raldalix.com");
	}

	private Main_Activity launch(String... granted) {
		// Permissions must be granted before the screen is built; a call with no arguments grants
		// none.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		return Robolectric.buildActivity(Main_Activity.class, launcher()).setup().get();
	}

	private String[] requested(Main_Activity home) {
		// Only the last request is returned, so each click is checked before the next one.
		return shadowOf(home).getLastRequestedPermission().requestedPermissions;
	}

	private String nextStarted(Main_Activity home) {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherOpensHomeAndCreatesFolder() throws Exception {
		assertEquals(Main_Activity.class.getName(), launcher().getComponent().getClassName());
		Main_Activity home = launch();
		// The subtitle is built from the installed package's version name, which is read the same
		// way here.
		String version = home.getPackageManager().getPackageInfo("raldalix.com", 0).versionName;
		assertEquals("Free Scanner", home.getActionBar().getTitle());
		assertEquals("Version " + version, home.getActionBar().getSubtitle());
		// Prints the home screen's labels to the test output and asserts nothing.
		System.out.println("Home screen: " + home.getActionBar().getTitle() + " / "
				+ home.getActionBar().getSubtitle() + ", buttons: "
				+ home.ibCamera.getContentDescription() + ", "
				+ home.ibConvert.getContentDescription() + ", "
				+ home.ibFolder.getContentDescription());
		// Launching alone creates the scan folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Free Scanner").isDirectory());
	}

	@Test
	public void buttonsAreLaidOutByOrientation() {
		ActivityController<Main_Activity> controller = Robolectric
				.buildActivity(Main_Activity.class, launcher()).setup();
		assertEquals(LinearLayout.VERTICAL, controller.get().llMain.getOrientation());
		// Switching to landscape and applying the configuration change lays the buttons side by
		// side; get() returns the screen as it is after the change.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, controller.get().llMain.getOrientation());
	}

	@Test
	public void cameraButtonAsksCameraThenStorageThenOpensCamera() {
		Main_Activity home = launch();
		home.ibCamera.performClick();
		// With nothing granted, camera and both storage permissions are asked for in one request.
		assertArrayEquals(new String[] { CAMERA, READ, WRITE }, requested(home));

		shadowOf(home.getApplication()).grantPermissions(CAMERA);
		home.ibCamera.performClick();
		// Once camera is granted, only the storage pair is asked for.
		assertArrayEquals(new String[] { READ, WRITE }, requested(home));

		shadowOf(home.getApplication()).grantPermissions(READ, WRITE);
		home.ibCamera.performClick();
		// Only with all three granted does the camera screen start.
		assertEquals(Camera_Activity.class.getName(), nextStarted(home));
	}

	@Test
	public void convertButtonAsksStorageThenOpensGallery() {
		Main_Activity home = launch();
		home.ibConvert.performClick();
		// Convert needs storage only, asked for as read and then write.
		assertArrayEquals(new String[] { READ, WRITE }, requested(home));

		shadowOf(home.getApplication()).grantPermissions(READ, WRITE);
		home.ibConvert.performClick();
		assertEquals(Gallery_Activity.class.getName(), nextStarted(home));
	}

	@Test
	public void folderButtonAsksStorageThenOpensFolder() {
		Main_Activity home = launch();
		home.ibFolder.performClick();
		assertArrayEquals(new String[] { READ, WRITE }, requested(home));

		shadowOf(home.getApplication()).grantPermissions(READ, WRITE);
		home.ibFolder.performClick();
		assertEquals(Folder_Activity.class.getName(), nextStarted(home));
	}

	@Test
	public void informationMenuShowsHelpPage() {
		Main_Activity home = launch();
		shadowOf(home).clickMenuItem(R.id.action_information);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.webView);
		// The help page is a bundled asset loaded into the dialog's WebView.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingMenuButtonsFireTheirIntents() {
		Main_Activity home = launch();
		shadowOf(home).clickMenuItem(R.id.action_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Each button in the setting dialog starts one intent, and the intents are read in turn
		// from the recorded queue.
		dialog.findViewById(R.id.ibWeb).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http"));

		dialog.findViewById(R.id.ibMail).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// Mail goes through a chooser; the send intent inside it carries the app's name as the
		// subject.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Free Scanner", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		dialog.findViewById(R.id.ibRate).performClick();
		// Rate opens the store page for this package id.
		assertEquals("market://details?id=raldalix.com",
				shadowOf(home).getNextStartedActivity().getDataString());

		dialog.findViewById(R.id.ibMore).performClick();
		// More searches the store by publisher.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString()
				.startsWith("market://search?q=pub:"));
	}

	@Test
	public void backShowsInformationWithRatingAndExit() {
		Main_Activity home = launch();
		// Back does not leave at once: it shows an information dialog and the screen keeps
		// running.
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Information", shadowOf(dialog).getTitle().toString());
		assertEquals("Free Scanner ver 1.0", shadowOf(dialog).getMessage().toString());
		assertFalse(home.isFinishing());

		// The positive button opens the rating page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button handlers run through the main looper, so the looper is idled before their
		// effect is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=raldalix.com",
				shadowOf(home).getNextStartedActivity().getDataString());

		home.onBackPressed();
		// The neutral button is the one that exits.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
