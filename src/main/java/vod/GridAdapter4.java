/*
 * Binds a list of GridItems to grid cells inflated from grid_items, each showing one picture and a
 * title. getView reuses a recycled cell's ViewHolder when one is offered, then chooses the
 * picture. It shows a lock drawable when the adapter's rating threshold is set, is at or below the
 * item's level from the database handler, and the application's isEnabled flag is on. Otherwise it
 * loads the item's thumbnail, or image_url when the thumbnail is null, over https from the Global
 * host. The list is read on every call, so edits to it are what the grid shows on its next bind.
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

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter4 extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    DatabaseHandler handler;
    private ArrayList<GridItems> griditems;
    String rating,enabled;



    /**
     * rating must be "" or a decimal integer. It is parsed on every bind, so other text throws
     * NumberFormatException there. The list is kept by reference, not copied.
     */
    public GridAdapter4(Context ct, ArrayList<GridItems> griditems,String rating) {
        this.context = ct;
        this.griditems =griditems;
        this.enabled = enabled;
        this.rating = rating;
        // One database helper is fetched here and asked on each bind to turn an item's rated value
        // into a level string.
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
        // The position doubles as the id, so an item's id changes when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        {
            // A null convertView means there is no cell to recycle, so one is inflated and its
            // child views are looked up once and kept in a ViewHolder tagged on the view; a
            // recycled cell returns that holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                // With a null parent, the layout params declared on the XML root are not applied
                // to this cell.
                convertView = inflater.inflate(R.layout.grid_items, null);

                holder.image = (ImageView) convertView.findViewById(R.id.icon);

                holder.title = (TextView) convertView.findViewById(R.id.titl);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                // Hidden on creation; this adapter only ever sets it to GONE, in this branch and
                // in the load callbacks.
                holder.progressBar.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }


        final GridItems currentItem = griditems.get(position);

        AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        // Example: rating "3" and a handler level of "4" gives 3 <= 4, so the lock shows when the
        // flag is on; a level of "2" falls through to the image loads. Because of && order, an
        // empty rating stops the test before any parsing or database lookup.
        if(!rating.equals("") && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(currentItem.getRated())) && DemoApplication.getInstance().isEnabled())
        {
            // Cancelling first keeps a Picasso load started for this recycled cell's earlier item
            // from finishing later and covering the lock.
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
                        // Success only hides the progress bar; on failure Picasso leaves the grey
                        // error drawable in the cell.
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



        // The font is created from assets on every bind; the formatted path is fonts/dist.otf.
        Typeface custom_font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                String.format(Locale.US,"fonts/%s","dist.otf"));

        holder.title.setTypeface(custom_font);
        // All double-quote characters are removed before display; a null title throws a
        // NullPointerException here.
        holder.title.setText(currentItem.getTitle().replace("\"", ""));


        return convertView;
    }


    /**
     * Caches the three child views of one cell; as an inner class, each holder also keeps a
     * reference to its adapter.
     */
    public class ViewHolder {
        ImageView image;
        ProgressBar progressBar;
        TextView title;

    }

}
