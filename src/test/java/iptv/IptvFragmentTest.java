/*
 * Tests the Live TV screen reached from the menu as a logged-in subscriber: the channel grid, the
 * slider, programme names from the guide, refresh on the times-up broadcast, PIN-locked playback,
 * and the choice of player by device model. Static helpers open Live TV and wait for a full grid,
 * tap a tile through the GridView's item click, fill and confirm the latest PIN dialog, and read
 * one TextView per tile. ContentVerificationTest reuses enterPin. Tests that swap a static address
 * in Apis restore it in finally, because the field is shared by every test in the same process.
 */
package iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;

import home.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppRun;
import testing.AppTestRunner;

/** Live TV from the menu (J12) and playing a channel from its grid (J13), as subscriber 5551001 (channel 1005 locked). */
@RunWith(AppTestRunner.class)
public class IptvFragmentTest {

    @Before
    public void setUp() {
        AppRun.freshEpg();
        AppRun.playStreams();
    }

    /**
     * Allows up to 30000 ms for the grid to exist and hold one child per expected channel, so
     * callers can tap or read any tile straight away.
     */
    static MobileActivity openLiveTv() throws Exception {
        MobileActivity main = AppRun.openMain();
        main.findViewById(R.id.iptvButton).performClick();
        AppRun.waitFor(() -> grid(main) != null && grid(main).getChildCount() == AppRun.CHANNELS.size(), 30000);
        return main;
    }

    static GridView grid(MobileActivity main) {
        return main.findViewById(R.id.iptvChannelgrid);
    }

    static void tap(MobileActivity main, String channel) {
        GridView grid = grid(main);
        View tile = AppRun.childShowing(grid, channel);
        // The tile's position is passed as both position and id, so the grid's item listener
        // handles it as a real tap would.
        grid.performItemClick(tile, grid.getPositionForView(tile), grid.getPositionForView(tile));
        AppRun.settle(200);
    }

