/*
 * Shows and edits three scanner settings held by Setting_Save: an image quality number and two
 * on/off options for color and flash. onCreate reads the stored values into a text view and two
 * check boxes. One click handler serves every row, label and box, and it writes each change back
 * at once, so nothing needs saving when the screen closes. Quality is chosen in a number picker
 * dialog that saves each new value as it changes.
 */
package raldalix.com;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Setting_Activity extends Activity implements View.OnClickListener {

	TextView tvQuality;
	LinearLayout llQuality;
	LinearLayout llColor;
	LinearLayout llFlash;
	CheckBox chbColor;
	CheckBox chbFlash;
	SimpleCursorAdapter adapter;
	Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Allow all operations on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Set before anything else so the caller receives RESULT_OK however the screen is left,
		// including by the Back key.
		setResult(RESULT_OK);

		// Customize ActionBar.
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle("Options for Scanner");
		actionBar.setTitle("Setting");

		llQuality = (LinearLayout) findViewById(R.id.llQuality);
		llQuality.setOnClickListener(this);

		llColor = (LinearLayout) findViewById(R.id.llColor);
		llColor.setOnClickListener(this);

		llFlash = (LinearLayout) findViewById(R.id.llFlash);
		llFlash.setOnClickListener(this);

		tvQuality = (TextView) findViewById(R.id.tvQuality);
		tvQuality.setOnClickListener(this);

		chbColor = (CheckBox) findViewById(R.id.chbColor);
		chbColor.setOnClickListener(this);

		chbFlash = (CheckBox) findViewById(R.id.chbFlash);
		chbFlash.setOnClickListener(this);

		// Check Value was saved.
		int qualitySaved = Setting_Save.getInstance(this).getQualitySaved();
		int colorSaved = Setting_Save.getInstance(this).getColorSaved();
		int flashSaved = Setting_Save.getInstance(this).getFlashSaved();

		// display
		tvQuality.setText(Integer.toString(qualitySaved));
		// Stored options are 1 for on and 0 for off; any other value shows unchecked.
		if (colorSaved == 1) {
			chbColor.setChecked(true);
		} else {
			chbColor.setChecked(false);
		}

		if (flashSaved == 1) {
			chbFlash.setChecked(true);
		} else {
			chbFlash.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == llQuality || v == tvQuality) {
			ShowQuality();
		}

		// A row click toggles its check box in code and saves the new state as 1 or 0.
		if (v == llColor) {
			if (chbColor.isChecked()) {
				chbColor.setChecked(false);
				Setting_Save.getInstance(this).setColorSaved(0);
			} else {
				chbColor.setChecked(true);
				Setting_Save.getInstance(this).setColorSaved(1);
			}
		}

		if (v == llFlash) {
			if (chbFlash.isChecked()) {
				chbFlash.setChecked(false);
				Setting_Save.getInstance(this).setFlashSaved(0);
			} else {
				chbFlash.setChecked(true);
				Setting_Save.getInstance(this).setFlashSaved(1);
			}
		}

		// A click on the box itself arrives after the box has already toggled, so only its current
		// state is saved.
		if (v == chbColor) {
			if (chbColor.isChecked()) {
				Setting_Save.getInstance(this).setColorSaved(1);
			} else {
				Setting_Save.getInstance(this).setColorSaved(0);
			}
		}

		if (v == chbFlash) {
			if (chbFlash.isChecked()) {
				Setting_Save.getInstance(this).setFlashSaved(1);
			} else {
				Setting_Save.getInstance(this).setFlashSaved(0);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settingmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_close) {
			finish();
		}
		return true;
	}

	private void ShowQuality() {
		AlertDialog.Builder dl = new AlertDialog.Builder(this);
		dl.setTitle("Image quality");
		dl.setIcon(R.drawable.ic_launcher);
		dl.setCancelable(true);

		// Limits choices to 65 through 100, wrapping at either end, and starts from the stored
		// quality.
		NumberPicker np = new NumberPicker(this);
		np.setMaxValue(100);
		np.setMinValue(65);
		np.setWrapSelectorWheel(true);
		np.setValue(Setting_Save.getInstance(this).getQualitySaved());
		dl.setView(np);

		// Each value change updates the label and is saved at once, so the last value shown is the
		// one kept even though the dialog has no confirm step.
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvQuality.setText(Integer.toString(newVal));
				Setting_Save.getInstance(Setting_Activity.this).setQualitySaved(
						newVal);
			}
		});

		// This setCancelable(false) overrides the earlier true, so the dialog closes only through
		// the Close button.
		dl.setCancelable(false).setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		dl.show();
	}

}
