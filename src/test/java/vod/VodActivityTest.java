/*
 * Builds VodActivity directly from an intent carrying the logged-in user's server username,
 * password and provider, then walks that one activity through its VOD home, a row list, a genre
 * page, the drawer and the categories page. Each step polls with AppRun.waitFor or VodScreens
 * before asserting, as the lists fill in later. The steps share one activity and its back stack,
 * so each check depends on where the previous step left it.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodActivityTest {

    /** J23: the VOD shell (declared in the manifest) opens on the VOD home, shown in its drawer layout's content; Back closes an open drawer; the categories page. */
    @Test
    public void opensOnVodHomeInItsDrawer() throws Exception {
        // The main screen is opened only for its side effect: the extras below read the user and
        // provider from Global.
        AppRun.openMain();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VodActivity.class)
                .putExtra("username", Global.getUser().getServerUsername())
                .putExtra("pass", Global.getUser().getServerPassword()).putExtra("provider", Global.getProvider());
        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached before waitHome polls for it.
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, start).setup().get();

        VodScreens.waitHome(vod);
        assertEquals("On Demand", ((TextView) vod.findViewById(R.id.title)).getText().toString());
        assertEquals(6, VodScreens.adapter(vod, R.id.tv_grid).getCount());
        View content = vod.findViewById(R.id.webLayout);
        // The content view must sit directly inside the drawer layout, and the top fragment's view
        // directly inside its frame.
        assertSame(vod.findViewById(R.id.drawerLayout), content.getParent());
        assertEquals(VodScreens.top(vod).getView().getParent(), content.findViewById(R.id.frame));

        // the home's row header and genres open their lists here too
        vod.findViewById(R.id.text3).performClick();
        TextView count = VodScreens.waitTop(vod, VodContentList.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> count.getText().toString().equals("12 Titles / New"), 20000);
        // Back returns to the home, so the tap below finds the home's genre_list.
        vod.onBackPressed();
        VodScreens.tap((AdapterView<?>) VodScreens.waitHome(vod).getView().findViewById(R.id.genre_list), "Comedy");
        TextView genre = VodScreens.waitTop(vod, GenreExpandFragment.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> genre.getText().toString().endsWith("Comedy"), 20000);

        // Back with the drawer open closes the drawer, not the page
        DrawerLayout drawer = vod.findViewById(R.id.drawerLayout);
        // Opened without animation so the drawer is already open when the Back key events arrive.
        drawer.openDrawer(GravityCompat.START, false);
        // Back goes in as a down/up pair through dispatchKeyEvent, the path a hardware key takes,
        // not through onBackPressed.
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.settle(500);
        // The genre page's label is still on top, so Back closed only the drawer and did not pop
        // the page.
        assertSame(genre, VodScreens.top(vod).getView().findViewById(R.id.text));

        // the categories page asks for the subscriber's categories; one of them opens its titles
        vod.ReplaceFragment(new VodCategoriesFragment(), vod.args);
        GridView categories = VodScreens.waitTop(vod, VodCategoriesFragment.class).getView().findViewById(R.id.gridView);
        // The grid fills only after the categories request answers, so its count of five is
        // polled.
        AppRun.waitFor(() -> categories.getAdapter().getCount() == 5, 20000);
        VodScreens.tap(categories, "Kids");
        TextView kids = VodScreens.waitTop(vod, GenreExpandFragment.class).getView().findViewById(R.id.text);
        AppRun.waitFor(() -> kids.getText().toString().equals("2 Titles / Kids"), 20000);
    }
}
