/*
 * Drives the in-app web view through Robolectric shadows and calls its WebViewClient and script
 * interface directly instead of loading real pages: one test reaches the view from a home banner,
 * the other builds it bare. Each media link or script call is expected to start MatrixMediaPlayer
 * with the address as intent data and to leave the stream kind in the static
 * Global.mediaPlayerType. Global fields are shared process state, so each assertion reads them
 * right after the call that set them. The swipe helper replays gestures as raw down/up touch
 * pairs.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import org.calribex.mobile.javascript.MatrixViewerInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CustomWebViewTest {

    /**
     * Base address of the local test portal; every expected URL in these tests is built from it.
     */
    private static final String HOST = "https://localhost:18443";

    @Test
    public void adPageLinkAndScriptPlayInPlayer() throws Exception {
        MobileActivity main = AppRun.openMain();
        // Home asks for its banners 2 s after its rows; the banner of ad 7 opens its page in the app.
        ViewPager banners = main.findViewById(R.id.autoScrollViewPager);
        AppRun.waitFor(() -> {
            // The check itself advances the main looper's clock by 500 ms each round, so the
            // delayed banner request runs without real waiting; three banner pages are expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return banners.getAdapter() != null && banners.getAdapter().getCount() == 3;
        }, 30000);
        banners.setCurrentItem(0, false);
        AppRun.settle(200);
        // ViewPager children are not kept in adapter order, so the shown page is found as the
        // child whose left edge equals the current scroll offset, which after setCurrentItem(0) is
        // page 0.
        for (int i = 0; i < banners.getChildCount(); i++)
            if (banners.getChildAt(i).getLeft() == banners.getScrollX())
                banners.getChildAt(i).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.advertisementWebView) != null, 20000);
        CustomWebView web = main.findViewById(R.id.advertisementWebView);
        assertEquals(HOST + "/portal/ads/7", shadowOf(web).getLastLoadedUrl());

        // A link of the page to a live stream.
        String live = HOST + "/media/live/1003/index.m3u8";
        // True means the view kept the link from loading as a page; the player start is then read
        // from the activity's queue of started intents.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, live));
        Intent play = AppRun.nextStarted(main, 5000);
        assertEquals(MatrixMediaPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(live, play.getDataString());
        assertEquals(Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV, Global.mediaPlayerType);

        // The page's script, through the interface the page was given.
        Object js = shadowOf(web).getJavascriptInterface("MatrixViewerInterface");
        // The method is fetched by reflection because only the registered object is at hand. The
        // JavascriptInterface check matters because WebView exposes to page script only the
        // methods that carry that annotation.
        Method loadVideo = js.getClass().getMethod("loadVideo", String.class, String.class, String.class, String.class);
        assertTrue(loadVideo.isAnnotationPresent(JavascriptInterface.class));
        String film = HOST + "/media/vod/m1/film.mp4";
        // invoke boxes the boolean result, hence the comparison with true; the title in the JSON
        // metadata is expected to land in Global.showTitle.
        assertEquals(true, loadVideo.invoke(js, film, "m1", "vod", "{\"title\":\"Harbour Lights\",\"description\":\"Film\"}"));
        play = AppRun.nextStarted(main, 5000);
        assertEquals(film, play.getDataString());
        assertEquals("m1", play.getStringExtra("id"));
        assertEquals(Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD, Global.mediaPlayerType);
        assertEquals("Harbour Lights", Global.showTitle);

        // Robolectric's MediaPlayer shadow only prepares sources it has info for. This one is
        // 60000 ms long with a 0 ms preparation delay, keyed by the same URI the intent carries,
        // so the player built from that intent can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(film)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, play).setup().get();
        AppRun.waitFor(player::isPlaying, 5000);
    }

    @Test
    public void linkKindsScriptChecksAndGuideSwipes() throws Exception {
        MobileActivity main = AppRun.openMain();
        // Built without attributes and outside any layout, so only the view's own client and touch
        // handling are exercised.
        CustomWebView web = new CustomWebView(main, null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An rtsp address, a .xms address and an .mp4 file, paired by index with the kind each
        // should set: the first two live, the last VOD.
        String[] links = {"rtsp://localhost/live/1001", HOST + "/live/1002.xms", HOST + "/vod/m2.mp4"};
        Global.MediaPlayerType[] kinds = {Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV,
                Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV, Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD};
        for (int i = 0; i < links.length; i++) {
            assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent its own link caused.
            assertEquals(links[i], shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(kinds[i], Global.mediaPlayerType);
        }
        // Other links open in the view itself.
        assertTrue(client.shouldOverrideUrlLoading(web, HOST + "/portal/ads/8"));
        // Null shows that no player was started; the ads page went to the view's own load instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(HOST + "/portal/ads/8", shadowOf(web).getLastLoadedUrl());

        // The script: an unknown kind or no address plays nothing; media without JSON still plays.
        assertFalse(MatrixViewerInterface.loadVideo(links[0], "1001", "radio", null));
        assertFalse(MatrixViewerInterface.loadVideo(null, "1001", "iptv", null));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The kind is matched regardless of case: "IPTV" plays where "radio" did not, and a null
        // JSON argument is accepted.
        assertTrue(MatrixViewerInterface.loadVideo(links[0], "1001", "IPTV", null));
        assertEquals(links[0], shadowOf(main).getNextStartedActivity().getDataString());

        // On the TV guide page a quick swipe shifts the guide by half an hour.
        main.findViewById(R.id.guideButton).performClick();
        AppRun.settle(200);
        // A 300 px leftward swipe in 100 ms moves the guide forward 30 minutes through a
        // javascript: URL; the mirrored swipe moves it back.
        swipe(web, 400, 100);
        assertEquals("javascript:shiftGuide(30)", shadowOf(web).getLastLoadedUrl());
        swipe(web, 100, 400);
        assertEquals("javascript:shiftGuide(-30)", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Sends only a down and an up event with the same down time, 100 ms apart at a fixed y of 50,
     * with no move events between them, so the view must judge the gesture from those two points
     * alone.
     */
    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
