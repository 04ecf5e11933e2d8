/*
 * Binds items to grid cells with a thumbnail, a title and a progress bar that stays hidden,
 * keeping child views in a ViewHolder tag on recycled cells. A lock icon is loaded with Glide when
 * all of these hold: the item is rated, the rating string is non-empty, its value does not exceed
 * the item's database rating level, and the app-wide check is enabled. Otherwise Picasso loads the
 * thumbnail, or image_url when there is no thumbnail.
 */
package vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * Display VOD Movies/Shows based on their ratings
 */
public class GridAdapter3 extends BaseAdapter {
	private ArrayList<GridItems> griditems;
    /**
     * Threshold kept as a string; an empty value turns the lock check off.
     */
    String  rating;
    String  enabled;

	DatabaseHandler handler;

	public GridAdapter3(Context context, ArrayList<GridItems> griditems, String rating) {

		this.griditems = griditems;
		this.rating = rating;
		this.enabled =enabled;
		handler = DatabaseHandler.getHelper(context);

	}
	@Override
	public int getCount() {
		return griditems.size();
	}

	@Override
	public Object getItem(int position) {
		return griditems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.grid_items, parent, false);

			viewHolder.image = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.titl);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			// The progress bar is hidden as soon as the cell is inflated and again after each
			// successful load.
			viewHolder.progressBar.setVisibility(View.GONE);
			convertView.setTag(viewHolder);

		} else {
			// the getTag returns the viewHolder object set as a tag to the view
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final GridItems item = griditems.get(position);

		AnimationUtils.loadAnimation(convertView.getContext(), R.anim.fade_in_animation);

		if (item != null) {

			// Conditions are checked left to right: an empty rating stops before parseInt, so only
			// a non-empty rating must parse as an int. Rating "3" with level "3" locks the cell
			// when isEnabled is true, since 3 <= 3.
			if (item != null && item.getRated() != null && !rating.equals("")
					&& Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(item.getRated())) && DemoApplication.getInstance().isEnabled()) {

					// Cancels any pending Picasso load for this recycled ImageView before Glide
					// draws the lock, so a late Picasso result cannot replace it.
					Picasso.with(convertView.getContext()).cancelRequest(viewHolder.image);
					Glide.with(convertView.getContext()).load(R.drawable.ic_lock).centerCrop().fitCenter().into(viewHolder.image);
					viewHolder.progressBar.setVisibility(View.GONE);

			}  else if ( item.getThumbnail() == null)

				{
					// With no thumbnail, image_url is loaded fitted and center-cropped; on failure
					// the grey error image stays and the callback does nothing.
					Picasso.with(convertView.getContext())
					.load("https://" + Global.getHostname() + item.getImage_url())

					.fit()
					.centerCrop()
					.placeholder(R.drawable.grey)
					.error(R.drawable.grey)
					.into(viewHolder.image, new Callback() {
						@Override
						public void onSuccess() {
							viewHolder.progressBar.setVisibility(View.GONE);

						}

						@Override
						public void onError() {


						}
					});

		 }
				else {
					// Loads the thumbnail the same way; there is no fallback to other image paths
					// here.
					Picasso.with(convertView.getContext())
							.load("https://" + Global.getHostname() + item.getThumbnail())

							.fit()
							.centerCrop()
							.placeholder(R.drawable.grey)
							.error(R.drawable.grey)
							.into(viewHolder.image, new Callback() {
								@Override
								public void onSuccess() {
									viewHolder.progressBar.setVisibility(View.GONE);

								}

								@Override
								public void onError() {


								}
							});

			}

			AssetManager am = convertView.getContext().getApplicationContext().getAssets();
			String font = "dist.otf";
			Typeface type = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", font));

            viewHolder.title.setTypeface(type);
            // Quotes are stripped from the title, so getTitle must be non-null.
            viewHolder.title.setText(item.getTitle().replace("\"", ""));





	}
		return convertView;
	}
    public class ViewHolder {
        ImageView image;
        TextView title;
        ProgressBar progressBar;
    }
}
