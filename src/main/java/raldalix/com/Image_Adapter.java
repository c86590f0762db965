/*
 * Binds a list of image items to an Android adapter view, showing each thumbnail, a check box for
 * the item's checked flag, and its order number when that number is nonzero. Row views are reused
 * through a ViewHolder kept as the row's tag. The check box listener reaches its item through that
 * holder, so the item objects hold the shared state. getCheckedItem and getMaxOrder read those
 * same objects.
 */
package raldalix.com;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Image_Adapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater layoutInflater;
	private SparseBooleanArray mCheckStates;
	private ArrayList listData;

	public Image_Adapter(Activity a, ArrayList data) {
		super();
		this.listData = data;
		activity = a;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_gallery, null);
			holder = new ViewHolder();

			holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
			holder.tvnumber = (TextView) convertView.findViewById(R.id.itemNumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Image_Object imgObject = (Image_Object) listData.get(position);

		// Set before setChecked so that a listener left from the recycled row resolves to this
		// row's item.
		holder.position = position;
		holder.checkbox.setChecked(imgObject.getCheck());
		// Disabled, so a tap cannot toggle it; it only reflects the item's flag.
		holder.checkbox.setEnabled(false);

		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton vw, boolean isCheck) {

				// Finds the holder through the tag on the check box's parent, so the check box
				// must sit directly in the inflated row root.
				ViewHolder viewHolder = (ViewHolder) ((View) vw.getParent()).getTag();				
				Image_Object imageOb = (Image_Object) getItem(viewHolder.position);

				if (isCheck) {
					imageOb.setCheck(true);
				} else {
					// Unchecking takes the item out of the numbering: order 0 means unnumbered,
					// and the label is cleared to match.
					imageOb.setOrder(0);
					viewHolder.tvnumber.setText("");
					imageOb.setCheck(false);
				}

			}
		});

		holder.imageview.setImageBitmap(imgObject.getThumbnail());

		if (imgObject.getOrder() != 0) {
			holder.tvnumber.setText(Integer.toString(imgObject.getOrder()));
		} else {
			holder.tvnumber.setText("");
		}

		return convertView;
	}

	public ArrayList<Image_Object> getCheckedItem() {
		ArrayList<Image_Object> mTempArry = new ArrayList<Image_Object>();

		for (int i = 0; i < getCount(); i++) {
			Image_Object imgO = (Image_Object) listData.get(i);
			if (imgO.getCheck()) {
				mTempArry.add(imgO);
			}
		}

		// Sorts ascending by order, and the sort is stable, so equal orders keep their list order;
		// orders 3, 1, 2 come back as 1, 2, 3.
		Collections.sort(mTempArry, new Comparator<Image_Object>() {
			@Override
			public int compare(Image_Object lhs, Image_Object rhs) {
				int m = lhs.getOrder();
				int n = rhs.getOrder();
				if (m < n) {
					return -1;
				} else if (m > n) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return mTempArry;
	}

	/**
	 * Returns the largest order among checked items, or 0 when none is checked; for checked orders
	 * 1, 4, 2 it returns 4.
	 */
	public int getMaxOrder() {
		ArrayList<Image_Object> mTempArry = getCheckedItem();
		int max = 0;
		if (mTempArry.size() > 0) {
			max = mTempArry.get(0).getOrder();
			for (int i = 1; i < mTempArry.size(); i++) {
				if (mTempArry.get(i).getOrder() > max) {
					max = mTempArry.get(i).getOrder();
				}
			}
		}
		return max;
	}

	static class ViewHolder {

		ImageView imageview;
		CheckBox checkbox;
		TextView tvnumber;
		int position;
	}
}
