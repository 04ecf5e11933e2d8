/*
 * Feeds a grid of titles, each showing how far the current user has watched that item. For each
 * cell, getView inflates content_grid_layout and sets the title in the bundled dist.otf font with
 * double quotes removed. It then reads the saved total length and last playback position for the
 * item from the shared database helper, and fills the progress bar only when both values are
 * stored.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class NewReleaseDetailAdapter extends BaseAdapter{
    
    private Context context;
    private ArrayList<GridItems> griditems = new ArrayList<GridItems>();
    String rating;
    DatabaseHandler db;

    public NewReleaseDetailAdapter(Context context, ArrayList<GridItems> griditems , String rating) {
        this.context = context;
        this.griditems = griditems;
        this.rating = rating;
        db = DatabaseHandler.getHelper(context);
    }

    public int getCount() {
        return griditems.size();
    }

    public Object getItem(int position) {
        return griditems.get(position);
    }

    /**
     * The id is just the position, so it changes if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder= new ViewHolder();
        View grid = inflater.inflate(R.layout.content_grid_layout, null);
        holder.image = (ImageView)grid.findViewById(R.id.icon);
        holder.title = (TextView) grid.findViewById(R.id.titl);
        holder.bar = (ProgressBar) grid.findViewById(R.id.progress);
        final GridItems item = griditems.get(position);
        
        AnimationUtils.loadAnimation(context,
                R.anim.fade_in_animation);

        Typeface tf = Typeface.createFromAsset(context.getApplicationContext()
                .getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        
        holder.title.setTypeface(tf);
        holder.title.setText((item.getTitle()).replace("\"",""));
        String itemId = item.getId();
        // Both lookups use the item id and the server username, so progress is kept per user;
        // Global.getUser must return a user before the grid is drawn.
        String duration= db.getTotalLength(itemId , Global.getUser().getServerUsername());
        String last_position = db.getLastPosition(itemId , Global.getUser().getServerUsername());
        if(last_position != null && duration != null) {
        	Log.e("Last PositionAdapter", last_position);
            Log.e("duration Adapter", duration);
        	// Both strings must hold whole numbers, because parseInt throws otherwise. For
        	// example, "3600" and "1200" give a bar one third full. The maximum is set first
        	// because ProgressBar clamps progress to its current maximum.
        	holder.bar.setMax(Integer.parseInt(duration));
           	holder.bar.setProgress(Integer.parseInt(last_position));
        }
        
        return grid;
        
    }
    
    public class ViewHolder{
        ImageView image;
        TextView title;
        ProgressBar bar;
    }

}
