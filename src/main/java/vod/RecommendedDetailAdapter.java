/*
 * Backs a grid of recommended titles and marks how much of each one the current user has played.
 * Each getView call inflates a fresh content_grid_layout cell and shows the item title in the
 * dist.otf asset font, with quote characters stripped. It then looks up the stored length and last
 * position for that item id under the current user's server username. Only when both values exist
 * is the cell's progress bar set.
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

public class RecommendedDetailAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GridItems> griditems = new ArrayList<GridItems>();
    String rating;
    DatabaseHandler db;
    
    public RecommendedDetailAdapter(Context context, ArrayList<GridItems> griditems , String rating) {
        this.context = context;
        this.griditems = griditems;
        db = DatabaseHandler.getHelper(context);
        this.rating = rating;
    }

    public int getCount() {
        return griditems.size();
    }

    public Object getItem(int position) {
        return griditems.get(position);
    }

    /**
     * The row id equals the position, so it does not follow an item that moves.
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
        // replace removes every double quote character; a null title would throw here.
        holder.title.setText((item.getTitle()).replace("\"",""));
        String itemId = item.getId();
        // Saved playback values are stored per item and per server username; Global.getUser must
        // already return a user.
        String duration= db.getTotalLength(itemId, Global.getUser().getServerUsername());
        String last_position = db.getLastPosition(itemId, Global.getUser().getServerUsername());
        if(last_position != null && duration != null) {
        	
        	Log.e("Last PositionAdapter", last_position);
        	Log.e("duration Adapter", duration);
         	
           	// parseInt requires both values to be plain integers and throws otherwise. For
           	// example, duration "5400" and position "2700" draw a half-full bar. Setting the
           	// maximum first matters because ProgressBar clamps progress to the current maximum.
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
