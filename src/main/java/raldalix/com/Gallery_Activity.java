/*
 * Shows the .jpg files of one folder on external storage in a grid, newest first. A background
 * task loads them in pages of 24, and each page is appended on the UI thread. Taps toggle a
 * numbered selection, and the Save button passes the selected paths to SaveListImageToPDF. The
 * action bar and context menu view, crop, share or delete files. arrImage is the one list the
 * grid's adapter reads, and startload/stopload/totalload track how far the sorted listing has been
 * paged, so every deletion either shifts stopload or calls resetGalery, which clears the list and
 * reloads from the first page.
 */
package raldalix.com;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Gallery_Activity extends Activity {
	Context context = this;
	GridView imagegrid;
	private Image_Adapter imageAdapter;
	/**
	 * Only ever set to false, after a save or a reset; after a save it is copied into each item's
	 * check flag.
	 */
	private Boolean selectAll;
	/**
	 * Folder name under the external storage root; the subtitle, the loader and the save
	 * destination all build their paths from it.
	 */
	String FolderName = "Free Scanner";
	Button btSave;
	ProgressBar pgBar;
	TextView tvBar, tvAlert;

	/**
	 * Request code for the crop activity, matched again in onActivityResult.
	 */
	int PIC_CROP = 1;

	/**
	 * Every item loaded so far, in newest-first order; each adapter is built over this list, so
	 * changes show after notifyDataSetChanged.
	 */
	ArrayList<Image_Object> arrImage = new ArrayList<Image_Object>();
	/**
	 * Refilled from the adapter's getCheckedItem on each save or multi-delete.
	 */
	ArrayList<Image_Object> arrImageExport = new ArrayList<Image_Object>();
	ArrayList<String> arrExport = new ArrayList<String>();

	/**
	 * Paging window over the sorted file listing: startload up to stopload is the last page read,
	 * totalload the file count and limitload the page size. With 50 files, pages cover 0-24, 24-48
	 * and 48-50, and a fourth request finds startload 50 not below 50 and loads nothing.
	 */
	int startload = 0, stopload = 0, totalload = 0, limitload = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// set title & subtitle on action bar
		ActionBar actionBar = this.getActionBar();
		actionBar.setSubtitle("/SDcard/" + FolderName + "/");
		actionBar.setTitle("Images Scanner");

		// get resource from layout
		// gridview
		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		// button save
		btSave = (Button) findViewById(R.id.btSave);
		// progress bar
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBar = (TextView) findViewById(R.id.tvBar);
		tvAlert = (TextView) findViewById(R.id.tvAlert);

		// click button save to save PDF files
		btSave.setOnClickListener(new View.OnClickListener() {
			// This name is only the value at listener creation. Each click rebuilds it, and the
			// HHmmss stamp turns 14:05:09 into RaldaLix_140509.
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			String name = "RaldaLix_" + sdf.format(new Date());
			String pass = "";

			@Override
			public void onClick(View v) {
				Image_Adapter adapter = (Image_Adapter) imagegrid
						.getAdapter();
				// With nothing selected this stops with a message; otherwise the selected paths
				// are copied into arrExport in the order the adapter returns them.
				arrImageExport = adapter.getCheckedItem();
				if (arrImageExport.size() <= 0) {
					MessageBox("\nPlease select at least one image", "Message");
				} else {
					arrExport.clear();
					for (int i = 0; i < arrImageExport.size(); i++) {
						arrExport.add(arrImageExport.get(i).getPath());
					}

					LayoutInflater inflater = LayoutInflater.from(context);
					View layoutView = inflater.inflate(
							R.layout.dialog_name, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("Create PDF");
					builder.setIcon(R.drawable.ic_launcher);
					builder.setView(layoutView);

					final EditText etName = (EditText) layoutView
							.findViewById(R.id.namePDF);
					name = "RaldaLix_" + sdf.format(new Date());
					etName.setText(name);
					final EditText etPass = (EditText) layoutView
							.findViewById(R.id.passPDF);
					etName.requestFocus(etName.length());
					builder.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// A blank entry falls back to a fresh timestamped
											// name, which is also written back into the field.
											name = etName.getText().toString()
													.trim();
											if (name.trim().equals("")) {
												name = "RaldaLix_"
														+ sdf.format(new Date());
												etName.setText(name);
											}
											pass = etPass.getText().toString()
													.trim();

											String DestinationFolder = Environment
													.getExternalStorageDirectory()
													.toString()
													+ "/"
													+ FolderName;
											// Any exception from the export shows the failure and
											// returns, leaving the current selection as it was.
											try {
												new SaveListImageToPDF(
														arrExport,
														DestinationFolder, name,
														pass);
											} catch (Exception e) {
												MessageBox("\nThe File could not be Saved", "Message");
												return;
											}

											// After a successful export every item is unchecked
											// and its order reset to 0, so no item keeps its
											// selection number.
											selectAll = false;

											for (int i = 0; i < arrImage.size(); i++) {
												Image_Object rowItems = arrImage.get(i);
												rowItems.setCheck(selectAll);
												rowItems.setOrder(0);
											}
											imageAdapter.notifyDataSetChanged();
											imagegrid.setAdapter(imageAdapter);

											MessageBox(
													"\nThe File have been Saved",
													"Created successfully...");
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertDialogAndroid = builder.create();
					alertDialogAndroid.show();
				}
			}
		});

		new AsyncLoadData().execute();

	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; getActiveNetworkInfo is queried again for each test.
	 */
	public static boolean checkInternetConnection(Context con) {
		ConnectivityManager cn = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cn.getActiveNetworkInfo() == null
				|| !cn.getActiveNetworkInfo().isAvailable()
				|| !cn.getActiveNetworkInfo().isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Decodes a downscaled bitmap whose longer side is near newSize. The first pass reads only the
	 * bounds, and a -1 width or height gives null. The sample size is the integer ratio of the
	 * longer side to newSize: a 2000x1500 image with newSize 240 gives 8, about 250 px wide. An
	 * image under 240 px gives 0, which the decoder treats as 1.
	 */
	private Bitmap getPreview(String sfile, int newSize) {
		File image = new File(sfile);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), bounds);
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
			return null;
		} else {
			int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
					: bounds.outWidth;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = originalSize / newSize;
			return BitmapFactory.decodeFile(image.getPath(), opts);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.galerymenu, menu);
		return true;
	}

	// action item on action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the delete action is handled; every item is still reported as consumed.
		if (item.getItemId() == R.id.action_delete) {
			DeleteFiles();
		}
		return true;
	}

	/**
	 * Asks for confirmation before deleting the checked files; with no checked file it only shows
	 * a message.
	 */
	private void DeleteFiles() {
		Image_Adapter adapter = (Image_Adapter) imagegrid.getAdapter();
		arrImageExport = adapter.getCheckedItem();

		if (arrImageExport.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Notice");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Do you want to delete files?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									int del_int = 0;
									// Walks from the end so removing an item does not shift the
									// indexes still to be visited; a file that fails to delete, or
									// throws, stays in the list and checked.
									for (int i = arrImage.size() - 1; i >= 0; i--) {
										if (arrImage.get(i).getCheck()) {
											try {
												File fiDel = new File(arrImage
														.get(i).getPath());
												if (fiDel.delete()) {
													arrImage.remove(arrImage
															.get(i));
													del_int++;
												}
											} catch (Exception e) {
											}

										}
									}
									// Files not yet paged in move up by as many places.
									stopload -= del_int;
									Toast.makeText(getApplicationContext(),
											"Deleted " + del_int + " file",
											Toast.LENGTH_SHORT).show();
									imageAdapter.notifyDataSetChanged();
									// Once the list is empty the gallery reloads from the first
									// page, picking up any files still in the folder.
									if (arrImage.size() == 0) {
										resetGalery();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			MessageBox("\nPlease select at least one image.", "Message");
		}
	}

	// context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only for the grid; the ids 1 to 5 added here are the ones
		// onContextItemSelected branches on.
		if (v.getId() == R.id.PhoneImageGrid) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			menu.setHeaderTitle("Image Actions");
			menu.setHeaderIcon(R.drawable.ic_headermore);

			menu.add(0, 1, 0, "View photo").setIcon(R.drawable.ic_viewimage);
			menu.add(0, 2, 0, "Edit photo").setIcon(R.drawable.ic_editimage);
			menu.add(0, 3, 0, "Share photo").setIcon(R.drawable.ic_sharefile);
			menu.add(0, 4, 0, "Delete photo").setIcon(R.drawable.ic_deleteone);
			menu.add(0, 5, 0, "Delete all photos").setIcon(
					R.drawable.ic_deleteall);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemId = item.getItemId();
		// The long-pressed item comes from the menu info position; the view, crop and share
		// actions all use a file URI built from its path.
		Image_Object rowItems = (Image_Object) imagegrid
				.getItemAtPosition(info.position);

		File fi = new File(rowItems.getPath());
		Uri uri = Uri.fromFile(fi);
		if (menuItemId == 1) { // view
			try {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setDataAndType(
						Uri.fromFile(new File(rowItems.getPath())),
						"image/*");
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"No Supported Application found to open this file",
						Toast.LENGTH_LONG).show();
			}
		} else if (menuItemId == 2) { // edit
			try {
				// Remembered before launching the crop so it refers to the file being edited.
				imageEdit = fi;
				performCrop(uri);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"No Supported Application found to edit this file",
						Toast.LENGTH_LONG).show();
			}
		} else if (menuItemId == 3) { // share
			try {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, "Share File"));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"No Supported Application found to share this file",
						Toast.LENGTH_LONG).show();
			}
		} else if (menuItemId == 4) { // delete
			try {
				if (fi.delete()) {
					// Removed by position only after the file is gone; stopload drops by one
					// because the next page's offset into the re-read listing moves up by one.
					arrImage.remove(info.position);
					stopload--;
					imageAdapter.notifyDataSetChanged();
					if (arrImage.size() == 0) {
						resetGalery();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Cannot delete file", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

			}
		} else if (menuItemId == 5) { // delete all
			DeleteAllFile();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void MessageBox(String message, String title) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage(message);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});
		dialog.show();
	}

	File imageEdit;

	/**
	 * Launches the CROP intent with a 1 to 1.414 aspect and the same URI as output, so the cropped
	 * result is written back to the source file; when no activity handles it, a toast is shown
	 * instead.
	 */
	private void performCrop(Uri picUri) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1.414);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("return-data", true);
			cropIntent.putExtra("output", picUri);
			startActivityForResult(cropIntent, PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			Toast toast = Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result for the crop request triggers a full reload, so the edited file's
		// thumbnail and position are read again.
		if (requestCode == PIC_CROP) {
			if (data != null) {
				resetGalery();
			}
		}
	}

	/**
	 * Clears every loaded item and resets the paging window to a page size of 24, then loads from
	 * the first page; that task's onPostExecute sees startload 0 and installs the scroll listener
	 * again.
	 */
	private void resetGalery() {
		arrImage.clear();
		imageAdapter.notifyDataSetChanged();

		selectAll = false;

		startload = 0;
		stopload = 0;
		totalload = 0;
		limitload = 24;

		new AsyncLoadData().execute();
	}

	/**
	 * Deletes every loaded file after confirmation, walking from the end as DeleteFiles does, then
	 * reloads so files not yet paged in are shown.
	 */
	private void DeleteAllFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Do you want to delete all file?")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								int del_int = 0;
								for (int i = arrImage.size() - 1; i >= 0; i--) {
									try {
										File fiDel = new File(arrImage.get(i)
												.getPath());
										if (fiDel.delete()) {
											arrImage.remove(arrImage.get(i));
											del_int++;
										}
									} catch (Exception e) {
									}
								}
								Toast.makeText(getApplicationContext(),
										"Deleted " + del_int + " file",
										Toast.LENGTH_SHORT).show();
								imageAdapter.notifyDataSetChanged();

								resetGalery();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// load data
	private class AsyncLoadData extends AsyncTask<Void, Integer, Void> {
		// The page is gathered here and joins arrImage, which the grid reads, on the UI thread.
		ArrayList<Image_Object> page = new ArrayList<Image_Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pgBar.setVisibility(View.VISIBLE);
			tvBar.setVisibility(View.VISIBLE);
			tvAlert.setVisibility(View.VISIBLE);
			btSave.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Starts at -1 so the first item reports 0%; with a 24-item page the last reports
				// 23/24 of 100, truncated to 95.
				int count = -1;
				String DestinationFolder = Environment
						.getExternalStorageDirectory().toString()
						+ "/"
						+ FolderName;
				File Fi = new File(DestinationFolder);
				// A missing folder is created and nothing is loaded; otherwise the files whose
				// names end in .jpg, matched case-sensitively, are listed and sorted.
				if (!Fi.exists()) {
					Fi.mkdir();
				} else {
					File[] listFile = Fi.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.endsWith(".jpg");
						}
					});
					// newest files first
					Arrays.sort(listFile, new Comparator<File>() {
						@Override
						public int compare(File first, File second) {
							return Long.compare(second.lastModified(), first.lastModified());
						}
					});

					// The listing is re-read for every page, and the next page starts where the
					// last one stopped.
					totalload = listFile.length;
					startload = stopload;

					stopload = stopload + limitload;
					if (startload < totalload) {
						// The window is clamped to the file count; a start at or past the end
						// returns with an empty page.
						if (stopload >= totalload) {
							stopload = totalload;
						}
					} else {
						return null;
					}

					for (int i = startload; i < stopload; i++) {
						Image_Object rowItems = new Image_Object();
						// The id is the index in the sorted listing, not in arrImage.
						rowItems.setId(i);
						rowItems.setName(listFile[i].getName());
						rowItems.setPath(listFile[i].getPath());
						rowItems.setSize((int) listFile[i].length());
						rowItems.setCheck(false);
						rowItems.setOrder(0);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// Thumbnails are decoded here, off the UI thread, at about 240 px on the
						// longer side.
						rowItems.setThumbnail(getPreview(listFile[i].getPath(), 240));
						page.add(rowItems);
						count++;
						publishProgress((int) (count / (float) (stopload - startload) * 100));
					}
				}
			} catch (Exception e) {
			}
			// Any exception ends the page early; items already gathered are still appended in
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This is the only place a loaded page reaches arrImage, and it runs on the UI thread.
			arrImage.addAll(page);
			pgBar.setVisibility(View.GONE);
			tvBar.setVisibility(View.GONE);
			tvAlert.setVisibility(View.GONE);
			// The save button stays hidden when nothing has been loaded.
			if (arrImage.size() > 0) {
				btSave.setVisibility(View.VISIBLE);
			}

			// A new adapter wraps the same arrImage for each page.
			imageAdapter = new Image_Adapter(Gallery_Activity.this, arrImage);

			// load the next page when the end of the grid is reached again
			GridScroll_Listener.AutoLoadCallBack autoLoadCallBack = new GridScroll_Listener.AutoLoadCallBack() {
				@Override
				public void execute(String state) {
					// A new page is requested only when the scroll listener reports state "2" and
					// the window has not reached the file count.
					boolean load = state == "2"
							& stopload < totalload & startload < totalload;
					if (load) {
						new AsyncLoadData().execute();
					}
				}
			};

			// The scroll listener is installed only with the first page, so one listener and its
			// recorded bottom position carry over to later pages.
			if (startload == 0) {
				GridScroll_Listener AutoListener = new GridScroll_Listener(
						autoLoadCallBack);
				imagegrid.setOnScrollListener(AutoListener);
			} else {
				imageAdapter.notifyDataSetChanged();
			}

			imagegrid.setAdapter(imageAdapter);
			registerForContextMenu(imagegrid);
			// Moves the grid to the first item of the page just appended.
			imagegrid.smoothScrollToPosition(startload);

			imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						Image_Object rowItems = (Image_Object) imagegrid
								.getItemAtPosition(position);
						Image_Adapter adapter = (Image_Adapter) imagegrid
								.getAdapter();

						// Checking gives the item the next number after the adapter's highest
						// order, recording the order of selection; unchecking sets the order back
						// to 0.
						if (!rowItems.getCheck()) {
							rowItems.setOrder(adapter.getMaxOrder() + 1);
							rowItems.setCheck(true);
						} else {
							rowItems.setOrder(0);
							rowItems.setCheck(false);
						}
						imageAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}
			});

			imagegrid.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					v.showContextMenu();
					return true;
				}
			});
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Values arrive as whole percents from doInBackground.
			pgBar.setProgress(values[0]);
			tvBar.setText(values[0] + "%");
		}
	}
}
