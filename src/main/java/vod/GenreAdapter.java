/*
 * Binds items to grid cells that show a thumbnail and a title, with no rating lock. Each getView
 * call inflates a fresh cell and starts a chain of Picasso image requests that moves to the item's
 * next image path after each failure. It then sets the title in the dist.otf font. The list is
 * stored by reference and read directly by getCount, getItem and getView.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * Display VOD Movies/Shows based on their genre
 */

public class GenreAdapter extends BaseAdapter {
    private ArrayList<GridItems> griditems;
    private Context context;
    String  rate;
    /**
     * Stores the context used for inflation, Picasso and assets, and keeps the list without
     * copying it.
     */
    public GenreAdapter(Context context, ArrayList<GridItems> griditems) {

        this.context = context;
        this.griditems = griditems;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated on every call and replaces convertView, so the holder is
            // local to this call and no state carries over between positions.
            ViewHolder holder = new ViewHolder();

            convertView = mInflater.inflate(
                    R.layout.layout_vod_items, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.icon);


            holder.title = (TextView) convertView.findViewById(R.id.titl);


            // Declared final so the retry callbacks below can read the item.
            final GridItems item = griditems.get(position);


            // The first attempt loads the thumbnail with fit(), which sizes the image to the
            // ImageView's measured bounds; grey shows while loading and on failure.
            Picasso.with(context)
                    .load("https://"+Global.getHostname()  + item.getThumbnail())
                    .fit()
                    .placeholder(R.drawable.grey)
                    .error(R.drawable.grey)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // The second attempt requests the same thumbnail path again, this time
                        // without fit().
                        @Override
                        public void onError() {
                            //2nd retry
                            Picasso.with(context)
                                    .load("https://"+Global.getHostname()  + item.getThumbnail())
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(holder.image, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        // The third attempt loads thumbnail2 resized to 480 by 720
                                        // and center-cropped; onlyScaleDown skips the resize when
                                        // the source is already smaller than that.
                                        @Override
                                        public void onError() {

                                            //3rd retry
                                            Picasso.with(context)
                                                    .load("https://"+Global.getHostname()  + item.getThumbnail2())

                                                    .resize(480, 720)
                                                    .onlyScaleDown()
                                                    .centerCrop()
                                                    .placeholder(R.drawable.grey)
                                                    .error(R.drawable.grey)
                                                    .into(holder.image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        // The final attempt uses image_url with the same
                                                        // sizing and no callback, so a failure here leaves
                                                        // the grey error image in place.
                                                        @Override
                                                        public void onError() {


                                                            //last resort 3rd time retry
                                                            Picasso.with(context)
                                                                    .load("https://"+Global.getHostname()  + item.getImage_url())

                                                                    .resize(480, 720)
                                                                    .onlyScaleDown()
                                                                    .centerCrop()
                                                                    .placeholder(R.drawable.grey)
                                                                    .error(R.drawable.grey)
                                                                    .into(holder.image);
                                                        }
                                                    });

                                        }
                                    });

                        }
                    });
            // The font is loaded from the application's assets on every bind.
            AssetManager am = context.getApplicationContext()
                    .getAssets();
            String font = "dist.otf";
            Typeface type = Typeface.createFromAsset(am,
                    String.format(Locale.US, "fonts/%s", font));
            holder.title.setTypeface(type);
            // The title is set exactly as stored, quotes included.
            holder.title.setText(item.getTitle());

        return convertView;
    }

    public class ViewHolder {
        ImageView image;
        TextView title;
    }
}
