package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> gridItems;
    String rating;
    DatabaseHandler handler;

    public ChannelAdapter(Context context, ArrayList<GridItems> gridItems, String rating) {
        this.context = context;
        this.gridItems = gridItems;
        this.rating = rating;
        handler = DatabaseHandler.getHelper(context);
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
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assign the view we are converting to a local variable
        View v = view;

        // First check to see if the view is null. if so we have to inflate it
        // to the rowview
        if (view == null) {
            // inflate the layout
            v = li.inflate(R.layout.channel_items, null);
        }
            TextView textView = v.findViewById(R.id.channelname);
            ImageView img = v.findViewById(R.id.channelLogo);

            GridItems item = gridItems.get(position);

            //set the thumbnail title
            textView.setText(item.getTitle());
            //check if PIN is enabled
            if ((rating != null) && DemoApplication.getInstance().isEnabled() && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(item.getRated()))) {
                //show a lock since the user application parental rating is less than channel parental rating or set a default if nothing is allocated
                Picasso.with(context).cancelRequest(img);
                img.setImageResource(R.drawable.ic_lock);
            } else {
                    Picasso.with(context)
                            .load("https://" + Global.getHostname() + (item.getImage_url()))
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(img);
            }

            Typeface type = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            textView.setTypeface(type);
        return v;
    }


}
