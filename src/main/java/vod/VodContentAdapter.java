/*
 * Binds a list of GridItems to grid cells that each show a title and an image. getView reuses
 * recycled cells and rebinds them on every call.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class VodContentAdapter extends BaseAdapter {
    private ArrayList<GridItems> gridItems;
    private Context context;

    public VodContentAdapter(Context context, ArrayList<GridItems> gridItems) {
        this.context = context;
        this.gridItems = gridItems;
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
        // The position doubles as the item id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (view == null) {
            // A new cell is inflated only when no recycled view is supplied. It is inflated with
            // no parent, so layout parameters from the layout root are not applied.
            view = inflater.inflate(R.layout.channel_items, null);
        }

        // bind on every call so recycled views show the current item
        TextView textview = ( TextView ) view.findViewById(R.id.channelname);
        ImageView icon = (ImageView) view.findViewById(R.id.channelLogo);
        textview.setText(gridItems.get(i).getTitle().replace("\"",""));
        // For a null URL, any pending Picasso load is cancelled so that an earlier item's image
        // cannot land in a recycled cell, and the image is cleared.
        if( gridItems.get(i).getImage_url() != null ){
            Picasso.with(context).load( gridItems.get(i).getImage_url()).fit().centerCrop().into(icon);}
        else {
            Picasso.with(context).cancelRequest(icon);
            icon.setImageDrawable(null);
        }

        // The typeface is created from the assets again on every bind.
        textview.setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/DistProTh.otf"));

        return view;
    }
}
