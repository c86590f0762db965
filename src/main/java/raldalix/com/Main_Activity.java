package raldalix.com;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

/**
 * Home screen. Its three buttons open the camera, gallery and folder screens once the permissions
 * each one needs are granted.
 */
public class Main_Activity extends Activity {

	// Request Access Camera.
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Requested together when the camera button finds the camera permission missing.
	 */
	private static String[] PERMISSIONS_CAMERA = { Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// Request Access Storage
	private static final int REQUEST_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// Information Software
	PackageInfo pInfo = null;
	String aName = null;
	String aPk = null;

	// Folder Name
	String FolderName = "Free Scanner";
	private String sdCard;
	private String PathPhoto;

	ImageButton ibCamera;
	ImageButton ibConvert;
	ImageButton ibFolder;
	LinearLayout llMain;

	Dialog myDialog;
	Animation animRotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Allow all operations on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();

		// Show a fullscreen ad.
		StartAppAd.showAd(this);

		setContentView(R.layout.activity_main);

		// The package info is looked up by the name in the app_package string resource. When no
		// package of that name is installed, the running package's own info is used instead.
		try {
			aName = getString(R.string.app_name);
			aPk = getString(R.string.app_package);
			pInfo = getPackageManager().getPackageInfo(aPk,
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException ownPackage) {
			}
		}

		ActionBar actionBar = getActionBar();

		// Change Actionbar
		actionBar.setSubtitle("Version " + pInfo.versionName.toString());
		actionBar.setTitle(aName);

		// Call content XML.
		llMain = (LinearLayout) findViewById(R.id.llMain);

		ibCamera = (ImageButton) findViewById(R.id.btCamera);
		// The camera permission is checked first. Storage is requested on its own only after the
		// camera permission is granted. The camera screen opens only when both are granted.
		ibCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check permission for Camera.
				int hasCameraPermission = ActivityCompat.checkSelfPermission(
						Main_Activity.this, Manifest.permission.CAMERA);

				// Check permission for Storage.
				int hasWriteExternalPermission = ActivityCompat
						.checkSelfPermission(Main_Activity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Check permission.
				if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
					// If you do not have permission, request it.
					ActivityCompat.requestPermissions(Main_Activity.this,
							PERMISSIONS_CAMERA, REQUEST_CAMERA);
				} else if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
					// If you do not have permission, request it.
					ActivityCompat.requestPermissions(Main_Activity.this,
							PERMISSIONS_STORAGE, REQUEST_STORAGE);
				} else {
					if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
							&& hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED) {
						// If you have access, Proceed.
						startActivity(new Intent(Main_Activity.this,
								Camera_Activity.class));
					}
				}
			}
		});

		ibConvert = (ImageButton) findViewById(R.id.btConvert);
		// The gallery screen needs only write storage permission.
		ibConvert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check permission for Storage.
				int hasWriteExternalPermission = ActivityCompat
						.checkSelfPermission(Main_Activity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Check permission.
				if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
					// If you do not have permission, request it.
					ActivityCompat.requestPermissions(Main_Activity.this,
							PERMISSIONS_STORAGE, REQUEST_STORAGE);
				} else {
					if (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED) {
						// If you have access, Proceed.
						startActivity(new Intent(Main_Activity.this,
								Gallery_Activity.class));
					}
				}
			}
		});

		ibFolder = (ImageButton) findViewById(R.id.btFolder);
		// The folder screen needs only write storage permission.
		ibFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check permission for Storage.
				int hasWriteExternalPermission = ActivityCompat
						.checkSelfPermission(Main_Activity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Check permission.
				if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
					// If you do not have permission, request it.
					ActivityCompat.requestPermissions(Main_Activity.this,
							PERMISSIONS_STORAGE, REQUEST_STORAGE);
				} else {
					if (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED) {
						// If you have access, Proceed.
						startActivity(new Intent(Main_Activity.this,
								Folder_Activity.class));
					}
				}
			}
		});

		// Lay out the buttons according to the screen orientation.
		int currentOrientation = getResources().getConfiguration().orientation;
		// Any orientation other than portrait gets a horizontal row of buttons.
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			llMain.setOrientation(LinearLayout.VERTICAL);
		} else {
			llMain.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Create folder if it not exist
		sdCard = Environment.getExternalStorageDirectory().toString();
		// For example, a storage root of /storage/emulated/0 gives /storage/emulated/0/Free
		// Scanner.
		PathPhoto = sdCard + "/" + FolderName;
		File dir = new File(PathPhoto);
		if (!dir.exists()) {
			// mkdir creates only the last path segment, so the storage root must already exist.
			dir.mkdir();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			llMain.setOrientation(LinearLayout.VERTICAL);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			llMain.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_information:
			ShowInfo();
			break;
		case R.id.action_setting:
			ShowMenu();
			break;
		}
		// Returns true for every item, unknown ids included.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Back never finishes the activity directly. Only the Exit button in this dialog does.
	 */
	@Override
	public void onBackPressed() {
		ShowAlertExit();
	}

	private void ShowAlertExit() {
		AlertDialog.Builder dl = new AlertDialog.Builder(this);

		dl.setIcon(R.drawable.ic_information);
		dl.setTitle("Information");
		dl.setMessage(aName + " ver " + pInfo.versionName.toString());

		// Cancelling the dialog leaves the activity open.
		dl.setCancelable(true);
		dl.setPositiveButton("Rating", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store page for the package read in onCreate. That package comes from
				// the app_package resource, or is this app's own when that one is not installed.
				String str = "market://details?id="
						+ pInfo.packageName.toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
				startActivity(intent);
			}
		});

		dl.setNeutralButton("Exit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dl.show();
	}

	private void ShowInfo() {
		// ShowInfo and ShowMenu share myDialog, and each call replaces the earlier reference.
		myDialog = new Dialog(this, R.style.MyDialogTheme);
		myDialog.getWindow();
		myDialog.setTitle("");
		myDialog.setContentView(R.layout.dialog_info);
		myDialog.setCancelable(true);

		WebView wv = (WebView) myDialog.findViewById(R.id.webView);
		wv.setVerticalScrollBarEnabled(false);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		wv.setWebViewClient(new WebViewClient());
		// The help page is loaded from the app's assets folder.
		wv.loadUrl("file:///android_asset/help.html");

		myDialog.show();
	}

	private void ShowMenu() {
		myDialog = new Dialog(this, R.style.MyDialogTheme);
		myDialog.getWindow();
		myDialog.setTitle("");
		myDialog.setContentView(R.layout.dialog_menu);
		myDialog.setCancelable(true);

		ImageButton ibWeb = (ImageButton) myDialog.findViewById(R.id.ibWeb);
		ImageButton ibMail = (ImageButton) myDialog.findViewById(R.id.ibMail);
		ImageButton ibRate = (ImageButton) myDialog.findViewById(R.id.ibRate);
		ImageButton ibMore = (ImageButton) myDialog.findViewById(R.id.ibMore);

		// Facebook page
		ibWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.facebook.com/exampledevpage");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// Send Mail
		ibMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "contact@example.com" });
				email.putExtra(Intent.EXTRA_SUBJECT, "Free Scanner");
				email.putExtra(Intent.EXTRA_TEXT, "Hello!\n");
				// The chooser is shown with an empty title.
				startActivity(Intent.createChooser(email, ""));
			}
		});

		// Rate on Google Play
		ibRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = "market://details?id="
						+ pInfo.packageName.toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
				startActivity(intent);
			}
		});

		// Other applications on Google Play
		ibMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dev = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:Example+Publisher"));
				startActivity(dev);
			}
		});

		myDialog.show();
	}
}