    /**
     * Fills the PIN field of the latest dialog and presses its positive button; idling the main
     * looper then runs whatever the click posted before the caller checks the result.
     */
    static AlertDialog enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enterPassword)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static List<String> texts(GridView grid, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(id);
            // A hidden TextView counts as an empty string, so the list keeps one entry per tile
            // and an empty entry means nothing is shown there.
            out.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return out;
    }

    @Test
    public void liveTvShowsChannelsSliderAndProgrammeNowOn() throws Exception {
        MobileActivity main = openLiveTv();
        AppRun.assertShowsStoredChannels(texts(grid(main), R.id.channelname));
        ViewPager slider = main.findViewById(R.id.channelsviewPager);
        AppRun.waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getCount() > 0, 20000);
        assertEquals(main.getString(R.string.iptv_text), ((TextView) main.findViewById(R.id.title)).getText().toString());

        // the guide fills in the background; the grid looks at it again a minute later
        AppRun.waitFor(() -> HomeFragment.mx3epgDb != null
                && HomeFragment.mx3epgDb.getcurrentEpgData(System.currentTimeMillis() / 1000).size() >= AppRun.CHANNELS.size(), 60000);
        // Advancing the looper by 61 seconds fires the grid's one-minute recheck of the guide
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppRun.settle(500);
        for (String show : texts(grid(main), R.id.channelshowname))
            assertFalse("no programme now on", show.isEmpty());

        // a tap on a slider page plays its channel with the channel's own watermark
        List<vod.GridItems> pages = org.robolectric.util.ReflectionHelpers.getField(slider.getAdapter(), "advertisementsList");
        int channel = 0;
        while (pages.get(channel).isAdvertisement() == 1)
            channel++;
        ((View) slider.getAdapter().instantiateItem(slider, channel)).performClick();
        // Global.waterMark doubles as the failure message, so a failure shows the URL that was
        // actually set.
        assertTrue(Global.waterMark, Global.waterMark.startsWith("https://" + Global.getHostname() + "/img/channels/"));

        // a tap on an advertisement whose redirect call cannot reach the portal leaves no loading dialog up
        IptvFragment live = (IptvFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        String redirect = Apis.redirect;
        // Port 1 on localhost refuses the connection, so the redirect call fails and only the
        // error path is exercised.
        Apis.redirect = "https://localhost:1/api/client/redirect?";
        try {
            // Page 0 must be an advertisement for this click to take the redirect path.
            assertEquals(1, pages.get(0).isAdvertisement());
            ((View) slider.getAdapter().instantiateItem(slider, 0)).performClick();
            AppRun.settle(2000);
        } finally {
            Apis.redirect = redirect;
        }
        // mProgressDialog is read from the fragment found earlier, so this checks the same
        // instance the advertisement tap used.
        assertFalse(live.mProgressDialog.isShowing());
    }

    @Test
    public void timesUpBroadcastFetchesChannelsAgainOnlyAfterFifteenMinutes() throws Exception {
        MobileActivity main = openLiveTv();
        DatabaseHandler db = DemoApplication.getDatabaseHelper();
        String user = Global.getUser().getServerUsername();
        long now = System.currentTimeMillis() / 1000;

        // A stamp 14 minutes old is under the 15-minute limit, so after 3 s the broadcast must
        // have left the stamp unchanged.
        stampAndTimesUp(main, db, user, now - 14 * 60);
        AppRun.settle(3000);
        assertEquals(String.valueOf(now - 14 * 60), db.getUpdateTimeStamp(user, "iptv_timestamp"));

        // a stored banner row goes with the channels when they are fetched again
        vod.GridItems banner = new vod.GridItems();
        banner.setId("1001");
        banner.setChannelicon("/img/channels/1001_banner.png");
        db.insertIptvChannels(banner, DatabaseHandler.TABLE_IPTV_BANNER, user, "iptv_banner");
        assertEquals("/img/channels/1001_banner.png", db.getChannelThumb(user, DatabaseHandler.TABLE_IPTV_BANNER, "1001"));

        // At 16 minutes the limit is passed, so a fetch must run and write a stamp no older than
        // now.
        stampAndTimesUp(main, db, user, now - 16 * 60);
        AppRun.waitFor(() -> {
            String stamp = db.getUpdateTimeStamp(user, "iptv_timestamp");
            return stamp != null && Long.parseLong(stamp) >= now;
        }, 20000);
        AppRun.settle(1000);
        AppRun.assertShowsStoredChannels(texts(grid(main), R.id.channelname));
        assertEquals("", db.getChannelThumb(user, DatabaseHandler.TABLE_IPTV_BANNER, "1001"));

        // a fetch that cannot reach the portal closes its loading dialog
        IptvFragment live = (IptvFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        String channels = Apis.iptvChannelsUrl;
        // With the channel URL on a closed port the forced fetch fails; the stored channel table
        // going empty shows that the fetch ran.
        Apis.iptvChannelsUrl = "https://localhost:1/api/client/iptvChannels?";
        try {
            stampAndTimesUp(main, db, user, now - 16 * 60);
            AppRun.waitFor(() -> db.getIptvChannels(user, "table_iptv_channels").isEmpty(), 20000);
            AppRun.settle(2000);
        } finally {
            Apis.iptvChannelsUrl = channels;
        }
        assertFalse(live.mProgressDialog.isShowing());

        // leaving Live TV ends the banner refresh that its loads started
        Handler handler = org.robolectric.util.ReflectionHelpers.getField(live, "handler");
        assertTrue(handler.hasCallbacks(live.bannerRefreshTimer));
        main.findViewById(R.id.guideButton).performClick();
        AppRun.settle(200);
        assertFalse(handler.hasCallbacks(live.bannerRefreshTimer));
    }

    /**
     * Deletes the stored iptv timestamp first so only one row remains, stores the given epoch
     * seconds, then sends the times-up broadcast with its flag set to true.
     */
    private static void stampAndTimesUp(MobileActivity main, DatabaseHandler db, String user, long stamp) {
        db.delete(user, "table_update_timestamp", "iptv_timestamp");
        db.insertUpdateTimestamp(String.valueOf(stamp), user, "iptv_timestamp");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("org.calribex.times_up.broadcast.receiver")
                .putExtra("org.calribex.times_up", true));
    }

    @Test
    public void lockedChannelAsksForThePinThenPlays() throws Exception {
        MobileActivity main = openLiveTv();
        tap(main, "Movie Nights");
        // The tap alone starts no player, because the locked channel waits for the PIN.
        assertNull(shadowOf(main).getNextStartedActivity());
        enterPin("1234");

        // With 1234 accepted, the player starts only after verification, which is why the test
        // waits for it.
        Intent play = AppRun.nextStarted(main, 20000);
        assertEquals(MatrixMediaPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("1005", play.getStringExtra("id"));
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, play).setup().get();
        AppRun.waitFor(player::isPlaying, 10000);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("Movie Nights"));
    }

    @Test
    public void wrongOrEmptyPinIsRefusedAndAnUnlockedChannelNeedsNone() throws Exception {
        MobileActivity main = openLiveTv();
        tap(main, "Movie Nights");
        enterPin("");
        // An empty PIN is answered with a toast, while the wrong PIN below is answered by a dialog
        // that has to be waited for.
        assertEquals(main.getString(R.string.parental_code_empty), ShadowToast.getTextOfLatestToast());

        tap(main, "Movie Nights");
        enterPin("9999");
        String incorrect = main.getString(R.string.parental_incorrectcode);
        AppRun.waitFor(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(incorrect), 20000);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
        assertNull(shadowOf(main).getNextStartedActivity());

        // News 24 is not locked, so the tap starts playback at once without a PIN dialog, and the
        // intent URL carries its channel id.
        tap(main, "News 24");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("1001", play.getStringExtra("id"));
        assertTrue(play.getData().toString().contains("channelID=1001"));
    }

    @Test
    public void theNamedModelPlaysInPlayerActivity() throws Exception {
        // With Build.MODEL set to this model, the app must start PlayerActivity with its VIEW
        // action instead of MatrixMediaPlayer.
        ShadowBuild.setModel("ALCATEL ONE TOUCH 7040A");
        MobileActivity main = openLiveTv();
        tap(main, "World News");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("com.google.android.exoplayer.demo.action.VIEW", play.getAction());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        AppRun.waitFor(player::isPlaying, 10000);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("World News"));
    }
}
