/*
 * Shows device images from the media store in a grid, loaded in pages in the background, and saves
 * the checked ones into a PDF under the "Free Scanner" folder with a chosen name and optional
 * password. Each AsyncLoadData run reads the cursor rows from startload up to stopload into its
 * own page. On the UI thread it then appends that page to arrImage and rebinds the grid. A scroll
 * callback starts the next run while rows remain, so the page counters are shared between the task
 * and that callback. Select All toggles the check flag on every loaded image. Save collects the
 * checked paths into arrExport and asks for a name and password.
 */
package raldalix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Gallery2_Activity extends Activity 
{
	Context context = this;
	private Cursor imagecursor;
	private Image_Adapter imageAdapter;
	ArrayList<Image_Object> arrImage = new ArrayList<Image_Object>();
	ArrayList<String> arrExport = new ArrayList<String>();
	Button btSave, btSelect;
	GridView imagegrid;	
	/**
	 * startload and stopload bound the current page window over the cursor rows. stopload is where
	 * the next page begins.
	 */
	int startload = 0;
	int stopload = 0;
	int totalload = 0;
	int limitload = 104;
	/**
	 * True while all loaded images are checked and the button reads "Unselect All".
	 */
	private Boolean selectAll;
	ProgressBar pgBar;
	TextView tvBar, tvAlert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		btSave = (Button) findViewById(R.id.btSave);
		btSelect = (Button) findViewById(R.id.btSelect);
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBar = (TextView) findViewById(R.id.tvBar);
		tvAlert = (TextView) findViewById(R.id.tvAlert);
		
		selectAll = false;
		btSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = "";
				if (selectAll == false){
					text = "Unselect All";
					selectAll = true;
				}else{
					text = "Select All";
					selectAll = false;
				}
				btSelect.setText(text);
				// Only images already loaded are changed. A later page arrives unchecked, because
				// each new item is created with setCheck(false).
				for (int i = 0; i < arrImage.size(); i++){
					arrImage.get(i).setCheck(selectAll);
				}
				imageAdapter.notifyDataSetChanged();
				imagegrid.setAdapter(imageAdapter);
			}
		});
		
		btSave.setOnClickListener(new View.OnClickListener() {
			// These are set once, when the listener is built. The default timestamp is therefore
			// from activity creation, and name keeps the last value entered, which prefills the
			// next dialog.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String name = "RaldaLix_" + sdf.format(new Date());
			String pass = "";

			@Override
			public void onClick(View v) {
				// Rebuilt on each press from the checked items, in grid order.
				arrExport.clear();
				for (int i = 0; i < arrImage.size(); i++){
					if (arrImage.get(i).getCheck() == true)
						arrExport.add(arrImage.get(i).getPath());
				}
				if (arrExport.size() <= 0){
					MessageBox("Please select at least one image");
				}else{
					LayoutInflater li = LayoutInflater.from(context);
					View promptsView = li.inflate(R.layout.dialog_name, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setView(promptsView);
					EditText etName = (EditText) promptsView.findViewById(R.id.namePDF);
					etName.setText(name);		
					EditText etPass = (EditText) promptsView.findViewById(R.id.passPDF);
					alertDialogBuilder.setCancelable(false).setPositiveButton("OK", 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
								name = etName.getText().toString();	
								// A blank name falls back to a fresh "RaldaLix_" name followed
								// by a yyyyMMdd_HHmmss timestamp, and the field is updated to show
								// it.
								if (name.trim().equals("")){
									name = "RaldaLix_" + sdf.format(new Date());
									etName.setText(name);
								}
								// The password is trimmed, so a blank field passes an empty
								// string.
								pass = etPass.getText().toString().trim();
								String savePath = Environment.getExternalStorageDirectory().toString()+"/Free Scanner";
								try {
									// Only the constructor is called and the object is not kept.
									// Any exception shows "Save Failed" and returns before the
									// checks are cleared.
									new SaveListImageToPDF(arrExport, savePath, name, pass);
								} catch (Exception e) {
									MessageBox("Save Failed");
									return;
								}
								// After a successful save, every check is cleared and the flag is
								// reset.
								selectAll = false;
								for (int i = 0; i < arrImage.size(); i++){
									arrImage.get(i).setCheck(selectAll);
								}
								imageAdapter.notifyDataSetChanged();
								imagegrid.setAdapter(imageAdapter);
								MessageBox("Save Successful");
							}
						})
					.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id){
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
		new AsyncLoadData().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the cursor held from the most recent load.
		if (imagecursor != null) imagecursor.close();
		imagecursor = null;
		super.onDestroy();
	}
		
	private void MessageBox(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Message");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
			
			}
		});	
		builder.show();
	}
	
	private class AsyncLoadData extends AsyncTask<Void, Integer, Void> {
		// The page is gathered here and joins arrImage, which the grid reads, on the UI thread.
		ArrayList<Image_Object> page = new ArrayList<Image_Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pgBar.setVisibility(View.VISIBLE);
			tvBar.setVisibility(View.VISIBLE);
			tvAlert.setVisibility(View.VISIBLE);
			btSelect.setVisibility(View.GONE);
			btSave.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String[] proj = { MediaStore.Images.Media.DATA,  MediaStore.Images.Media._ID };
				// Requeried on every page, newest first by descending _ID. getCount sets
				// totalload, which the scroll callback also reads.
				imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media._ID + " DESC");
				// With no cursor nothing is added, but onPostExecute still runs with an empty
				// page.
				if (imagecursor == null) return null;
				totalload = imagecursor.getCount();
				// Load the next page of at most limitload images
				startload = stopload;
				// With 250 images the pages are 0 to 104, then 104 to 208, then 208 to 312 clamped
				// to 250. A fourth run has startload 250, which is not below 250, so it loads
				// nothing.
				stopload = stopload + limitload;
				if (startload < totalload){
					if (stopload >= totalload) stopload = totalload;
					// Starting at -1 makes the first image report 0%. In a page of 104, the last
					// image has count 103, giving 99% after the int cast truncates.
					int count = -1;
					for (int i = startload; i < stopload; i++) {
						imagecursor.moveToPosition(i);
						int id = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						Image_Object imageobj = new Image_Object();	
						// The name and the path are both the full file path from the DATA column.
						imageobj.setName(imagecursor.getString(dataColumnIndex));
						imageobj.setPath(imagecursor.getString(dataColumnIndex));
						// File.length returns 0 for a missing file, and the result is cast to int.
						imageobj.setSize((int) new File(imagecursor.getString(dataColumnIndex)).length());
						imageobj.setCheck(false);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						imageobj.setThumbnail(MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),
									id, MediaStore.Images.Thumbnails.MICRO_KIND, options));
						page.add(imageobj);
						count ++;
						publishProgress((int) ((count / (float) (stopload - startload)) * 100));
					}					
				}				
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			arrImage.addAll(page);
			pgBar.setVisibility(View.GONE);
			tvBar.setVisibility(View.GONE);
			tvAlert.setVisibility(View.GONE);
			btSelect.setVisibility(View.VISIBLE);
			btSave.setVisibility(View.VISIBLE);
			// Each page builds a new adapter over the same growing arrImage.
			imageAdapter = new Image_Adapter(Gallery2_Activity.this, arrImage);
			GridScroll_Listener.AutoLoadCallBack onLoadGrid = new GridScroll_Listener.AutoLoadCallBack() {
				@Override
				public void execute(String type) {
					// Another page starts only when the listener reports "2" and rows remain. In
					// the 250-image case, stopload reaches totalload after the third page, so no
					// further task starts.
					boolean loadmore = (type == "2") & (stopload < totalload) & (startload < totalload);
					if (loadmore) new AsyncLoadData().execute();
				}
			};
			// The scroll listener is attached only after the first page, so exactly one is
			// installed. Later pages just notify the adapter.
			if (startload == 0) {
				GridScroll_Listener GridSL = new GridScroll_Listener(onLoadGrid);
				imagegrid.setOnScrollListener(GridSL);
			}else{
				imageAdapter.notifyDataSetChanged();
			}
			imagegrid.setAdapter(imageAdapter);
			// Scrolls to the first item of the page just added.
			imagegrid.smoothScrollToPosition(startload);
			imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

				}
			});
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pgBar.setProgress(values[0]);
			tvBar.setText(values[0] + "%");
		}	 
	}
}
