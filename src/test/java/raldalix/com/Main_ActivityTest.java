package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {

	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("raldalix.com");
		return Robolectric.buildActivity(Activity.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensHomeAndCreatesFolder() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("raldalix.com");
		assertEquals(Main_Activity.class.getName(), launcher.getComponent().getClassName());
		Main_Activity home = Robolectric.buildActivity(Main_Activity.class, launcher).setup().get();
		String version = home.getPackageManager().getPackageInfo("raldalix.com", 0).versionName;
		assertEquals("Free Scanner", home.getActionBar().getTitle());
		assertEquals("Version " + version, home.getActionBar().getSubtitle());
		System.out.println("Home screen: " + home.getActionBar().getTitle() + " / "
				+ home.getActionBar().getSubtitle() + ", buttons: "
				+ home.ibCamera.getContentDescription() + ", "
				+ home.ibConvert.getContentDescription() + ", "
				+ home.ibFolder.getContentDescription());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Free Scanner").isDirectory());
	}
}
