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
 * Adapter of the TV-shows row on the VOD home screen: each show's poster and title, or the lock
 * icon when parental control locks the show's rating at this rating id.
 */
public class TvShowAdapter extends BaseAdapter {
    private class ViewHolder {
        ImageView image;
        TextView title;
    }

    private ArrayList<GridItems> gridItems;
    private int rate;
    private DatabaseHandler handler;

    public TvShowAdapter(Context context, ArrayList<GridItems> gridItems, int rate) {
        this.gridItems = gridItems;
        this.rate = rate;
        handler = DatabaseHandler.getHelper(context);
    }

    @Override
    public int getCount() {
        return gridItems == null ? 0 : gridItems.size();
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_items, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.titl);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GridItems item = gridItems.get(position);
        if (item != null) {
            final Context context = parent.getContext();
            if (item.getRated() != null && (rate <= Integer.parseInt(handler.getRatingLevel(item.getRated()))) && DemoApplication.getInstance().isEnabled()) {
                Picasso.with(context).load(R.drawable.ic_lock).fit().into(viewHolder.image);
            } else {
                // The poster is tried first, then the other thumbnail, then the wide image.
                Picasso.with(context)
                        .load("https://" + Global.getHostname() + item.getThumnbnail())
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(viewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context)
                                        .load("https://" + Global.getHostname() + item.getThumbnail2())
                                        .placeholder(R.drawable.grey)
                                        .error(R.drawable.grey)
                                        .into(viewHolder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                Picasso.with(context)
                                                        .load("https://" + Global.getHostname() + item.getImage_url())
                                                        .resize(480, 720)
                                                        .centerCrop()
                                                        .placeholder(R.drawable.grey)
                                                        .error(R.drawable.grey)
                                                        .into(viewHolder.image);
                                            }
                                        });
                            }
                        });
            }

            AssetManager am = context.getApplicationContext().getAssets();
            Typeface type = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
            viewHolder.title.setTypeface(type);
            if (item.getTitle() != null) {
                viewHolder.title.setText(item.getTitle().replace("\"", ""));
            }
        }
        return convertView;
    }
}
