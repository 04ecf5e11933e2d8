/*
 * Grid adapter that shows one titled tile for each GridItems entry and reuses rows through a
 * ViewHolder stored in the view tag. For each row it either shows a lock image, when parental
 * control hides the item, or loads the item's artwork with Glide. The artwork load tries the
 * thumbnail, then thumbnail2, then the image URL, each on the configured host over HTTPS. The
 * parental check compares the adapter's rating with the level that DatabaseHandler returns for the
 * item's rating code.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ContentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> gridItems;
    int rating;
    DatabaseHandler handler;
    /**
     * Stays null when the adapter is built with a null context, and getView then fails on its
     * first inflate.
     */
    LayoutInflater inflater = null;

    public ContentAdapter(Context context, ArrayList<GridItems> gridItems, int rating) {
        this.context = context;
        this.gridItems = gridItems;
        this.rating = rating;
        handler = DatabaseHandler.getHelper(context);
        if (context != null) {
            inflater = LayoutInflater.from(this.context);
        }
    }

    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public Object getItem(int i) {
        return gridItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // First check to see if the view is null. if so we have to inflate it
        // to the rowview
        if (view == null) {
            holder = new ViewHolder();

            // inflate the layout
            view = inflater.inflate(R.layout.channel_items, parent, false);
            holder.title = view.findViewById(R.id.channelname);
            holder.image = view.findViewById(R.id.channelLogo);
            // The holder is stored as the view's tag so that recycled views skip findViewById; the
            // else branch depends on every view reaching it having been tagged here.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final GridItems item = gridItems.get(position);

        //set the thumbnail title
        holder.title.setText(item.getTitle().replace("\"", ""));
        //check if PIN is enabled

        AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        // Locks only when the item has a rating code, the database level parsed as an int is at
        // least the adapter's rating, and the application reports PIN control enabled; with rating
        // 3 and a level of "5", 3 <= 5 shows the lock.
        if (item.getRated() != null && (rating <= Integer.parseInt(handler.getRatingLevel(item.getRated()))) && DemoApplication.getInstance().isEnabled()) {
            //show a lock since the user application parental rating is less than channel parental rating or set a default if nothing is allocated
            Glide.with(context).load(R.drawable.ic_lock).dontAnimate().centerCrop().fitCenter().into(holder.image);
        } else {
            // fall back from the thumbnail to thumbnail2 and then to the image url
            Glide.with(context)
                    .load("https://" + Global.getHostname() + (item.getThumbnail()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.grey)
                    .dontAnimate()
                    .placeholder(R.drawable.grey)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // A failed thumbnail load starts a second request for thumbnail2 into the
                        // same ImageView.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Glide.with(context)
                                    .load("https://" + Global.getHostname() + (item.getThumbnail2()))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.drawable.grey)
                                    .placeholder(R.drawable.grey).dontAnimate()
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            Glide.with(context)
                                                    .load("https://" + Global.getHostname() + (item.getImage_url()))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .error(R.drawable.grey)
                                                    .placeholder(R.drawable.grey).dontAnimate()
                                                    .into(holder.image);
                                            // Returning true tells Glide the failure was handled,
                                            // so it does not draw the error drawable over the
                                            // image the next fallback request is loading.
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // Returning false on success lets Glide put the loaded
                                            // drawable into the target as usual.
                                            return false;
                                        }
                                    }).into(holder.image);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.image);

        }

        // The font is created from assets on every getView call, for both new and recycled rows.
        Typeface type = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        holder.title.setTypeface(type);
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
    }
}
