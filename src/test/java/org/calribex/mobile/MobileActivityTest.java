/*
 * Runs whole-app flows on MobileActivity at a fixed phone screen size: menu navigation and Back,
 * portal error dialogs and their actions, deep links that arrive through the launcher, and the
 * timer service that triggers channel refreshes. AppRun.openMain and AppRun.login give a signed-in
 * main activity. The helpers shown, tapAndWait and backTo read the fragment currently in
 * R.id.frame and wait up to 10 s for the expected class. Process-wide state (the EPG, the
 * database, Global fields, DemoApplication's tokens) is shared between steps, so freshProcess
 * resets the EPG and the database before each test. Activity and service start requests are read
 * from Robolectric's queues, and each read removes what it returns.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.midatia.calribex.player.launcher.BundleSyncingService;
import com.midatia.calribex.player.launcher.InitializationActivity;
import com.midatia.calribex.player.launcher.PortalApiActionOnError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import epg.TvGiudeFragment;
import home.HomeFragment;
import io.branch.referral.Branch;
import iptv.IptvFragment;
import messaging.MessagingFragment;
import testing.AppRun;
import vod.GenreExpandFragment;
import vod.SearchFragment;
import vod.VodChannelList;
import vod.VodContentList;

@RunWith(testing.AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MobileActivityTest {

    @Before
    public void freshProcess() {
        AppRun.freshEpg();
        AppRun.freshDatabase();
    }

    /**
     * Reads the fragment in the main content container, where each section is placed.
     */
    static Fragment shown(MobileActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Clicks, then waits up to 10 s, since the section switch may come later than the click.
     */
    static void tapAndWait(MobileActivity main, int view, Class<?> page) {
        main.findViewById(view).performClick();
        AppRun.waitFor(() -> page.isInstance(shown(main)), 10000);
    }

    static void backTo(MobileActivity main, Class<?> page) {
        main.onBackPressed();
        AppRun.waitFor(() -> page.isInstance(shown(main)), 10000);
    }

    @Test
    public void menuSwitchesSectionsAndBackReturnsHome() throws Exception {
        MobileActivity main = AppRun.openMain();
        assertTrue(shown(main) instanceof HomeFragment);
        // The query suffix built at login: subscriber, provider, password, device 8 and the device
        // id, in that order.
        assertEquals("&subscriber=5551001&provider=demo-isp&password=secret1&device=8&deviceid=" + Global.deviceId,
                MobileActivity.param);

        tapAndWait(main, R.id.iptvButton, IptvFragment.class);
        tapAndWait(main, R.id.vodButton, VodChannelList.class);
        // VOD's header button opens the search, driven by the header's search box.
        tapAndWait(main, R.id.button_header_back, SearchFragment.class);
        // The search page shows the header's search box.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_box).getVisibility());
        // The search page has read the rating lock (a Back before that answer would crash it).
        AppRun.waitFor(() -> main.getSharedPreferences("New_Prefs", 0).contains("rat"), 10000);
        backTo(main, VodChannelList.class);
        tapAndWait(main, R.id.drawer_item_guide, TvGiudeFragment.class);
        tapAndWait(main, R.id.drawer_item_messages, MessagingFragment.class);

        // Back walks the sections in reverse order; Search is no longer on the stack, having been
        // left by the earlier Back.
        backTo(main, TvGiudeFragment.class);
        backTo(main, VodChannelList.class);
        backTo(main, IptvFragment.class);
        backTo(main, HomeFragment.class);
        assertFalse(main.isFinishing());
        // On Home, one more Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static AlertDialog dialogSaying(String message) {
        // Checks every dialog shown so far, skips dismissed ones and returns the first that still
        // shows the message; the cast assumes it is an AlertDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains(message))
                return (AlertDialog) dialog;
        throw new AssertionError("no dialog " + message);
    }

    @Test
    public void portalErrorDialogDoesItsAction() throws Exception {
        MobileActivity first = AppRun.openMain();
        Intent mainIntent = first.getIntent();
        // Kept for comparison: actions that sign out must clear the token to an empty string, and
        // the others must leave it unchanged.
        String refresh = DemoApplication.getInstance().getRefreshToken();
        // The sync service reports portal errors with this broadcast.
        BundleSyncingService sync = Robolectric.buildService(BundleSyncingService.class).get();
        // A marker file in the cache dir that shows whether an action cleared the cache.
        File cached = new File(first.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        boolean cleared = false;

        // The actions run in this order, and the file check below relies on cleared, which becomes
        // true at CLEAR_CACHE_EXIT_APP and stays true after it.
        for (PortalApiActionOnError action : new PortalApiActionOnError[]{PortalApiActionOnError.EXIT_APP,
                PortalApiActionOnError.DEFAULT_DO_NOTHING, PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                PortalApiActionOnError.RETURN_TO_LOGIN}) {
            // The previous round's activity has finished, so every action after EXIT_APP gets a
            // fresh MobileActivity from the same intent.
            MobileActivity main = action == PortalApiActionOnError.EXIT_APP ? first
                    : Robolectric.buildActivity(MobileActivity.class, mainIntent).setup().get();
            sync.onError("Portal error", "Error " + action, action);
            AppRun.settle(200);
            AlertDialog dialog = dialogSaying("Error " + action);
            assertFalse(main.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.settle(200);
            // Every action, DEFAULT_DO_NOTHING included, is expected to finish the activity once
            // the positive button is pressed.
            assertTrue(action.toString(), main.isFinishing());
            boolean signedOut = action == PortalApiActionOnError.CLEAR_CACHE_EXIT_APP
                    || action == PortalApiActionOnError.RETURN_TO_LOGIN;
            assertEquals(action.toString(), signedOut ? "" : refresh, DemoApplication.getInstance().getRefreshToken());
            // Once the cache is cleared the file stays gone: it must exist in the two rounds
            // before CLEAR_CACHE_EXIT_APP and be absent in that round and the RETURN_TO_LOGIN
            // round.
            cleared |= action == PortalApiActionOnError.CLEAR_CACHE_EXIT_APP;
            assertEquals(action.toString(), !cleared, cached.exists());
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only RETURN_TO_LOGIN starts the launcher; the other actions start nothing.
            if (action == PortalApiActionOnError.RETURN_TO_LOGIN)
                assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());
            else
                assertEquals(null, next);
        }
    }

    /** Follows a link as the launcher gets it from Branch, with the subscriber signed in already. */
    static MobileActivity follow(String kind, String id) throws Exception {
        // Fires the launcher's stored Branch callback through reflection with a clicked-link
        // payload of kind and id and no error. The launcher is expected to start MobileActivity
        // within 30 s, and that activity is then built.
        InitializationActivity launcher = AppRun.launch();
        Branch.BranchReferralInitListener branch = ReflectionHelpers.getField(launcher, "branchCallback");
        branch.onInitFinished(new JSONObject().put("+clicked_branch_link", true).put(kind, id), null);
        Intent main = AppRun.nextStarted(launcher, 30000);
        return Robolectric.buildActivity(MobileActivity.class, main).setup().get();
    }

    static void waitForPlayer(MobileActivity main, String id) {
        // The next started activity must be the player, carrying the linked id as its id extra.
        Intent player = AppRun.nextStarted(main, 20000);
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(id, player.getStringExtra("id"));
    }

    @Test
    public void deepLinksOpenWhatTheyName() throws Exception {
        // The path of the address that started the app names a section.
        AppRun.portal();
        // An explicit launcher intent whose path /guide names the section to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calribex://open/guide"))
                .setClassName(RuntimeEnvironment.getApplication(), InitializationActivity.class.getName());
        InitializationActivity launcher = Robolectric.buildActivity(InitializationActivity.class, link).setup().get();
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class,
                AppRun.login(launcher, "5551001", "secret1")).setup().get();
        // After login the main activity is expected to open on the guide.
        AppRun.waitFor(() -> shown(main) instanceof TvGiudeFragment, 10000);
        main.finish();

        // Branch links: 1 plays a channel, 2 opens a page, 3 plays a VOD item, 4 opens a VOD category.
        // On a first login no channel list is stored: the player still gets the channel's name and logo.
        DatabaseHandler.getHelper(main).deleteAlltables();
        // Channel 1006 plays even though the tables were emptied, and its name and logo URL are
        // still set for the player.
        MobileActivity channel = follow("iptvDeepLink", "1006");
        waitForPlayer(channel, "1006");
        assertEquals("Kids Fun", Global.channelName);
        assertTrue(Global.LogoUrl.endsWith("/img/channels/1006_icon_128x128.png"));
        // Behind the player the main activity shows the channel list, with REDIRECTTYPE at 0.
        assertTrue(shown(channel) instanceof IptvFragment);
        assertEquals(0, Global.REDIRECTTYPE);
        channel.finish();

        MobileActivity page = follow("pageDeepLink", "10");
        AppRun.waitFor(() -> shown(page) instanceof VodContentList, 10000);
        page.finish();

        MobileActivity item = follow("vodDeepLink", "2001");
        waitForPlayer(item, "2001");
        item.finish();

        MobileActivity category = follow("vodCategoryDeepLink", "2");
        AppRun.waitFor(() -> shown(category) instanceof GenreExpandFragment, 10000);
    }

    @Test
    public void timerTickRefreshesTheChannels() throws Exception {
        // the minute check stops with its service
        TimerTaskService timer = Robolectric.buildService(TimerTaskService.class).create().get();
        // Creating the service posts the status checker on its handler, and onDestroy is expected
        // to remove it.
        assertTrue(timer.handler.hasCallbacks(timer.mStatusChecker));
        timer.onDestroy();
        assertFalse(timer.handler.hasCallbacks(timer.mStatusChecker));

        MobileActivity main = AppRun.openMain();
        Intent started;
        // Drains started services until the timer service shows up or the queue is empty, skipping
        // any others the main activity started.
        do {
            started = shadowOf(main).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(TimerTaskService.class.getName()));
        assertTrue(started != null);

        tapAndWait(main, R.id.iptvButton, IptvFragment.class);
        DatabaseHandler db = DatabaseHandler.getHelper(main);
        String user = Global.getUser().getServerUsername();
        // Waits until the channel fetch has stored its timestamp, so that first fetch cannot
        // overwrite the replacement below.
        AppRun.waitFor(() -> db.getUpdateTimeStamp(user, "iptv_timestamp") != null, 20000);
        // The channels were fetched 16 minutes ago; then the quarter-hour tick comes.
        final long now = System.currentTimeMillis() / 1000;
        // Timestamps are in seconds: now − 16 × 60 = now − 960 puts the last fetch 16 minutes
        // back, older than a quarter hour.
        db.delete(user, "table_update_timestamp", "iptv_timestamp");
        db.insertUpdateTimestamp(String.valueOf(now - 16 * 60), user, "iptv_timestamp");
        // Sends TIMESUBROADCASTRECEIVER with TIMESUP true directly, in place of waiting for the
        // service's tick.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(TimerTaskService.TIMESUBROADCASTRECEIVER).putExtra(TimerTaskService.TIMESUP, true));
        // The refresh shows once the stored stamp is no older than now, which only a new fetch can
        // write.
        AppRun.waitFor(() -> {
            String stamp = db.getUpdateTimeStamp(user, "iptv_timestamp");
            return stamp != null && Long.parseLong(stamp) >= now;
        }, 20000);
    }
}
