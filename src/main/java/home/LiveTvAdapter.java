/*
 * Shows live TV channels as RecyclerView rows with a title and a logo, and the row count is the
 * size given at construction. onBindViewHolder chooses between a bundled deeplink icon, a lock
 * icon and the remote path. The remote path collects the item's non-empty image sources and hands
 * them to loadImage, whose Picasso failure callbacks call loadNext to try the next one. One
 * isImageLoaded flag is shared by all rows and set by the most recent request. Tapping a row
 * passes its GridItems to the listener.
 */
package home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import iptv.IptvFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class LiveTvAdapter extends RecyclerView.Adapter<LiveTvAdapter.ItemHolder> {

    private Context mContext;
    private List<GridItems> liveTvContentList;
    private onChannelsClickListener mChannelListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;
    boolean isImageLoaded = false;
    /**
     * Row count given to the RecyclerView. onBindViewHolder reads the list at every position below
     * it, so it must not exceed the list's size. For example, size 6 over a list of 10 shows the
     * first six channels.
     */
    int size;

    public LiveTvAdapter(Context mContext, List<GridItems> liveTvContentList, onChannelsClickListener mChannelListener, int size) {
        this.mContext = mContext;
        this.liveTvContentList = liveTvContentList;
        this.mChannelListener = mChannelListener;
        this.size = size;
        // Loaded once from "fonts/dist.otf" and applied to every title.
        typeface = Typeface.createFromAsset(mContext.getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        databaseHandler = DemoApplication.getDatabaseHelper();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_home_live_tv_items, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        itemHolder.contentTitleText.setText(liveTvContentList.get(i).getTitle());
        itemHolder.contentTitleText.setTypeface(typeface);
        //If the deeplink Item
        if (liveTvContentList.get(i).isDeeplink() && liveTvContentList.get(i).getTempIcon() != 0) {
            // A deeplink row with a nonzero temporary icon shows that drawable whatever its lock
            // state.
            Picasso.with(mContext).load(liveTvContentList.get(i).getTempIcon()).into(itemHolder.contentImageView);
        } else if (DemoApplication.getInstance().isEnabled()) {

            // The lock check runs only when DemoApplication's isEnabled() is true. Otherwise every
            // non-deeplink row goes to loadImage.
            if (IptvFragment.isChannelLocked(liveTvContentList.get(i).getId())) {
                // fit() scales the lock drawable to the image view's measured size.
                Picasso.with(mContext).load(R.drawable.ic_lock).fit().into(itemHolder.contentImageView);
            } else {
                loadImage(itemHolder, i);
            }
        } else {
            loadImage(itemHolder, i);
        }
    }

    /**
     * A source counts only when it is non-null and non-empty, so the host-name default is never
     * requested. A row with none of the four gets no request. Example: no preview, thumbnail "t",
     * channel icon "c" gives candidates ["t", "c"], and "t" is tried cache-first because
     * previewFlag is false.
     */
    private void loadImage(ItemHolder itemHolder, int i) {
        // Load the image Priority Wise
        //Preview->Thumbnail->ImageUrl->Channel Icon
        String hostname = Global.getHostname();

        boolean previewFlag = false;
        String previewUrl = hostname;

        if (liveTvContentList.get(i).getPreview() != null && !liveTvContentList.get(i).getPreview().isEmpty()) {
            previewUrl = liveTvContentList.get(i).getPreview();
            previewFlag = true;
        }


        boolean thumbnailFlag = false;
        String thumbnailUrl = hostname;

        if (liveTvContentList.get(i).getThumbnail() != null && !liveTvContentList.get(i).getThumbnail().isEmpty()) {
            thumbnailUrl = liveTvContentList.get(i).getThumbnail();
            thumbnailFlag = true;
        }

        boolean imageUrlFlag = false;
        String imageUrl = hostname;

        if (liveTvContentList.get(i).getImage_url() != null && !liveTvContentList.get(i).getImage_url().isEmpty()) {
            imageUrl = liveTvContentList.get(i).getImage_url();
            imageUrlFlag = true;
        }

        boolean channelIconFlag = false;
        String channelIconUrl = hostname;

        if (liveTvContentList.get(i).getChannelicon() != null && !liveTvContentList.get(i).getChannelicon().isEmpty()) {
            channelIconUrl = liveTvContentList.get(i).getChannelicon();
            channelIconFlag = true;
        }

        // The preview is fetched with the normal network policy. The later candidates try the
        // local cache first, and each one is asked for only when the one before it has failed.
        List<String> candidates = new ArrayList<>();
        if (previewFlag) {
            candidates.add(previewUrl);
        }
        if (thumbnailFlag) {
            candidates.add(thumbnailUrl);
        }
        if (imageUrlFlag) {
            candidates.add(imageUrl);
        }
        if (channelIconFlag) {
            candidates.add(channelIconUrl);
        }
        if (!candidates.isEmpty()) {
            // subList is a view over candidates, so each step slices the remaining tail without
            // copying. ["p","t","c"] starts "p" with ["t","c"] waiting, then "t" with ["c"], then
            // "c" with an empty tail, where the chain ends.
            loadImage(itemHolder, candidates.get(0), !previewFlag, candidates.subList(1, candidates.size()));
        }
    }

    /**
     * With offlineLoading set, the image is read only from the local cache
     * (NetworkPolicy.OFFLINE). On a cache miss, the same URL is requested again over the network.
     * A final failure starts the first of the next candidates. The grey drawable shows while
     * loading and after a final failure, and noFade skips the fade-in.
     */
    private boolean loadImage(ItemHolder itemHolder, final String imageUrl, boolean offlineLoading, final List<String> next) {
        // Reset before every request, so after a failed candidate the flag stays false until a
        // later request succeeds.
        setImageLoaded(false);
        if (offlineLoading) {
            Picasso.with(mContext).load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(itemHolder.contentImageView, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    setImageLoaded(true);
                }

                @Override
                public void onError() {
                    Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(itemHolder.contentImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            setImageLoaded(true);
                        }

                        @Override
                        public void onError() {
                            // The cache read and the network retry both failed, so the next
                            // candidate, if any, starts.
                            loadNext(itemHolder, next);
                        }
                    });
                }
            });
        } else {
            // Network-first path, used only when the first candidate is the preview.
            Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.grey).error(R.drawable.grey).noFade().into(itemHolder.contentImageView, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    setImageLoaded(true);
                }

                @Override
                public void onError() {
                    loadNext(itemHolder, next);
                }
            });
        }

        // Read right after the requests are handed to Picasso, so it is true only if a success
        // callback has already run by then. The callers in this class ignore the result.
        return isImageLoaded;

    }

    /** Starts the first of the remaining candidates, if any, after the one before it failed. */
    private void loadNext(ItemHolder itemHolder, List<String> next) {
        if (!next.isEmpty()) {
            loadImage(itemHolder, next.get(0), true, next.subList(1, next.size()));
        }
    }

    /**
     * A single field for the whole adapter, so it shows how the last finished request of any row
     * ended, not necessarily the row being bound.
     */
    void setImageLoaded(boolean loaded) {
        isImageLoaded = loaded;
    }

    @Override
    public int getItemCount() {
        // Comes from the constructor, not the list, so adding items to the list does not add rows.
        return size;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {

        TextView contentTitleText;
        ImageView contentImageView;

        private ItemHolder(View itemView) {
            super(itemView);
            contentImageView = itemView.findViewById(R.id.channelLogo);
            contentTitleText = itemView.findViewById(R.id.channelname);
            // The position is read at tap time, so the item matches the row's current place.
            itemView.setOnClickListener(view -> mChannelListener.onChannelClick(liveTvContentList.get(getAdapterPosition())));
        }
    }

    /**
     * Implemented by whoever builds the adapter. It receives the whole channel item.
     */
    interface onChannelsClickListener {
        void onChannelClick(GridItems item);
    }
}
