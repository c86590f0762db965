/*
 * Lists the PDF files in a folder on external storage, newest first, and lets the user open,
 * share, delete one or delete all of them through a context menu. LoadAllFolder rebuilds arrFile
 * and a fresh adapter from the disk. It runs on create, on return from any started activity, on
 * the refresh menu item and after a bulk delete. arrFile is shared by the adapter and the delete
 * handlers, so a single delete edits it in place rather than rescanning. If the folder is missing,
 * LoadAllFolder only creates it and leaves the list unbound.
 */
package raldalix.com;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Folder_Activity extends Activity {
	File_Object fileitem;
	ListView lvFile;
	File_Adapter fileAdapter;
	ArrayList<File_Object> arrFile;
	Button btnDelete;
	private AdView mAdView;
	/**
	 * Folder name under the external storage root, used for both the subtitle and the path that
	 * LoadAllFolder scans.
	 */
	String FolderName = "Free Scanner";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle("/SDcard/" + FolderName + "/");
		actionBar.setTitle("Files Scanner");
		
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		arrFile = new ArrayList<File_Object>();
		lvFile = (ListView) findViewById(R.id.lvFile);
		// A plain tap opens the same menu as a long press. The entries come from
		// onCreateContextMenu, which fills it only for the list registered in LoadAllFolder.
		lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				view.showContextMenu();
			}
		});
		LoadAllFolder(FolderName);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoadAllFolder(FolderName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.foldermenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int option = item.getItemId();
		if (option == R.id.action_refresh) 
			LoadAllFolder(FolderName);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		// Ids 1 to 4 here are the values onContextItemSelected branches on, so changing one means
		// changing both places.
		if (v.getId() == R.id.lvFile){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.add(0, 1, 0, "Open file").setIcon(R.drawable.ic_viewfile);
			menu.add(0, 2, 0, "Share file").setIcon(R.drawable.ic_sharefile);
			menu.add(0, 3, 0, "Delete file").setIcon(R.drawable.ic_deleteone);
			menu.add(0, 4, 0, "Delete all files").setIcon(R.drawable.ic_deleteall);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		// info.position indexes both the list view and arrFile, which keep the same order because
		// the adapter is built over arrFile.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int Option = item.getItemId();
		if (Option == 3){
			File_Object selFile = (File_Object) lvFile.getItemAtPosition(info.position);
			File file = new File(selFile.getFilePath());
			// The row is removed only after the disk delete succeeds. On failure the row stays and
			// a toast is shown.
			if(file.delete()){
				arrFile.remove(info.position);
				fileAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(getApplicationContext(),"Cannot delete file", Toast.LENGTH_LONG).show();
			}
		}else if (Option == 4){
			DeleteAllFile();
		}else if (Option == 1){
			try{
				File_Object selFile = (File_Object)lvFile.getItemAtPosition(info.position);
				File file = new File(selFile.getFilePath());
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Every entry is opened as a PDF, which matches the filter in LoadAllFolder that
				// lists only names ending in ".pdf".
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}catch (Exception e) {
				Toast.makeText(getApplicationContext(),"No Supported Application found to open this file", Toast.LENGTH_LONG).show();
				// When no installed app can view the PDF, a store page is opened instead, if a store
				// app is there to open it.
				try{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.mobisystems.office")));
				}catch (ActivityNotFoundException noStore) {
				}
			}
		}else if (Option == 2){
			try{
				File_Object selFile = (File_Object) lvFile.getItemAtPosition(info.position);
				File file = new File(selFile.getFilePath());
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("application/pdf");
				// The file URI travels as EXTRA_STREAM, and the chooser lets the user pick the
				// receiving app.
				intent.putExtra(Intent.EXTRA_STREAM, path);
				startActivity(Intent.createChooser(intent, "Share File"));
			}catch (Exception e) {
				Toast.makeText(getApplicationContext(),"No Supported Application found to open this file", Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	private void LoadAllFolder(String foldername) {
		String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString() + "/" + foldername;
		File targetDirector = new File(ExternalStorageDirectoryPath);
		// When the folder is created here, no adapter is set and no context menu is registered, so
		// the list stays empty until a later reload finds the folder.
		if (!targetDirector.exists())
			targetDirector.mkdir();
		else {
			// The match is case-sensitive: "scan.pdf" is listed but "scan.PDF" is not.
			File[] files = new File(ExternalStorageDirectoryPath).listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name){
					return name.endsWith(".pdf") ;
				}
			});
			// A folder that cannot be listed keeps the list as it was.
			if (files == null) {
				Toast.makeText(getApplicationContext(),"Cannot read folder", Toast.LENGTH_LONG).show();
				return;
			}

			// Newest files first
			Arrays.sort(files, new Comparator<Object>(){
				// The larger lastModified sorts first: times 200 and 100 give -1, so the file at
				// 200 comes before the one at 100. Equal times give 0.
				public int compare(Object o1, Object o2){
					if (((File) o1).lastModified() > ((File) o2).lastModified())
						return -1;
					else if (((File) o1).lastModified() < ((File) o2)
							.lastModified())
						return +1;
					else
						return 0;
				}
			});

			arrFile.clear();
			for (int i = 0; i < files.length; i++){
				fileitem = new File_Object();
				fileitem.setFileName(files[i].getName());
				// Whole kilobytes, rounded down, with the locale's grouping separator: 1,536,000
				// bytes gives 1500, shown as "1,500 Kb". Files under 1024 bytes show "0 Kb".
				String sizeokfile = String.format("%,d", files[i].length() / 1024);
				fileitem.setFileSize(sizeokfile + " Kb");
				fileitem.setFilePath(files[i].getPath());
				arrFile.add(fileitem);
			}
			// A new adapter is made on each load, and fileAdapter is the one the single-delete
			// branch notifies.
			fileAdapter = new File_Adapter(Folder_Activity.this, arrFile);
			lvFile.setAdapter(fileAdapter);
			registerForContextMenu(lvFile);
		}
	}

	/**
	 * Asks for confirmation first. OK deletes every listed file, counts the successes and reloads.
	 * Cancel only closes the dialog.
	 */
	private void DeleteAllFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Do you want to delete all file?");	
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				int countdelete = 0;
				// arrFile is not changed during the loop because only disk files are deleted, so
				// positions stay valid. The reload afterwards rebuilds the list.
				for (int i = 0; i < arrFile.size(); i++){
					File_Object selFile = (File_Object) lvFile.getItemAtPosition(i);
					File file = new File(selFile.getFilePath());
					if (file.delete()) countdelete ++;
				}
				// The count covers successful deletes only: if 3 of 4 files are removed, the toast
				// reads "Deleted 3 file".
				Toast.makeText(getApplicationContext(),"Deleted " + countdelete + " file", Toast.LENGTH_SHORT).show();
				LoadAllFolder(FolderName);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
			}
		});
		builder.show();
	}
}
