/*
 * Robolectric tests for the settings screen: they open the activity, click its rows and
 * checkboxes, drive the quality picker dialog, then start a new activity to check that values read
 * back from the Setting_Save singleton survive the restart.
 */
package raldalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Setting_ActivityTest {

	/** Each test is a fresh process: the singleton forgets the last test's context. */
	@Before
	public void freshProcess() throws Exception {
		// The field is private, so reflection is needed; if it is renamed, getDeclaredField throws
		// and every test fails in setup.
		Field instance = Setting_Save.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private Setting_Activity start() {
		// Each call builds a separate activity through create, start and resume, so a second call
		// acts as a restart.
		return Robolectric.buildActivity(Setting_Activity.class).setup().get();
	}

	@Test
	public void changesAreSavedAtOnceAndShownAfterRestart() {
		Setting_Activity act = start();
		assertEquals("100", act.tvQuality.getText().toString());
		assertFalse(act.chbColor.isChecked());
		assertFalse(act.chbFlash.isChecked());

		act.llQuality.performClick();
		NumberPicker picker = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(65, picker.getMinValue());
		assertEquals(100, picker.getMaxValue());
		// The listener is called directly with steps 100→99 and 99→70; only the last new value,
		// 70, should reach the label.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 100, 99);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 99, 70);
		assertEquals("70", act.tvQuality.getText().toString());

		act.llColor.performClick();
		assertTrue(act.chbColor.isChecked());
		act.llFlash.performClick();
		// The row click turned flash on; this click turns it off, and the stored value already
		// reads 0.
		act.chbFlash.performClick();
		assertFalse(act.chbFlash.isChecked());
		assertEquals(0, Setting_Save.getInstance(act).getFlashSaved());
		act.chbFlash.performClick();

		shadowOf(act).clickMenuItem(R.id.action_close);
		assertTrue(act.isFinishing());

		Setting_Activity again = start();
		assertEquals("70", again.tvQuality.getText().toString());
		assertTrue(again.chbColor.isChecked());
		assertTrue(again.chbFlash.isChecked());
		assertEquals(70, Setting_Save.getInstance(again).getQualitySaved());
	}

	@Test
	public void unreadableStoredQualityGivesZero() {
		Setting_Activity act = start();
		// Mode 0 is private mode; a non-numeric string must make the getter return 0.
		act.getSharedPreferences("quality_saved", 0).edit().putString("key_quality", "x").commit();
		assertEquals(0, Setting_Save.getInstance(act).getQualitySaved());
	}
}
