/*
 * Binds a list of episode items to rows that show a title, running time, description, thumbnail
 * and watch-progress bar. The constructor sorts the list and gets the database helper that getView
 * queries for each row: for the rating level that decides whether a lock icon replaces the
 * thumbnail, and for the saved total length and last position that fill the progress bar. For
 * unlocked rows the thumbnail comes from a chain of Picasso requests that falls back across the
 * item's image paths.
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

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class EpisodeAdapter extends BaseAdapter {

    private ArrayList<GridItems> gridItems;
    private Context context;

    /**
     * Threshold compared with each item's rating level; an item whose level is at least this value
     * is locked while the app-wide check is enabled.
     */
    int rating;
    /**
     * List assigned to every item as it is bound in getView.
     */
    ArrayList<CategoryIds> categoryIds;
    DatabaseHandler db;
    AssetManager am;

    public EpisodeAdapter(Context context, ArrayList<GridItems> gridItems, int rating, ArrayList<CategoryIds> categoryIds) {

        // Fields are assigned only when context is non-null, and the list is stored by reference,
        // not copied.
        if (context != null) {
            this.context = context;
            this.gridItems = gridItems;
            this.rating = rating;

            // Collections.sort reorders the caller's list in place, so positions in getItem and
            // getView follow the CustomComparator order rather than the order passed in.
            Collections.sort(gridItems, new CustomComparator());

            this.categoryIds = categoryIds;
            this.db = DatabaseHandler.getHelper(context);
            this.am = context.getAssets();
        }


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

        ViewHolder viewHolder;

        // The row is inflated and its child views are cached in a ViewHolder tag only the first
        // time. Recycled rows reuse that holder and keep whatever the previous bind set.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(
                    R.layout.layout_episode_items, parent, false);

            viewHolder.episode_title = (TextView) convertView.findViewById(R.id.episode_title);
            viewHolder.episode_time = (TextView) convertView.findViewById(R.id.episode_time);
            viewHolder.episode_desc = (TextView) convertView.findViewById(R.id.episode_desc);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.episode_icon);
            viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final GridItems item = gridItems.get(position);

        if (item != null) {
            // Each bind overwrites the item's category list with the one given to the constructor.
            item.setCategoryIds(categoryIds);

            // Produces text such as "Episode 3 : Pilot", with every double quote removed from the
            // episode title.
            viewHolder.episode_title.setText("Episode " + item.getEpisode() + " : " + item.getEpisodetitle().replace("\"", ""));
            viewHolder.episode_time.setText(item.getTime() + "m".replace("\"", ""));
            // The description is set only when an intro exists; otherwise a recycled row keeps its
            // previous text.
            if (item.getIntro() != null) {
                viewHolder.episode_desc.setText(item.getIntro().replace("\"", ""));
            }

            AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);


            // isEnabled is tested first, so the database rating level is looked up only when the
            // check is on. For example, rating 3 against a level of 5 gives 3 <= 5, which locks
            // the row. The level must parse as an int, or parseInt throws NumberFormatException.
            if (DemoApplication.getInstance().isEnabled() && rating <= Integer.parseInt(db.getRatingLevel(item.getRated()))) {
                // Cancels any Picasso load still pending for this recycled ImageView, so it cannot
                // later replace the lock icon.
                Picasso.with(context).cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.ic_lock);
            } else {
                // Tries the thumbnail path, then the same path again, then thumbnail2, then
                // image_url. Each is requested over https on the global hostname with a grey
                // placeholder and error image, and a failure of the last one leaves grey.
                Picasso.with(context)
                        .load("https://"+Global.getHostname() + item.getThumbnail())
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(viewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(context)
                                        .load("https://"+Global.getHostname() + item.getThumbnail())
                                        .placeholder(R.drawable.grey)
                                        .error(R.drawable.grey)
                                        .into(viewHolder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                //2nd retry
                                                Picasso.with(context)
                                                        .load("https://"+Global.getHostname() + item.getThumbnail2())
                                                        .placeholder(R.drawable.grey)
                                                        .error(R.drawable.grey)
                                                        .into(viewHolder.image, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {

                                                                //last resort 3rd time retry
                                                                Picasso.with(context)
                                                                        .load("https://"+Global.getHostname() + item.getImage_url())
                                                                        .placeholder(R.drawable.grey)
                                                                        .error(R.drawable.grey)
                                                                        .into(viewHolder.image);
                                                            }
                                                        });

                                            }
                                        });

                            }
                        });
            }
            // The typeface is created from the dist.otf asset on every bind and applied to all
            // three text views.
            String font = "dist.otf";
            Typeface type = Typeface.createFromAsset(am,String.format(Locale.US, "fonts/%s", font));
            viewHolder.episode_title.setTypeface(type);
            viewHolder.episode_desc.setTypeface(type);
            viewHolder.episode_time.setTypeface(type);

            // Reads the saved length and position for this item and the current server user as
            // strings and parses them as ints; a total of 1800 with a position of 600 fills a
            // third of the bar. A NullPointerException in these lookups is swallowed, and the bar
            // keeps its state.
            try {
                String totalLength = db.getTotalLength(item.getId(), Global.getUser().getServerUsername());
                String lastPosition = db.getLastPosition(item.getId(), Global.getUser().getServerUsername());
                // When either value is missing the bar is left untouched, so a recycled row keeps
                // the previous row's progress.
                if (lastPosition != null && totalLength != null) {
                    viewHolder.bar.setMax(Integer.parseInt(totalLength));
                    viewHolder.bar.setProgress(Integer.parseInt(lastPosition));
                }
            } catch (NullPointerException e) {

            }

        }
        return convertView;
    }


    /**
     * Holds a row's child views so they are looked up once per inflated row.
     */
    public class ViewHolder {
        TextView episode_title;
        TextView episode_time;
        TextView episode_desc;
        ImageView image;
        ProgressBar bar;
    }


}
