package vod;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodContentListTest {

    /** J17: the New header opens the paged grid: 10 a page, the next page on scroll, none past the last; a count label. */
    @Test
    public void rowHeaderOpensPagedListUpToLastPage() throws Exception {
        MobileActivity main = VodScreens.openVod();
        Queue<Runnable> parses = new ConcurrentLinkedQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(parses::add);
        main.findViewById(R.id.text3).performClick();

        VodContentList list = VodScreens.waitTop(main, VodContentList.class);
        GridView grid = list.getView().findViewById(R.id.gridView);
        // a page is read off the UI thread; its items join the grid's list on the UI thread, which the grid reads
        AppRun.waitFor(() -> !parses.isEmpty(), 20000);
        ShadowPausedAsyncTask.overrideExecutor(null);
        parses.poll().run();
        assertEquals(0, grid.getAdapter().getCount());
        TextView count = list.getView().findViewById(R.id.text);
        AppRun.waitFor(() -> count.getText().toString().equals("12 Titles / New"), 20000);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Jungle Jam", VodScreens.titles(grid.getAdapter()).get(0));

        // at the end of the last page (2 of 2) nothing more is asked for, also after a pause
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppRun.settle(1500);
        assertEquals(3, list.pageCount);
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().setMaxLifecycle(list, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(list, Lifecycle.State.RESUMED).commitNow();
        grid.setSelection(0);
        AppRun.settle(500);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppRun.settle(1500);
        assertEquals(12, grid.getAdapter().getCount());

        // an episode opens with its series' episodes of the list
        VodScreens.tap(grid, "Harbour Lights");
        ContentDetail detail = VodScreens.waitTop(main, ContentDetail.class);
        assertEquals(6, ((ListView) detail.getView().findViewById(R.id.content_episodes)).getAdapter().getCount());
        main.onBackPressed();

        VodScreens.waitTop(main, VodContentList.class).getView().findViewById(R.id.back).performClick();
        VodScreens.waitTop(main, VodChannelList.class);

        // a page that cannot be fetched closes the loading dialog
        Bundle args = new Bundle();
        args.putString("url", "https://localhost:1/api/client/vodNewReleases?");
        args.putString("title", "New");
        VodContentList failing = new VodContentList();
        failing.setArguments(args);
        fm.beginTransaction().add(R.id.frame, failing).addToBackStack(null).commit();
        VodScreens.waitTop(main, VodContentList.class);
        AppRun.waitFor(() -> !failing.mProgressDialog.isShowing(), 20000);
    }
}
