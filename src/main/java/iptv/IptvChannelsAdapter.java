/*
 * Binds GridItems channels into rows of a list or grid, reusing rows through a ViewHolder stored
 * as each row's tag. getView fills in the channel name and an optional description line. It then
 * shows either a lock icon or a picture, resolved through a chain of Picasso requests that
 * alternate cache-only and network loads. Each failed request's onError starts the next, and
 * successful stages are logged with a numbered tag.
 */
package iptv;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class IptvChannelsAdapter extends BaseAdapter {
    private static final String TAG = IptvChannelsAdapter.class.getSimpleName();
    private Context context;

    /**
     * List shared with the caller; the count, item and view lookups all read it at call time.
     */
    private ArrayList<GridItems> iptvchannelsArray;
    LayoutInflater inflater;


    //Setting Up the constructor

    public IptvChannelsAdapter(Context context, ArrayList<GridItems> imageData) {
        this.context = context;
        this.iptvchannelsArray = imageData;

        inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        return iptvchannelsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return iptvchannelsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so the same channel gets a different id once the list
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        View rowView;

        // A row is inflated only when no recycled view is offered. Its child lookups happen once
        // and are kept in the holder set as the tag.
        if (convertView == null) {
            viewholder = new ViewHolder();


            rowView = inflater.inflate(R.layout.iptvc_hannel_items, parent, false);


            viewholder.title =  rowView.findViewById(R.id.channelname);
            viewholder.image =  rowView.findViewById(R.id.channelLogo);
            viewholder.channelshowname=rowView.findViewById(R.id.channelshowname);


            rowView.setTag(viewholder);
        } else {
            // A recycled row must carry a ViewHolder tag, which every row inflated here does.
            viewholder = (ViewHolder) convertView.getTag();
            rowView=convertView;
        }

        GridItems channel = iptvchannelsArray.get(position);

        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        viewholder.title.setTypeface(typeface);

        // With a null title, a recycled row keeps the title it showed before.
        if (channel.getTitle() != null) {

            viewholder.title.setText(channel.getTitle());
        }

        // The description line is shown only for a non-null, non-empty description and hidden
        // otherwise, so recycled rows never keep an old description.
        if (channel.getDescription() != null && !channel.getDescription().equals("" )) {
            viewholder.channelshowname.setText(channel.getDescription());
            viewholder.channelshowname.setTypeface(typeface);
            viewholder.channelshowname.setVisibility(View.VISIBLE);
        }
        else {
           viewholder.channelshowname.setVisibility(View.GONE);

        }

        // Unlike the slider there is no advertisement check: any channel reported as locked shows
        // the lock icon while the application switch is on.
        if(DemoApplication.getInstance().isEnabled() && (IptvFragment.isChannelLocked(channel.getId()))){

            viewholder.image.setImageResource(R.drawable.ic_lock);

        }

        else {
            // Each URL defaults to the hostname when the item's field is null or empty.
            String hostname = Global.getHostname();

            String finalthumbnailhigh = hostname;
            String finalthumbnail = hostname;
            String finalImage = hostname;

            String finalChannel = hostname;



            if (channel.getBanner() != null && !channel.getBanner().isEmpty()) {
                finalthumbnailhigh = channel.getPreview();

            }
            if (channel.getThumbnail() != null && !channel.getThumbnail().isEmpty()) {
                finalthumbnail = channel.getThumbnail();

            }

            if (channel.getImage_url() != null && !channel.getImage_url().isEmpty()) {
                finalImage = channel.getImage_url();

            }


            if (channel.getChannelicon() != null && !channel.getChannelicon().isEmpty()) {
                finalChannel = channel.getChannelicon();

            }

            // Fallback order is thumbnail from cache, thumbnail from network, channel icon from
            // cache, then channel icon from network. Every request is resized to 480 by 270
            // pixels.
            final String thumbnailUrl=finalthumbnail;
            final String channelIconUrl=finalChannel;
            // Copy of the holder for capture by the anonymous callbacks, which need an effectively
            // final reference.
            ViewHolder finalViewholder = viewholder;
            Picasso.with(context).load(finalthumbnail).resize(480,270)
                    .noFade()
                    .placeholder(R.drawable.grey)
                    .error(R.drawable.grey)
                    .networkPolicy(NetworkPolicy.OFFLINE).into(viewholder.image, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG,"Picasso_1_"+ thumbnailUrl);
                }

                @Override
                public void onError() {
                    Picasso.with(context).load(thumbnailUrl).resize(480,270).noFade()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey).into(finalViewholder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG,"Picasso_2_"+thumbnailUrl);
                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(channelIconUrl).resize(480,270).noFade().
                                    networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(finalViewholder.image, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.e(TAG,"Picasso_3_"+channelIconUrl);
                                        }

                                        @Override
                                        public void onError() {
                                            // Last attempt: its empty onError ends the chain,
                                            // leaving the grey error drawable if the icon cannot
                                            // be loaded.
                                            Picasso.with(context).load(channelIconUrl).resize(480,270)
                                                    .error(R.drawable.grey).
                                                    placeholder(R.drawable.grey).noFade()
                                                    .into(finalViewholder.image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            Log.e(TAG,"Picasso_4_"+channelIconUrl);
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });

                                        }
                                    });
                        }
                    });
                }
            });



        }

        return rowView;
    }
    /**
     * Holds the three child views looked up once per inflated row.
     */
    public  class ViewHolder {
        TextView title;
        ImageView image;
        TextView channelshowname;
    }

}
