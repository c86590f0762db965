/*
 * Drives the camera screen under Robolectric, with the NV21 shadow below converting frames, and
 * checks what the shutter, volume key, autofocus tap, toolbar buttons and settings result do. Each
 * test builds the screen through a helper that also delivers the surface callbacks, and the first
 * test checks that the preview is running after them. Saved photos are found in the shared scan
 * folder by their file-name pattern. Failures are checked through the latest toast.
 */
package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Nv21YuvImageShadow.class)
public class Camera_ActivityTest {

	/** Starts the screen and delivers its surface's creation and change, as Android does. */
	private Camera_Activity startWithSurface() {
		// setup() takes the screen through create, start and resume; the surface callbacks then
		// follow by hand at a 320x470 portrait size.
		Camera_Activity act = Robolectric.buildActivity(Camera_Activity.class).setup().get();
		act.surfaceCreated(act.surfaceHolder);
		act.surfaceChanged(act.surfaceHolder, PixelFormat.RGBA_8888, 320, 470);
		return act;
	}

	/** The camera writes a patterned frame into the queued buffer and calls back. */
	private void deliverFrame(Camera camera) {
		// Takes the buffer the screen added last and hands that same array back. Each byte gets
		// i*7 cut to eight bits, so the pattern repeats every 256 bytes: i=40 gives 280, stored as
		// 24.
		List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
		byte[] frame = buffers.get(buffers.size() - 1);
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (i * 7);
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Only the camera's own file names count (the prefix, eight digits, an underscore, six digits
	 * and .jpg), so other files in the folder are ignored.
	 */
	private File[] scans() {
		return Gallery_ActivityTest.folder().listFiles((dir, name) -> name.matches("RaldaLix_\\d{8}_\\d{6}\\.jpg"));
	}

	@Test
	public void shutterAndVolumeUpSaveTheFrameAsA4Jpeg() throws Exception {
		Camera_Activity act = startWithSurface();
		assertTrue(shadowOf(act.camera).isPreviewing());
		deliverFrame(act.camera);

		// The click alone writes the file, so no looper idle is needed before counting it.
		act.buttonTakePicture.performClick();
		assertEquals(1, scans().length);
		// The first supported preview size, 320x240, is turned upright and cut to A4: 226x320.
		assertEquals(320, act.mParameters.getPreviewSize().width);
		// 226 comes from applying the A4 side ratio to the upright 320-pixel height: 320 * 210 /
		// 297 = 226.3.
		BufferedImage jpeg = ImageIO.read(scans()[0]);
		assertEquals(226, jpeg.getWidth());
		assertEquals(320, jpeg.getHeight());

		// The size at the default quality is kept so that the file saved at 65 can be compared
		// with it.
		long atFullQuality = scans()[0].length();
		assertTrue(scans()[0].delete());
		Setting_Save.getInstance(act).setQualitySaved(65);
		// Key down alone saves nothing; the photo is taken on key up.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, scans().length);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, scans().length);
		assertTrue(scans()[0].length() < atFullQuality);

		// A file where the folder should be: the photo cannot be written, and the user is told.
		assertTrue(scans()[0].delete());
		// The folder can be deleted only because it is empty again. A plain file then takes its
		// path, so the next write fails.
		assertTrue(Gallery_ActivityTest.folder().delete());
		assertTrue(Gallery_ActivityTest.folder().createNewFile());
		act.buttonTakePicture.performClick();
		assertEquals("Cannot save photo", ShadowToast.getTextOfLatestToast());
	}

	/** Another app holds the camera, so it cannot be opened. */
	@Implements(Camera.class)
	public static class CameraInUse extends ShadowCamera {
		/**
		 * Every Camera.open() throws, with the message that a failed camera-service connection
		 * gives.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = CameraInUse.class)
	public void cameraInUseIsReportedAndTheScreenStaysUp() {
		// Opening fails inside the surface callbacks, yet the screen must come up and only show a
		// toast.
		Camera_Activity act = startWithSurface();
		assertEquals("Camera broken", ShadowToast.getTextOfLatestToast());
		// Tap, shutter and surface teardown all run with no camera and must not throw. The shutter
		// is still enabled afterwards, unlike after a tap with a working camera.
		act.layoutBackground.performClick();
		act.buttonTakePicture.performClick();
		act.surfaceDestroyed(act.surfaceHolder);
		assertTrue(act.buttonTakePicture.isEnabled());
	}

	@Test
	public void backgroundTapAutofocusesWithShutterDisabled() {
		// The tap asks the camera to focus and disables the shutter until the focus callback
		// reports back; a successful focus enables it again.
		Camera_Activity act = startWithSurface();
		act.layoutBackground.performClick();
		ShadowCamera camera = shadowOf(act.camera);
		assertTrue(camera.hasRequestedAutoFocus());
		assertFalse(act.buttonTakePicture.isEnabled());
		camera.invokeAutoFocusCallback(true, act.camera);
		assertTrue(act.buttonTakePicture.isEnabled());
	}

	@Test
	public void galleryAndToolsOpenTheirScreensAndOkRestartsWithSettings() {
		Camera_Activity act = startWithSurface();
		// Each button only starts its screen, which is read from the intent Robolectric recorded.
		act.ibgalery.performClick();
		assertEquals(Gallery_Activity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.ibtools.performClick();
		Intent tools = shadowOf(act).getNextStartedActivity();
		assertEquals(Setting_Activity.class.getName(), tools.getComponent().getClassName());
		// The settings are stored before the result arrives, so the restarted screen reads them:
		// color 1 becomes the mono effect and flash 1 becomes flash on.
		Setting_Save.getInstance(act).setColorSaved(1);
		Setting_Save.getInstance(act).setFlashSaved(1);
		// RESULT_OK from the settings screen finishes this screen and starts a new copy of it.
		shadowOf(act).receiveResult(tools, Activity.RESULT_OK, null);
		assertTrue(act.isFinishing());
		assertEquals(Camera_Activity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// A newly built screen shows the parameters that the restarted one applies.
		Camera.Parameters applied = startWithSurface().camera.getParameters();
		assertEquals(Camera.Parameters.EFFECT_MONO, applied.getColorEffect());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, applied.getFlashMode());
	}
}
