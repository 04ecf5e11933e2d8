/*
 * Grid adapter for content tiles that inflates a new row on every getView call and fills an icon,
 * a title and a watch-progress bar. The icon is a lock when parental control hides the item;
 * otherwise Picasso loads the image URL, or the thumbnail when there is no image URL. The progress
 * comes from the saved playback length and position in DatabaseHandler, looked up by item id and
 * the current server username.
 */
package vod;

import android.content.Context;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ContentDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> griditems;
    int rating;
    DatabaseHandler db;

    /**
     * Used here only as a local grouping of the row's views, since a new holder and view are made
     * for each call and nothing is tagged.
     */
    public class ViewHolder {
        ImageView image;
        TextView title;
        ProgressBar bar;
    }

    public ContentDetailAdapter(Context context, ArrayList<GridItems> griditems, int rating) {
        this.context = context;
        this.griditems = griditems;
        this.rating = rating;
        db = DatabaseHandler.getHelper(context);
    }

    @Override
    public int getCount() {
        return griditems.size();
    }

    @Override
    public Object getItem(int i) {
        return griditems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // gets an instance of the LayoutInflater
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // a fresh row is inflated every time
        ViewHolder holder = new ViewHolder();

        // Inflating without a parent means the layout's root layout parameters are not applied
        // until the grid adds the view.
        View v = inflater.inflate(R.layout.content_grid_layout, null);
        holder.image = v.findViewById(R.id.icon);
        holder.title = v.findViewById(R.id.titl);
        holder.bar = v.findViewById(R.id.progress);

        GridItems item = griditems.get(pos);
        AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        //check if PIN is enabled

        if ((rating <= Integer.parseInt(db.getRatingLevel(item.getRated()))) && DemoApplication.getInstance().isEnabled()) {
            //show a lock since the user application parental rating is less than channel parental rating or set a default if nothing is allocated
            holder.image.setImageResource(R.drawable.ic_lock);
        } else {
            // Falls back to the thumbnail only when image_url is null; an empty image_url is still
            // used and loads from the bare host.
            if(item.getImage_url() == null){
                Picasso.with(context)
                        .load("https://" + Global.getHostname() + (item.getThumbnail()))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(holder.image);

            }else {
                Picasso.with(context)
                        .load("https://" + Global.getHostname() + (item.getImage_url()))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(holder.image);

            }


        }
        Typeface type = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        holder.title.setTypeface(type);

        //set the thumbnail title
        holder.title.setText(item.getTitle().replace("\"", ""));

        // Both values are stored per item and per user, so different accounts on the device keep
        // separate progress.
        String total_length = db.getTotalLength(item.getId(), Global.getUser().getServerUsername());
        String last_position = db.getLastPosition(item.getId(), Global.getUser().getServerUsername());
        // The bar is set only when both values exist, so rows with no saved playback keep the bar
        // at its layout defaults.
        if (last_position != null && total_length != null) {
            //update progress bar to display here
            holder.bar.setMax(Integer.parseInt(total_length));
            // Both strings must parse as ints; with total 5400 and last position 2700 the bar is
            // drawn half full.
            holder.bar.setProgress(Integer.parseInt(last_position));
        }

        return v;
    }
}
