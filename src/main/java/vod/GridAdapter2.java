/*
 * Supplies exactly ten placeholder cells, each a freshly inflated placeholder layout, with no
 * backing data.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.calribex.mobile.R;

/**
 * Add placeholder grid items to the UI
 */
public class GridAdapter2 extends BaseAdapter {
	private Context context;
	LayoutInflater inflater;
	public GridAdapter2(Context context) {

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 10;
	}

	/**
	 * Returns the position itself, since there is no item list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused; every call inflates a new placeholder view.
		convertView = inflater.inflate(R.layout.layout_vod_item_placeholder, parent, false);

        return convertView;
	}

	public class ViewHolder {
		ImageView image;
		TextView title;
	}
}
