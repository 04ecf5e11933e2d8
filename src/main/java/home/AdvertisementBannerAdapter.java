/*
 * Feeds a ViewPager with one banner page per item, and each page's inflated view is also the key
 * the pager tracks. instantiateItem picks what a page shows: a bundled drawable for deeplink
 * items, a lock icon for a locked channel, and otherwise a chain of remote images in which each
 * Picasso failure callback starts the next request. A tap hands the page position, as a string, to
 * the listener given at construction. The list is kept by reference, so later changes the caller
 * makes to it reach getCount and the tap check.
 */
package home;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import iptv.IptvFragment;

import java.util.List;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.CustomClickListener;
import vod.GridItems;

public class AdvertisementBannerAdapter extends PagerAdapter {

    private List<GridItems> advertisementsList;
    /**
     * Receives the tapped page's position as a decimal string, e.g. "2" for the third banner.
     */
    CustomClickListener.onAdapterItemClick clickListener;
    private static final String TAG = AdvertisementBannerAdapter.class.getSimpleName();
    private int pos = 0;

    public AdvertisementBannerAdapter(Context context, List<GridItems> advertisementsList, CustomClickListener.onAdapterItemClick listener) {
        this.advertisementsList = advertisementsList;
        this.clickListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so a view matches only its own
        // key.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return advertisementsList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_advertisement_banner, container, false);
        ImageView imageView = view.findViewById(R.id.channelLogo);

        GridItems item = advertisementsList.get(position);

        // A deeplink item with a nonzero temporary icon shows that bundled drawable and skips both
        // the lock check and the network chain.
        if (item.isDeeplink() && item.getTempIcon() != 0) {
            Picasso.with(container.getContext()).load(item.getTempIcon()).into(imageView);
        } else if (item.isAdvertisement() == 1 || !DemoApplication.getInstance().isEnabled() || !IptvFragment.isChannelLocked(item.getId())) {

            // A page reaches this branch when isAdvertisement() returns 1, when DemoApplication's
            // isEnabled() is false, or when the channel is not locked. Only a non-advertisement,
            // locked channel with isEnabled() true falls through to the lock icon.
            final String bannerUrl;

            if (item.getBanner() != null && item.getBanner().contains(":")) {
                String prefix = item.getBanner().substring(item.getBanner().indexOf(":"));
                bannerUrl = "https" + prefix;
            } else {
                // A missing banner, or one without a colon (no scheme to replace), falls back to the
                // host name. The same rule applies to the three sources below.
                bannerUrl = Global.getHostname();
            }


            final String imageUrl;

            if (item.getImage_url() != null && item.getImage_url().contains(":")) {
                String prefix = item.getImage_url().substring(item.getImage_url().indexOf(":"));
                imageUrl = "https" + prefix;
            } else {
                imageUrl = Global.getHostname();
            }


            final String thumbnailUrl;

            if (item.getThumbnail() != null && item.getThumbnail().contains(":")) {
                String prefix = item.getThumbnail().substring(item.getThumbnail().indexOf(":"));
                thumbnailUrl = "https" + prefix;
            } else {
                thumbnailUrl = Global.getHostname();
            }

            final String channelIconUrl;

            if (item.getChannelicon() != null && item.getChannelicon().contains(":")) {
                String prefix = item.getChannelicon().substring(item.getChannelicon().indexOf(":"));
                channelIconUrl = "https" + prefix;
            } else {
                channelIconUrl = Global.getHostname();
            }

            // Fall back banner -> image url -> thumbnail -> channel icon
            if (container != null && container.getContext() != null) {
                // Each attempt is resized to 1280x720, with the grey drawable as placeholder and
                // error image. Host-name fallbacks are requested like any other URL, so a missing
                // banner still makes one request before the image URL is tried.
                Picasso.with(container.getContext()).load("" + bannerUrl).resize(1280, 720).placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e("HomeAds", "Success_" + bannerUrl);
                    }

                    @Override
                    public void onError() {
                        Log.e("HomeAds", "Error_" + bannerUrl);
                        // Each failure callback starts only the next source, so a page makes at
                        // most four requests, one after another.
                        if (container != null && container.getContext() != null) {
                            Picasso.with(container.getContext()).load("" + imageUrl).resize(1280, 720).placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("HomeAds", "Success_" + imageUrl);
                                }

                                @Override
                                public void onError() {
                                    Log.e("HomeAds", "Error_" + imageUrl);
                                    if (container != null && container.getContext() != null) {

                                        Picasso.with(container.getContext()).load("" + thumbnailUrl).resize(1280, 720).placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.e("HomeAds", "Success_" + thumbnailUrl);
                                            }

                                            @Override
                                            public void onError() {
                                                Log.e("HomeAds", "Error_" + thumbnailUrl);
                                                if (container != null && container.getContext() != null) {
                                                    Picasso.with(container.getContext()).load("" + channelIconUrl).resize(1280, 720).placeholder(R.drawable.grey).error(R.drawable.grey).into(imageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            Log.e("HomeAds", "Success_" + channelIconUrl);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // Last source: nothing more is tried, so the grey
                                                            // error drawable stays.
                                                            Log.e("HomeAds", "Error_" + channelIconUrl);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });


            }

        } else {
            // A non-advertisement item whose channel is locked while isEnabled() is true.
            imageView.setImageResource(R.drawable.ic_lock);
        }

        // The view is added here before it is returned, because destroyItem later removes this
        // same view, found through the returned key.
        container.addView(view, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click listener
                if (position >= 0 && position < advertisementsList.size()) {
                    // position is captured when the page is built. Checking it against the list's
                    // current size stops a tap from reporting an index the list no longer holds
                    // after it shrank.
                    clickListener.onClickItems(String.valueOf(position));
                }
            }
        });
        return view;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Null here and an empty restoreState mean no adapter state is saved, so pages are always
        // rebuilt from the list.
        return null;
    }
}
