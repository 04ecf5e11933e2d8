/*
 * Feeds a Spinner with one text row per GridItems entry, each showing the item's season. getView
 * inflates a row only when no recycled view is offered, and caches its TextView in a ViewHolder
 * stored as the view's tag.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GridItems> gridItems;
    String rating;

    public SpinnerAdapter(Context context, ArrayList<GridItems> gridItems) {

        this.context = context;
        this.gridItems = gridItems;
    }

    static class ViewHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // TextView is looked up once.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_spinner_item, parent, false);
            viewHolder.title = convertView.findViewById(R.id.spinner_item_);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set as its tag at creation, which avoids
            // calling findViewById again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GridItems item = gridItems.get(position);
        viewHolder.title.setText(item.getSeason());

        return convertView;
    }
}
