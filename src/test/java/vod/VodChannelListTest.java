package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodChannelListTest {

    /** J16: the menu's On Demand shows the banner and the rows from the stand-in; genres once each; no history, no row; one reload a broadcast. */
    @Test
    public void menuOpensVodHomeWithRowsAndGenres() throws Exception {
        MobileActivity main = VodScreens.openVod();

        assertEquals("On Demand", ((TextView) main.findViewById(R.id.title)).getText().toString());
        List<String> texts = AppRun.texts(main.findViewById(R.id.frame));
        assertTrue(texts.containsAll(Arrays.asList("New", "Suggested to you", "Most Viewed", "Tv Shows", "Genre")));
        // newest first, a page of 10 with the series' episodes
        List<String> fresh = VodScreens.titles(VodScreens.adapter(main, R.id.gridView4));
        assertEquals(10, fresh.size());
        assertEquals("Jungle Jam", fresh.get(0));
        assertEquals(Arrays.asList("Storm Runner", "Quiet Water", "Jungle Jam"),
                VodScreens.titles(VodScreens.adapter(main, R.id.gridView5)).subList(0, 3));
        assertEquals(6, VodScreens.titles(VodScreens.adapter(main, R.id.tv_grid)).size());
        assertEquals(10, ((AutoScrollViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        // a fresh load asks for the categories twice: each is still listed once
        assertEquals(Arrays.asList("Action", "Comedy", "Drama", "Kids", "TV Series"),
                VodScreens.titles(VodScreens.adapter(main, R.id.genre_list)));
        assertEquals(View.GONE, main.findViewById(R.id.rr3).getVisibility());

        // paused and resumed, the page still reloads the watch history once a broadcast
        VodChannelList home = (VodChannelList) VodScreens.top(main);
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(home, Lifecycle.State.RESUMED).commitNow();
        Queue<Runnable> reloads = new ConcurrentLinkedQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(VodChannelList.mBroadCastRefreshAction));
        AppRun.settle(0);
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(1, reloads.size());
        reloads.poll().run();
    }

    /** J16: a second visit within 15 minutes reads the rows from the subscriber's cache and shows what was watched. */
    @Test
    public void secondVisitUsesCacheAndShowsCurrentlyWatching() throws Exception {
        MobileActivity main = VodScreens.openVod();
        DatabaseHandler db = DatabaseHandler.getHelper(main);
        String user = Global.getUser().getServerUsername();
        db.getWritableDatabase().execSQL("UPDATE vod_home SET title = ? WHERE type = ? AND user_id = ?",
                new Object[]{"Cached Lights", "tv_shows", user});
        // what the player stores while a title plays
        db.currentWatchingInsertUpdate("Storm Runner", "/img/vod/2001_1280x720.png", "/img/vod/2001_480x720.png", "2001",
                "A courier races a hurricane across the islands.", "Jo Marsh", "Kim Lee, Ray Ford", "2021", "104", "2",
                "48", "4", "true", "PG-13", "0", "", "0", "", "[]", user, null);

        main.findViewById(R.id.iptvButton).performClick();
        AppRun.settle(500);
        // each row's cache read ends, its answer shown, before the next row's begins
        Queue<Runnable> reads = new ConcurrentLinkedQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        main.findViewById(R.id.vodButton).performClick();
        AppRun.settle(0);
        for (Runnable read; (read = reads.poll()) != null; AppRun.settle(0))
            read.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        VodScreens.waitHome(main);

        assertEquals("Cached Lights", VodScreens.titles(VodScreens.adapter(main, R.id.tv_grid)).get(0));
        AppRun.waitFor(() -> main.findViewById(R.id.rr3).getVisibility() == View.VISIBLE, 10000);
        assertEquals(Arrays.asList("Storm Runner"), VodScreens.titles(VodScreens.adapter(main, R.id.gridView2)));
        // the cached New row still opens its list
        main.findViewById(R.id.text3).performClick();
        VodScreens.waitTop(main, VodContentList.class);
    }
}
