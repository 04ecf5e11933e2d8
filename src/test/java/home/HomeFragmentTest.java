package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import advertisement.AdvertisementFragment;
import iptv.IptvFragment;
import testing.AppRun;
import vod.ContentDetail;
import vod.GridItems;
import vod.VodChannelList;

@RunWith(testing.AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeFragmentTest {

    @Before
    public void freshProcess() {
        AppRun.freshEpg();
        AppRun.freshDatabase();
    }

    static Fragment shown(MobileActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Opens the main screen and waits until Home shows the stand-in's channels and shows (the parental settings'
     * arrival reloads the rows once).
     */
    static MobileActivity openHome() throws Exception {
        MobileActivity main = AppRun.openMain();
        AppRun.settle(500);
        AppRun.waitFor(() -> AppRun.texts(main.findViewById(R.id.tvshowsRecyclerView)).contains("Jungle Jam")
                && AppRun.texts(main.findViewById(R.id.newsRecyclerView)).contains("World News"), 30000);
        return main;
    }

    @Test
    public void homeShowsTheRowsAndItsTapsPlayOpenAndSwitch() throws Exception {
        MobileActivity main = openHome();
        assertEquals(Arrays.asList("News 24", "World News", "Sports One"),
                AppRun.texts(main.findViewById(R.id.livetvRecyclerView)).subList(0, 3));
        assertEquals(Arrays.asList("Sports One", "Sports Two"), AppRun.texts(main.findViewById(R.id.sportsRecyclerView)));
        assertEquals(Arrays.asList("News 24", "World News"), AppRun.texts(main.findViewById(R.id.newsRecyclerView)));
        assertTrue(AppRun.texts(main.findViewById(R.id.entertainmentRecyclerView)).contains("LOOP"));
        // A live tile shows its channel's preview (480 x 270), the first of its pictures, also when it is bound
        // with none of them in memory.
        for (GridItems channel : DemoApplication.getDatabaseHelper().getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels"))
            for (String picture : Arrays.asList(channel.getPreview(), channel.getBanner(), channel.getChannelicon()))
                Picasso.with(main).invalidate(picture);
        RecyclerView live = main.findViewById(R.id.livetvRecyclerView);
        live.getAdapter().notifyDataSetChanged();
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // Picasso delivers in batches
            Drawable logo = ((ImageView) AppRun.childShowing(live, "News 24").findViewById(R.id.channelLogo)).getDrawable();
            return logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap().getWidth() == 480;
        }, 10000);

        AppRun.childShowing(main.findViewById(R.id.livetvRecyclerView), "News 24").performClick();
        Intent player = AppRun.nextStarted(main, 10000);
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("1001", player.getStringExtra("id"));
        assertTrue(player.getDataString(), player.getDataString().contains("&channelID=1001&"));
        assertEquals("News 24", Global.channelName);

        // Parental control is on for this subscriber: a show asks for the PIN (no rating levels are stored yet).
        ((RecyclerView) main.findViewById(R.id.tvshowsRecyclerView)).getChildAt(0).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.enterPassword)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof ContentDetail, 10000);
        AppRun.settle(200);
        assertTrue(AppRun.texts(main.findViewById(R.id.frame)).contains("Jungle Jam"));
        main.onBackPressed();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof HomeFragment, 5000);

        main.findViewById(R.id.liveTvTextView).performClick();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof IptvFragment, 5000);
        main.onBackPressed();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof HomeFragment, 5000);
        main.findViewById(R.id.tvShowsTextView).performClick();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof VodChannelList, 5000);
    }

    @Test
    public void homeOpenedAgainShowsTheCachedRowsAsFetched() throws Exception {
        MobileActivity main = openHome();
        RecyclerView shows = main.findViewById(R.id.tvshowsRecyclerView);
        int fetched = shows.getAdapter().getItemCount();

        main.findViewById(R.id.iptvButton).performClick();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof IptvFragment, 5000);
        main.onBackPressed();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof HomeFragment, 5000);
        // The sports and news rows are taken from the cached channels a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> AppRun.texts(main.findViewById(R.id.tvshowsRecyclerView)).contains("Jungle Jam")
                && AppRun.texts(main.findViewById(R.id.newsRecyclerView)).contains("World News"), 10000);
        assertEquals(10, fetched);
        assertEquals(fetched, ((RecyclerView) main.findViewById(R.id.tvshowsRecyclerView)).getAdapter().getItemCount());
        // The live row and the sports row are read from the cache: in the order the app stored the channels.
        List<String> stored = AppRun.storedChannels(), live = AppRun.texts(main.findViewById(R.id.livetvRecyclerView));
        assertEquals(stored.subList(0, live.size()), live);
        assertEquals(AppRun.CHANNELS.size(), ((RecyclerView) main.findViewById(R.id.livetvRecyclerView)).getAdapter().getItemCount());
        stored.retainAll(Arrays.asList("Sports One", "Sports Two"));
        assertEquals(stored, AppRun.texts(main.findViewById(R.id.sportsRecyclerView)));
    }

    /** The page of the banner the user sees. */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    @Test
    public void bannerTapFollowsTheRedirect() throws Exception {
        MobileActivity main = openHome();
        // The banners are asked for two seconds after the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager banner = main.findViewById(R.id.autoScrollViewPager);
        AppRun.waitFor(() -> banner.getAdapter() instanceof AdvertisementBannerAdapter && banner.getAdapter().getCount() == 3, 10000);

        // Method 1: the page inside the app, closed by Back.
        currentPage(banner).performClick();
        AppRun.waitFor(() -> shown(main, R.id.fragmentContainer) instanceof AdvertisementFragment, 10000);
        WebView page = main.findViewById(R.id.advertisementWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/portal/ads/7"));
        main.onBackPressed();
        AppRun.waitFor(() -> shown(main, R.id.fragmentContainer) == null, 5000);

        // Method 2: the browser.
        banner.setCurrentItem(1, false);
        AppRun.settle(100);
        currentPage(banner).performClick();
        Intent browser = AppRun.nextStarted(main, 10000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/portal/ads/8"));

        // A tap while the portal cannot be reached: the loading dialog closes again.
        String redirect = Apis.redirect;
        try {
            Apis.redirect = "https://localhost:1/api/client/redirect?";
            whileLoading((HomeFragment) shown(main, R.id.frame), () -> currentPage(banner).performClick());
        } finally {
            Apis.redirect = redirect;
        }

        // Another api: the host opens the link, here channel 1006 in Live TV.
        banner.setCurrentItem(2, false);
        AppRun.settle(100);
        currentPage(banner).performClick();
        Intent player = AppRun.nextStarted(main, 10000);
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("1006", player.getStringExtra("id"));
        assertTrue(shown(main, R.id.frame) instanceof IptvFragment);

        // An ad whose picture has no scheme still gets its page.
        GridItems ad = new GridItems();
        ad.setAdvertisement(1);
        ad.setImage_url("ads/banner.png");
        FrameLayout pages = new FrameLayout(main);
        new AdvertisementBannerAdapter(main, Arrays.asList(ad), null).instantiateItem(pages, 0);
        assertEquals(1, pages.getChildCount());
    }

    /** Does the step, which shows Home's loading dialog, and waits until the dialog has closed again. */
    static void whileLoading(HomeFragment home, Runnable step) {
        ProgressDialog loading = ReflectionHelpers.getField(home, "mProgressDialog");
        boolean[] shown = new boolean[1];
        loading.setOnShowListener(dialog -> shown[0] = true);
        step.run();
        AppRun.waitFor(() -> shown[0] && !loading.isShowing(), 10000);
    }

    /** How many runs of Home's preview refresh wait on the main looper. */
    static int pendingPreviewRefreshes(HomeFragment home) {
        int pending = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() == home.previewRefreshTimer)
                pending++;
        return pending;
    }

    @Test
    public void channelReloadsThatFailKeepTheRowAndCloseTheLoadingDialog() throws Exception {
        MobileActivity main = openHome();
        HomeFragment home = (HomeFragment) shown(main, R.id.frame);
        RecyclerView live = main.findViewById(R.id.livetvRecyclerView);
        List<String> channels = AppRun.texts(live);
        String param = MobileActivity.param, channelsUrl = Apis.iptvChannelsUrl;
        // Each reload asks the portal again: the stored channels' time is dropped first.
        Runnable reload = () -> {
            DemoApplication.getDatabaseHelper().delete(Global.getUser().getServerUsername(), "table_update_timestamp", "iptv_timestamp");
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("org.calribex.iptv_lock.broadcast_message"));
        };
        try {
            // The portal no longer takes the password (status 33), then it cannot be reached.
            MobileActivity.param = param.replace("&password=secret1", "&password=changed");
            whileLoading(home, reload);
            MobileActivity.param = param;
            Apis.iptvChannelsUrl = "https://localhost:1/api/client/iptvChannels?";
            whileLoading(home, reload);
        } finally {
            MobileActivity.param = param;
            Apis.iptvChannelsUrl = channelsUrl;
        }
        live.getAdapter().notifyDataSetChanged();
        AppRun.settle(200);
        assertEquals(channels, AppRun.texts(live));
        // One preview refresh runs however often Home reloads, and none while Home is hidden.
        assertEquals(1, pendingPreviewRefreshes(home));
        main.findViewById(R.id.iptvButton).performClick();
        AppRun.waitFor(() -> shown(main, R.id.frame) instanceof IptvFragment, 5000);
        assertEquals(0, pendingPreviewRefreshes(home));
    }
}
