/*
 * Backs a guide list in which each row is one ChannelItem: a channel icon plus the titles of up to
 * two shows from the first two entries of its IPTV show list. Tapping a title packs that show's
 * id, title, description, start and end seconds, image and channel icon into a Bundle. It then
 * adds a TvGuideDetailFragment over R.id.frame on the back stack; that Bundle is the source of the
 * fragment's arguments. Rows are recycled through a ViewHolder stored in the view tag.
 */
package epg;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.ChannelItem;

public class TvGuideListAdapter extends BaseAdapter
{

    /**
     * Held by reference, not copied, so getCount and getItem see later changes to the caller's
     * list on the next refresh.
     */
    private ArrayList<ChannelItem> showsArrayList;
    int lastPos = -1;
    /**
     * Supplies the support fragment manager used when a title is tapped.
     */
    FragmentActivity activity;

    public TvGuideListAdapter(FragmentActivity activity, Context context, ArrayList<ChannelItem> showsArrayList)
    {
        this.activity = activity;
        this.showsArrayList = showsArrayList;
    }

    @Override
    public int getCount()
    {
        return showsArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return showsArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    /**
     * Caches the two title views and the icon, so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        TextView showName, showName2;
        ImageView showIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Context context = parent.getContext();
        ViewHolder viewHolder;

        // A new row is inflated and its holder stored in the tag; a recycled row reuses its
        // holder, so every view state below must be set on each call to overwrite what the
        // previous row left.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_tv_shows, parent, false);
            viewHolder.showName = convertView.findViewById(R.id.show_title);
            viewHolder.showName2 = convertView.findViewById(R.id.show_title2);
            viewHolder.showIcon = convertView.findViewById(R.id.show_icon);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each row needs at least one show in its list, because index 0 is read unconditionally
        // below.
        if (showsArrayList.size() > 0) {
            final ChannelItem channelItem = showsArrayList.get(position);
            Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
            viewHolder.showName.setTypeface(font);
            viewHolder.showName2.setTypeface(font);
            // With two or more shows, the first two titles fill both views and any further shows
            // are not displayed. With one show, only the first view is used, showing the
            // to-be-announced text for a null or blank title, and the second view is hidden.
            if (showsArrayList.get(position).getIptvChannelsList().size() > 1) {
                viewHolder.showName2.setVisibility(View.VISIBLE);
                viewHolder.showName.setText(showsArrayList.get(position).getIptvChannelsList().get(0).getTitle());
                viewHolder.showName2.setText(showsArrayList.get(position).getIptvChannelsList().get(1).getTitle());
            } else {

                if (channelItem.getIptvChannelsList().get(0).getTitle() != null && !channelItem.getIptvChannelsList().get(0).getTitle().trim().equals("")) {
                    viewHolder.showName.setText(channelItem.getIptvChannelsList().get(0).getTitle());
                    viewHolder.showName2.setVisibility(View.GONE);
                } else {
                    viewHolder.showName.setText(R.string.to_be_announced);
                    viewHolder.showName2.setVisibility(View.GONE);
                }
            }

            // Fall back to the first show's thumbnail when the channel icon fails to load
            Picasso.with(context).load(!channelItem.getChannelicon().isEmpty() ? channelItem.getChannelicon() : Global.getHostname()).fit().centerCrop().placeholder(R.drawable.grey).error(R.drawable.grey).into(viewHolder.showIcon, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // Second attempt with the first show's thumbnail, again using the host name
                    // when the thumbnail is empty.
                    Picasso.with(context).load(!channelItem.getIptvChannelsList().get(0).getThumbnail().isEmpty() ? channelItem.getIptvChannelsList().get(0).getThumbnail() : Global.getHostname()).fit().centerCrop().placeholder(R.drawable.grey).error(R.drawable.grey).into(viewHolder.showIcon);
                }

            });


            // Opens details for the first show. Start and end are parsed with Long.parseLong, so
            // they must be plain digit strings such as "1000" and "4600"; the detail fragment
            // treats them as epoch seconds.
            viewHolder.showName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(showsArrayList!=null && showsArrayList.size()>0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", showsArrayList.get(position).getIptvChannelsList().get(0).getId());
                        bundle.putString("showname", showsArrayList.get(position).getIptvChannelsList().get(0).getTitle());
                        bundle.putString("showDetail", showsArrayList.get(position).getIptvChannelsList().get(0).getDescription());
                        bundle.putLong("showTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(0).getTime()));
                        bundle.putLong("endTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(0).getEndTime()));
                        bundle.putString("showImage", showsArrayList.get(position).getIptvChannelsList().get(0).getImage_url());
                        bundle.putString("channelIcon", showsArrayList.get(position).getIptvChannelsList().get(0).getChannelicon());

                        TvGuideDetailFragment tvGuideDetailFragment = new TvGuideDetailFragment();
                        tvGuideDetailFragment.setArguments(bundle);
                        FragmentTransaction  fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        // add rather than replace keeps the guide list underneath, and
                        // addToBackStack lets the detail fragment's back controls pop it off
                        // again.
                        fragmentTransaction.add(R.id.frame, tvGuideDetailFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            });
            // Same as the first title but for the show at index 1; this view is visible only when
            // the row has at least two shows.
            viewHolder.showName2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(showsArrayList!=null && showsArrayList.size()>0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", showsArrayList.get(position).getIptvChannelsList().get(1).getId());
                        bundle.putString("showname", showsArrayList.get(position).getIptvChannelsList().get(1).getTitle());
                        bundle.putString("showDetail", showsArrayList.get(position).getIptvChannelsList().get(1).getDescription());
                        bundle.putLong("showTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(1).getTime()));
                        bundle.putLong("endTime", Long.parseLong(showsArrayList.get(position).getIptvChannelsList().get(1).getEndTime()));
                        bundle.putString("showImage", showsArrayList.get(position).getIptvChannelsList().get(1).getImage_url());
                        bundle.putString("channelIcon", showsArrayList.get(position).getIptvChannelsList().get(1).getChannelicon());

                        TvGuideDetailFragment tvGuideDetailFragment = new TvGuideDetailFragment();
                        tvGuideDetailFragment.setArguments(bundle);
                        FragmentTransaction  fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.frame, tvGuideDetailFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            });

        }
        return convertView;

    }
}
