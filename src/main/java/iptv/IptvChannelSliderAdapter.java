/*
 * Feeds a ViewPager-style slider with one page per GridItems entry, filling in each page's title
 * and either a lock icon or a remotely loaded picture. instantiateItem builds and attaches each
 * page and returns the page view itself as the key. isViewFromObject compares against that key and
 * destroyItem removes it. The picture is loaded through a chain of nested Picasso callbacks in
 * which each onError starts the next attempt, so a page has one request in flight at a time.
 * Tapping a page copies the item's details into static Global fields and then reports the page
 * position to the listener given at construction.
 */
package iptv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.CustomClickListener;
import vod.GridItems;

public class IptvChannelSliderAdapter extends PagerAdapter {
    /**
     * Backing list, kept by reference and read by position, so changes the caller makes to it
     * reach the pager only after the pager is told the data changed.
     */
    private List<GridItems> advertisementsList;
    private static final String TAG = IptvChannelSliderAdapter.class.getSimpleName();
    private int pos = 0;
    /**
     * Must be non-null, since onClick calls it without a check.
     */
    CustomClickListener.onAdapterItemClick clickListener;

    public IptvChannelSliderAdapter(Context ctx, List<GridItems> advertisementsList, CustomClickListener.onAdapterItemClick clickListener) {
        // Only references are stored here; no views are created until the pager asks for a page.
        this.advertisementsList = advertisementsList;
        this.clickListener = clickListener;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the very view it adds as the page key;
        // View.equals is identity, so only that view matches.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // The count is read from the list on every call, so an empty list gives a pager with no
        // pages.
        return advertisementsList.size();

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The layout is inflated without attaching it (false), because the page is added to the
        // container explicitly further down.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_slider_layout, container, false);
        final ImageView imageView = view.findViewById(R.id.channelLogo);
        final TextView channelname=view.findViewById(R.id.channelname);
        final ProgressBar progressbar=view.findViewById(R.id.progress);

        final GridItems advertisement = advertisementsList.get(position);
        // Both views start hidden. The title is shown again only when it is non-null, and the
        // progress bar is never made visible here.
        channelname.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        if (advertisement.getTitle() != null) {

            channelname.setText(advertisement.getTitle());
            channelname.setVisibility(View.VISIBLE);
        }

        // The lock icon replaces the picture only when the item is not an advertisement (an
        // isAdvertisement() value of 1 skips the check), the application-level switch is on and
        // IptvFragment reports this channel id as locked.
        if (advertisement.isAdvertisement() != 1 && DemoApplication.getInstance().isEnabled() && (IptvFragment.isChannelLocked(advertisement.getId()))) {
            imageView.setImageResource(R.drawable.ic_lock);
        } else {

            // Each candidate URL defaults to the hostname and is replaced only by a non-null,
            // non-empty value from the item. For example, an item with an empty banner and
            // thumbnail makes those stages request the hostname.
            String hostname = Global.getHostname();
            String finalbanner = hostname;
            String finalChannel = hostname;

            if (advertisement.getBanner() != null && !advertisement.getBanner().isEmpty()) {
                finalbanner = advertisement.getBanner();

            }
            String finalImage = hostname;

            if (advertisement.getImage_url() != null && !advertisement.getImage_url().isEmpty()) {
                finalImage = advertisement.getImage_url();

            }

            String finalThumbnail = hostname;

            if (advertisement.getThumbnail() != null && !advertisement.getThumbnail().isEmpty()) {
                finalThumbnail = advertisement.getThumbnail();

            }


            if (advertisement.getChannelicon() != null && !advertisement.getChannelicon().isEmpty()) {
                finalChannel = advertisement.getChannelicon();

            }
            // Fallback chain: image, thumbnail, banner, channel icon; each tried from cache first, then from network
            final String channelIconUrl = finalChannel;
            // Effectively final copies are needed because the anonymous callbacks below capture
            // them.
            final String imageUrl = finalImage;
            final String thumbnailUrl = finalThumbnail;
            final String bannerUrl = finalbanner;
            // With NetworkPolicy.OFFLINE the first attempt is served only from Picasso's cache.
            // fit() scales to the ImageView's laid-out size, and the grey drawable covers both
            // loading and failure.
            Picasso.with(container.getContext()).load(finalImage)
                    .noFade().fit()
                    .placeholder(R.drawable.grey).networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.grey)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            // Retries the same image URL with no network policy, so this request
                            // may download it.
                            Picasso.with(container.getContext()).load(imageUrl)
                                    .noFade().fit().placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // Thumbnail stage, cache only, reached only after both
                                            // image attempts fail. For example, an item whose
                                            // image is neither cached nor downloadable but whose
                                            // thumbnail is cached stops here, at the third
                                            // request.
                                            Picasso.with(container.getContext()).load(thumbnailUrl).noFade().fit().networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.grey)
                                                    .error(R.drawable.grey).into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    // Same thumbnail URL, now allowed to go to the
                                                    // network.
                                                    Picasso.with(container.getContext()).load(thumbnailUrl)
                                                            .noFade().fit().placeholder(R.drawable.grey)
                                                            .error(R.drawable.grey)
                                                            .into(imageView, new Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // Banner stage, cache only, reached after all four
                                                                    // image and thumbnail attempts fail.
                                                                    Picasso.with(container.getContext()).load(bannerUrl).networkPolicy(NetworkPolicy.OFFLINE).noFade().fit().placeholder(R.drawable.grey)
                                                                            .error(R.drawable.grey).into(imageView, new Callback() {
                                                                        @Override
                                                                        public void onSuccess() {

                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            // Banner from the network.
                                                                            Picasso.with(container.getContext()).load(bannerUrl)
                                                                                    .noFade().fit().placeholder(R.drawable.grey)
                                                                                    .error(R.drawable.grey)
                                                                                    .into(imageView, new Callback() {
                                                                                        @Override
                                                                                        public void onSuccess() {

                                                                                        }

                                                                                        @Override
                                                                                        public void onError() {

                                                                                            // Channel icon stage, cache only.
                                                                                            Picasso.with(container.getContext()).load(channelIconUrl)
                                                                                                    .noFade().fit().placeholder(R.drawable.grey).networkPolicy(NetworkPolicy.OFFLINE)
                                                                                                    .error(R.drawable.grey)
                                                                                                    .into(imageView, new Callback() {
                                                                                                        @Override
                                                                                                        public void onSuccess() {

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onError() {
                                                                                                            // The final attempt has no callback, so if the
                                                                                                            // channel icon also fails to download, the grey
                                                                                                            // error drawable stays in place.
                                                                                                            Picasso.with(container.getContext()).load(channelIconUrl)
                                                                                                                    .noFade().fit().placeholder(R.drawable.grey)
                                                                                                                    .error(R.drawable.grey)
                                                                                                                    .into(imageView);
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    });
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                }
                                            });
                                        }
                                    });


                        }
                    });
        }

        // The font is read from assets on every page instantiation. Locale.US keeps the formatted
        // path the same whatever the device locale.
        Typeface typeface = Typeface.createFromAsset(container.getContext().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        channelname.setTypeface(typeface);
        // Index 0 inserts the page at the front of the container's children.
        container.addView(view, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All Global fields are written before the listener is notified, so whatever
                // onClickItems triggers already sees this item's title, description, watermark and
                // logo.
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType= Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.showTitle = advertisement.getTitle();
                Global.channelName= advertisement.getTitle();
                Global.showDescription = advertisement.getDescription();
                Global.waterMark = advertisement.getWatermark();
                // The logo URL is looked up in the local channel table by the current user's
                // server username and the channel id, not taken from the item.
                Global.LogoUrl = DemoApplication.getDatabaseHelper().getChannelThumb(Global.getUser().getServerUsername(),"table_iptv_channels",advertisement.getId());
                // position is the value captured when this page was built, passed on as a string.
                clickListener.onClickItems(String.valueOf(position));
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state, so restoreState has nothing to
        // read back and pages are rebuilt from the list.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

}
