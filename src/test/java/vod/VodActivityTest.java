package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodActivityTest {

    /** J23: the VOD shell (declared in the manifest) opens on the VOD home, shown in its drawer layout's content. */
    @Test
    public void opensOnVodHomeInItsDrawer() throws Exception {
        AppRun.openMain();
        VodActivity vod = Robolectric.buildActivity(VodActivity.class).setup().get();

        VodScreens.waitHome(vod);
        assertEquals("On Demand", ((TextView) vod.findViewById(R.id.title)).getText().toString());
        assertEquals(6, VodScreens.adapter(vod, R.id.tv_grid).getCount());
        View content = vod.findViewById(R.id.webLayout);
        assertSame(vod.findViewById(R.id.drawerLayout), content.getParent());
        assertEquals(VodScreens.top(vod).getView().getParent(), content.findViewById(R.id.frame));

        // the home's row header and genres open their lists here too
        vod.findViewById(R.id.text3).performClick();
        TextView count = VodScreens.waitTop(vod, VodContentList.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> count.getText().toString().equals("12 Titles / New"), 20000);
        vod.onBackPressed();
        VodScreens.tap((AdapterView<?>) VodScreens.waitHome(vod).getView().findViewById(R.id.genre_list), "Comedy");
        TextView genre = VodScreens.waitTop(vod, GenreExpandFragment.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> genre.getText().toString().endsWith("Comedy"), 20000);
    }
}
