/*
 * Shows a grid of local drawables, one per Integer in the list, each in a grid_items3 cell with
 * its progress bar hidden and its title left as the layout has it. getView does not reuse
 * convertView, so each call inflates a new cell, and the ViewHolder is built only to fill that
 * cell and is never kept.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class GridAdapter6 extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    ArrayList<Integer>  imarray;



    public GridAdapter6(Context ct, ArrayList<Integer> imarray) {
        this.context = ct;
        this.imarray =imarray;
        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        return imarray.size();
    }

    @Override
    public Object getItem(int position) {
        return imarray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        holder = new ViewHolder();

        // A fresh cell is inflated on every call, without a parent, so the XML root's layout
        // params are not applied.
        View grid = inflater.inflate(R.layout.grid_items3, null);

        holder.image = (ImageView) grid.findViewById(R.id.icon);

        holder.progress = (ProgressBar) grid.findViewById(R.id.progress);

        holder.title = (TextView) grid.findViewById(R.id.titl);

        // The entry at position is used as a drawable resource id.
        holder.image.setImageResource(imarray.get(position));

        holder.progress.setVisibility(View.GONE);
        return grid;
    }



    public class ViewHolder {
        ImageView image;
        ProgressBar progress;
        TextView title;

    }

}
