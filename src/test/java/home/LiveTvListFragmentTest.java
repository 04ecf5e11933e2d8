/*
 * Drives the main screen in a Robolectric run from Home's all-channels link into
 * LiveTvListFragment and checks its grid from start to finish. The single test logs in and waits
 * until the stored channel list is complete. It then opens the grid from the frame container and
 * checks the channel images, a tap that starts playback, reloading on the list broadcast both
 * before and after the activity is recreated, and the back image that removes the fragment's view.
 * The order of steps matters: the grid is looked up only after the click and a settle, and the
 * fragment is looked up again after recreation because recreate builds a new activity and
 * fragment.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.AppRun;
import testing.AppTestRunner;

/** The full channel grid that Home's "All channels" opens (J12): a tap plays, its broadcast reloads it, back closes it. */
@RunWith(AppTestRunner.class)
public class LiveTvListFragmentTest {

    @Before
    public void setUp() {
        AppRun.freshEpg();
    }

    @Test
    public void allChannelsFromHomeShowsEveryChannelPlaysAndReloads() throws Exception {
        // The portal is started before the activity is built, so the login intent and the setup
        // below run against it.
        AppRun.portal();
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class,
                AppRun.login(AppRun.launch(), "5551001", "secret1")).setup();
        MobileActivity main = screen.get();
        // Opening the grid before every channel is stored could show a partial list, so the test
        // allows up to 30000 ms for the stored count to equal the expected channel count.
        AppRun.waitFor(() -> AppRun.storedChannels().size() == AppRun.CHANNELS.size(), 30000);
        main.findViewById(R.id.liveTvAllTextView).performClick();
        AppRun.settle(500);
        // The list takes over R.id.frame, so the fragment is found through that container.
        LiveTvListFragment list = (LiveTvListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        RecyclerView grid = list.getView().findViewById(R.id.livetvRecyclerView);
        AppRun.assertShowsStoredChannels(AppRun.texts(grid));

        // the lock on 1005 (Movie Nights), the channel's preview (480 x 270) on the others
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // Picasso delivers in batches
            // One row whose image has not arrived returns false, so waitFor asks again; each pass
            // first advances the looper by 300 ms.
            for (int i = 0; i < grid.getChildCount(); i++) {
                Drawable logo = ((ImageView) grid.getChildAt(i).findViewById(R.id.channelLogo)).getDrawable();
                // The locked channel only needs some drawable, while every other row needs a
                // bitmap exactly 480 pixels wide, so a placeholder or a row still loading fails
                // the check.
                if (AppRun.texts(grid.getChildAt(i)).contains("Movie Nights") ? logo == null
                        : !(logo instanceof BitmapDrawable) || ((BitmapDrawable) logo).getBitmap().getWidth() != 480)
                    return false;
            }
            return true;
        }, 10000);

        // a tap plays the channel; the player covers the main screen until it is closed
        AppRun.childShowing(grid, "Sports One").performClick();
        // Under Robolectric the tap only records the start intent, and its id extra must be 1003
        // for Sports One.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("1003", play.getStringExtra("id"));
        // Stopping and restarting the activity mimics the player covering and then uncovering the
        // main screen, so the grid must survive that cycle.
        screen.pause().stop();
        screen.restart().start().resume();

        // The old adapter is kept so the check below can prove that the broadcast built a new one,
        // which must hold 6 items.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(LiveTvListFragment.mLiveTVListStringAction));
        AppRun.settle(500);
        assertNotSame(before, grid.getAdapter());
        assertEquals(6, grid.getAdapter().getItemCount());

        // the system recreates the screen: the grid it restores reloads as well
        screen.recreate();
        // After recreate() the old list would point at a destroyed view, so the fragment is
        // fetched again from the new activity.
        list = (LiveTvListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frame);
        // The broadcast still goes through the first activity, and
        // LocalBroadcastManager.getInstance works on the application context, so the restored
        // fragment receives it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(LiveTvListFragment.mLiveTVListStringAction));
        AppRun.settle(500);
        AppRun.assertShowsStoredChannels(AppRun.texts(list.getView().findViewById(R.id.livetvRecyclerView)));

        // Back on the grid's own image removes the fragment, after which getView() returns null.
        list.getView().findViewById(R.id.backActionImg).performClick();
        AppRun.settle(500);
        assertNull(list.getView());
    }
}
