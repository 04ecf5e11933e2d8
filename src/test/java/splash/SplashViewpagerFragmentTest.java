/*
 * Checks that the splash messages fetched at login appear as pages of SplashViewpagerFragment over
 * MobileActivity. A tap on a page turns to the next one, and a tap on the last page removes the
 * fragment and empties the stored message. The sync service is taken from the application's queue
 * of started services and created by hand so it runs its fetch. shownPage maps the pager's current
 * item to its page fragment through each page's position argument.
 */
package splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.midatia.calribex.player.launcher.BundleSyncingService;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppRun;

@RunWith(testing.AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SplashViewpagerFragmentTest {

    @Before
    public void freshProcess() {
        AppRun.freshEpg();
        AppRun.freshDatabase();
    }

    /** The web view of the page the pager shows. */
    static WebView shownPage(Fragment splash, ViewPager pager) {
        // The page is matched by its position argument rather than by its index in the fragment
        // list.
        for (Fragment page : splash.getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("position") == pager.getCurrentItem())
                return page.getView().findViewById(R.id.splashWebView);
        throw new AssertionError("no page shown");
    }

    @Test
    public void splashMessagesShowAsPagesATapTurnsAndTheLastCloses() throws Exception {
        MobileActivity main = AppRun.openMain();
        // The sync service the login started fetches the subscriber's splash messages.
        Intent sync;
        // Skips other services until the sync service the login started; the loop assumes it is in
        // the queue.
        do {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!sync.getComponent().getClassName().equals(BundleSyncingService.class.getName()));
        // Created by hand so the sync runs and fetches the messages.
        Robolectric.buildService(BundleSyncingService.class, sync).create();
        String tag = SplashViewpagerFragment.class.getSimpleName();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 20000);
        Fragment splash = main.getSupportFragmentManager().findFragmentByTag(tag);
        AppRun.settle(200);
        ViewPager pager = splash.getView().findViewById(R.id.viewpager);
        // Two messages make two pages.
        assertEquals(2, pager.getAdapter().getCount());

        WebView first = shownPage(splash, pager);
        assertTrue(shadowOf(first).getLastLoadedUrl().contains("/portal/splash/1?"));
        // A tap on the first page turns the pager to the second.
        first.performClick();
        assertEquals(1, pager.getCurrentItem());
        WebView last = shownPage(splash, pager);
        assertTrue(shadowOf(last).getLastLoadedUrl().contains("/portal/splash/2?"));
        // A tap on the last page closes the splash and clears the stored message.
        last.performClick();
        AppRun.settle(200);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(tag));
        assertTrue(DemoApplication.getInstance().getSplashMessage().isEmpty());
    }
}
