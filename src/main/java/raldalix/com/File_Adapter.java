/*
 * Feeds a list view from a list of File_Object, one row per entry showing its file name and size
 * text. getView inflates item_folder only when no recycled row is given, caching its two TextViews
 * in a ViewHolder stored as the view tag. Each item id is its position.
 */
package raldalix.com;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class File_Adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Untyped list; every element must be a File_Object, or the cast in getView throws.
	 */
	private ArrayList listData;
	Activity activity;

	public File_Adapter(Activity _activity, ArrayList _listData) {
		this.listData = _listData;
		this.activity = _activity;
		layoutInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Recycled rows reuse the cached ViewHolder instead of searching the layout again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_folder, null);
			holder = new ViewHolder();
			holder.TextView_FileName = (TextView)convertView.findViewById(R.id.tvFileName);
			holder.TextView_FileSize = (TextView)convertView.findViewById(R.id.tvFileSize);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		File_Object data = (File_Object) listData.get(position);
		holder.TextView_FileName.setText(data.getFileName());		
		holder.TextView_FileSize.setText(data.getFileSize());
			
		return convertView;
	}
	
	static class ViewHolder {
		TextView TextView_FileName,TextView_FileSize;
	}
}
