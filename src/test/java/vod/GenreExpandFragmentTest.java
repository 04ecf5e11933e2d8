package vod;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class GenreExpandFragmentTest {

    /** J17: a genre of the home's row opens that genre's titles with their count; so does the Genre page's, a series' item with its episodes. */
    @Test
    public void genreOpensItsTitles() throws Exception {
        MobileActivity main = VodScreens.openVod();
        VodScreens.tap((AdapterView<?>) main.findViewById(R.id.genre_list), "Comedy");

        GenreExpandFragment genre = VodScreens.waitTop(main, GenreExpandFragment.class);
        TextView count = genre.getView().findViewById(R.id.text);
        AppRun.waitFor(() -> count.getText().toString().equals("3 Titles / Comedy"), 20000);
        GridView grid = genre.getView().findViewById(R.id.gridView);
        assertEquals(Arrays.asList("Laugh Lines", "Jungle Jam", "Paper Kites"), VodScreens.titles(grid.getAdapter()));

        // the Genre header lists the categories; one of them opens its titles the same way
        main.onBackPressed();
        VodScreens.waitTop(main, VodChannelList.class);
        main.findViewById(R.id.text_genre).performClick();
        VodContentList genres = VodScreens.waitTop(main, VodContentList.class);
        assertEquals("5 Titles / Genre", ((TextView) genres.getView().findViewById(R.id.text)).getText().toString());
        VodScreens.tap((AdapterView<?>) genres.getView().findViewById(R.id.gridView), "Kids");
        GenreExpandFragment kids = VodScreens.waitTop(main, GenreExpandFragment.class);
        TextView kidsCount = kids.getView().findViewById(R.id.text);
        AppRun.waitFor(() -> kidsCount.getText().toString().equals("2 Titles / Kids"), 20000);

        // a page is read off the UI thread; its items join the grid's list on the UI thread, which the grid reads
        main.onBackPressed();
        genres = VodScreens.waitTop(main, VodContentList.class);
        Queue<Runnable> parses = new ConcurrentLinkedQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(parses::add);
        VodScreens.tap((AdapterView<?>) genres.getView().findViewById(R.id.gridView), "TV Series");
        GridView series = VodScreens.waitTop(main, GenreExpandFragment.class).getView().findViewById(R.id.gridView);
        AppRun.waitFor(() -> !parses.isEmpty(), 20000);
        ShadowPausedAsyncTask.overrideExecutor(null);
        parses.poll().run();
        assertEquals(0, series.getAdapter().getCount());
        AppRun.waitFor(() -> series.getAdapter().getCount() == 6, 20000);

        // an episode opens with its series' episodes; Back lists the genre's titles again
        VodScreens.tap(series, "Harbour Lights");
        ContentDetail detail = VodScreens.waitTop(main, ContentDetail.class);
        assertEquals(6, ((ListView) detail.getView().findViewById(R.id.content_episodes)).getAdapter().getCount());
        main.onBackPressed();
        TextView seriesCount = VodScreens.waitTop(main, GenreExpandFragment.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> seriesCount.getText().toString().equals("6 Titles / TV Series"), 20000);
    }
}
