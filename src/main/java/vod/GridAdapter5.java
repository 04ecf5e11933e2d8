/*
 * Fills grid cells from a list of GridItems, each cell showing a picture and a title from the
 * grid_items layout. On each getView it reuses a recycled cell's ViewHolder or builds one, logs
 * the rating threshold, and then picks the picture. A lock drawable is used when the threshold is
 * non-empty, is no greater than the item's level from the database handler, and the application's
 * isEnabled flag is on. Otherwise the item's thumbnail is loaded over https from the Global host,
 * with image_url used in its place when the thumbnail is null. The list given to the constructor
 * is read directly on each call.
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

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter5 extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    DatabaseHandler handler;
    private ArrayList<GridItems> griditems;
    String rate;
    String enabled;



    /**
     * rate must be non-null and either "" or a decimal integer, because every bind logs it, compares
     * it and parses it. The list is stored as given, not copied.
     */
    public GridAdapter5(Context ct, ArrayList<GridItems> griditems, String rate) {
        this.context = ct;
        this.griditems =griditems;
        this.rate = rate;
        this.enabled = enabled;
        // Helper obtained once and queried during every bind that has a non-empty rate, to map the
        // item's rated value to a level.
        handler = DatabaseHandler.getHelper(context);
        this.inflater = LayoutInflater.from(context);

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
        // Ids are positions, so they shift when the list is reordered or changed in the middle.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        {
            // No view to recycle: inflate a cell, find its children once and park them in a
            // ViewHolder on the view's tag; otherwise reuse the holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating without a parent leaves the XML root's layout params unused.
                convertView = inflater.inflate(R.layout.grid_items, null);

                holder.image = (ImageView) convertView.findViewById(R.id.icon);

                holder.title = (TextView) convertView.findViewById(R.id.titl);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                // Starts hidden, and no code in this adapter sets it visible.
                holder.progressBar.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }


        final GridItems currentItem = griditems.get(position);

        AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
            // Written at error level under the tag "rate" on every bind, so each cell drawn while
            // scrolling adds one log line.
            Log.e("rate",rate);
        // Worked case: rate "2" against a level of "5" is 2 <= 5, so the lock is drawn when the
        // flag is on; a level of "1" goes on to the image loads. An empty rate ends the test
        // before the handler is queried or anything is parsed.
        if(!rate.equals("") && Integer.parseInt(rate) <= Integer.parseInt(handler.getRatingLevel(currentItem.getRated())) && DemoApplication.getInstance().isEnabled())
        {
            // Stops a Picasso request still pending for this recycled image view so it cannot
            // replace the lock once it completes.
            Picasso.with(context).cancelRequest(holder.image);
            Glide.with(context).load(R.drawable.ic_lock).centerCrop().fitCenter().into(holder.image);

            holder.progressBar.setVisibility(View.GONE);
        }else if(currentItem.getThumbnail()==null){
        Picasso.with(context)
                .load("https://"+Global.getHostname()+currentItem.getImage_url()).fit().centerCrop().placeholder( R.drawable.grey )
                .error(R.drawable.grey)
                .into(holder.image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Only the progress bar changes on success; on failure the grey error
                        // drawable remains shown.
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
        }else{
                Picasso.with(context)
                        .load("https://"+Global.getHostname()+currentItem.getThumbnail()).fit().centerCrop().placeholder( R.drawable.grey )
                        .error(R.drawable.grey)
                        .into(holder.image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }



        // A Typeface is built from the asset fonts/dist.otf on every bind.
        Typeface custom_font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                String.format(Locale.US,"fonts/%s","dist.otf"));

        holder.title.setTypeface(custom_font);
        // Every double quote is stripped from the title; a null title would throw a
        // NullPointerException here.
        holder.title.setText(currentItem.getTitle().replace("\"", ""));


        return convertView;
    }


    /**
     * Keeps one cell's child views for reuse; being a non-static inner class, it also holds its
     * adapter.
     */
    public class ViewHolder {
        ImageView image;
        ProgressBar progressBar;
        TextView title;

    }

}
