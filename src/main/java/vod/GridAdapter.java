/*
 * Binds items to grid cells that show a thumbnail and title. The thumbnail is replaced with a lock
 * icon when the item's rating level reaches the adapter's threshold and the app-wide check is
 * enabled. Recycled cells are reused through a ViewHolder tag. For unlocked items, a chain of
 * Picasso requests tries the item's image paths in turn until one loads. The rating level comes
 * from the database helper obtained in the constructor.
 */
package vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * Add object instances of the grid items to display the corresponding information
 *
 */

public class GridAdapter extends BaseAdapter {
	private class ViewHolder {
		ImageView image;
		TextView title;
	}
	/**
	 * Stored by reference; getCount and getView read it directly.
	 */
	private ArrayList<GridItems> gridItems;
	/**
	 * Rating threshold: an item is locked when this value is less than or equal to its rating
	 * level.
	 */
	private int rate;
	private DatabaseHandler handler;
	private String  enabled;
	public GridAdapter(Context context, ArrayList<GridItems> gridItems, int rate) {

		this.gridItems = gridItems;
		this.rate = rate;
		this.enabled =enabled;
		handler = DatabaseHandler.getHelper(context);

	}

	@Override
	public int getCount() {
		return gridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder viewHolder;
		// Inflates with the parent's context and attaches the holder as a tag only for new cells;
		// recycled cells supply their holder from that tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// first check to see if the view is null. if so, we have to inflate it.
			// to inflate it basically means to render, or show, the view.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_items, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.titl);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(viewHolder);
		} else {
			// the getTag returns the viewHolder object set as a tag to the view
			viewHolder = (ViewHolder)convertView.getTag();
		}


		GridItems item = gridItems.get(position);

		if (item != null) {

			// A null rated value skips the database lookup and shows the image. Otherwise, for
			// example, rate 2 against a level of 4 gives 2 <= 4, which locks the cell when
			// isEnabled is true. A level that is not an int makes parseInt throw.
			if (item.getRated() != null && (rate <= Integer.parseInt(handler.getRatingLevel(item.getRated()))) && DemoApplication.getInstance().isEnabled()){
				if (parent != null && parent.getContext() != null){
					// The lock icon is loaded through Picasso with fit(), which also supersedes
					// any earlier Picasso request on this recycled ImageView.
					Picasso.with(parent.getContext()).load(R.drawable.ic_lock).fit().into(viewHolder.image);}
			}else {

				if (parent != null && parent.getContext() != null && viewHolder != null) {

					// Loads the thumbnail, then retries the same path, then tries thumbnail2 and
					// finally image_url, the last two resized to 480 by 720 and center-cropped.
					// Each callback re-checks the parent context before issuing the next request.
					Picasso.with(parent.getContext())
							.load("https://" + Global.getHostname() + item.getThumbnail())
							.placeholder(R.drawable.grey)
							.error(R.drawable.grey)
							.into(viewHolder.image, new Callback() {
								@Override
								public void onSuccess() {

								}

								@Override
								public void onError() {

									if (parent != null && parent.getContext() != null) {
										//2nd retry
										Picasso.with(parent.getContext())
												.load("https://" + Global.getHostname() + item.getThumbnail())
												.placeholder(R.drawable.grey)
												.error(R.drawable.grey)
												.into(viewHolder.image, new Callback() {
													@Override
													public void onSuccess() {

													}

													@Override
													public void onError() {

														if (parent != null && parent.getContext() != null) {

															//3rd retry
															Picasso.with(parent.getContext())
																	.load("https://" + Global.getHostname() + item.getThumbnail2())
																	.placeholder(R.drawable.grey)
																	.resize(480, 720)
																	.centerCrop()
																	.error(R.drawable.grey)
																	.into(viewHolder.image, new Callback() {
																		@Override
																		public void onSuccess() {

																		}

																		@Override
																		public void onError() {


																			if (parent != null && parent.getContext() != null) {


																				//last resort 3rd time retry
																				Picasso.with(parent.getContext())
																						.load("https://" + Global.getHostname() + item.getImage_url())
																						.resize(480, 720)
																						.centerCrop()
																						.placeholder(R.drawable.grey)
																						.error(R.drawable.grey)
																						.into(viewHolder.image);
																			}
																		}
																	});

														}
													}
												});

									}
								}
							});


				}
			}


// Applies the dist.otf font and sets the title with quotes stripped; getTitle must be non-null
// here, or replace throws.
if (parent != null && parent.getContext() != null && viewHolder != null) {
	AssetManager am = parent.getContext().getApplicationContext().getAssets();
	String font = "dist.otf";
	Typeface type = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", font));
	viewHolder.title.setTypeface(type);
	viewHolder.title.setText(item.getTitle().replace("\"", ""));

}

		}
		return convertView;
	}
	
}
