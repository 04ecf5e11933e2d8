/*
 * Builds MatrixMediaPlayer activities from explicit intents and clicks the controller's views,
 * while Robolectric's MediaPlayer shadow supplies fake media. The test fires the player's own
 * listeners through reflection to imitate the video size and buffering reports a device would
 * send. Before each test, setUp installs a create listener so that device holds the latest
 * MediaPlayer the activity made. The channel test sets Global fields before building its activity,
 * and the shown name and description are expected to come from them. Positions and time labels are
 * checked against the durations handed to the shadow.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import testing.AppRun;
import testing.AppTestRunner;

/**
 * MatrixMediaPlayer driving MatrixMediaController on the device's media player (Robolectric's shadow): the
 * channel controls (play/pause, display mode, refresh after a failed stream) and the VOD ones (seek, position,
 * duration, buffered part).
 */
@RunWith(AppTestRunner.class)
public class MatrixMediaControllerTest {

    /**
     * The last MediaPlayer created during the test, overwritten by each new one, so after a
     * refresh it is the replacement; its private listener fields are read through it to fake
     * device callbacks.
     */
    private MediaPlayer device;
    /**
     * Counts media info lookups: the first lookup (count 0) gets no info, so that open fails, and
     * every later one succeeds.
     */
    private int opened;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device = player);
    }

    /**
     * setup runs create, start and resume; AppRun.settle(200) then lets pending work run before
     * any assertion.
     */
    private MatrixMediaPlayer play(Intent intent) {
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, intent).setup().get();
        AppRun.settle(200);
        return player;
    }

    private static Intent intent(String uri) {
        return new Intent(RuntimeEnvironment.getApplication(), MatrixMediaPlayer.class).setData(Uri.parse(uri));
    }

    @Test
    public void channelControlsPauseAndPlayChangeDisplayModeAndRefreshAFailedStream() {
        // the first open fails (as a stream the server refuses), the second plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> opened++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(86400000, 0));
        // Set before the activity is built; the title area is later expected to show channelName
        // and showDescription.
        Global.hasData = true;
        Global.hasDataShow = false;
        Global.hasDataLogo = false;
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        Global.channelName = "News 24";
        Global.showDescription = "Headlines";
        MatrixMediaPlayer player = play(intent("https://localhost:18443/api/client/iptvPlayChannel?channelID=1001").putExtra("id", "1001"));
        // The failed first open leaves the error text on screen and playback stopped.
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains(player.getString(R.string.error_unabletoplaycontent)));
        assertFalse(player.isPlaying());

        // The refresh opens the stream again, which is the second lookup and gets a one-day
        // (86400000 ms) duration, so playback starts and the refresh button is hidden.
        player.findViewById(MatrixMediaController.ID_REFRESH_BUTTON).performClick();
        AppRun.waitFor(player::isPlaying, 5000);
        assertEquals(View.INVISIBLE, player.findViewById(MatrixMediaController.ID_REFRESH_BUTTON).getVisibility());
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).containsAll(Arrays.asList("News 24", "Headlines")));

        View playPause = player.findViewById(R.id.playback_control_imgPlayPause);
        // Each click toggles between pause and play.
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());

        // a 16:9 picture: fit inside the screen, then stretched to it, then zoomed over it
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(device, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(device, 1280, 720);
        View surface = player.findViewById(R.id.player_surface);
        View root = player.findViewById(R.id.player_root);
        // Fit mode keeps 16:9 at full width: for a root 1080 px wide the height is 1080 × 720 /
        // 1280 = 607 after integer division, hence the delta of 1.
        assertEquals(root.getWidth() * 720 / 1280, surface.getLayoutParams().height, 1);
        View scale = player.findViewById(R.id.playback_control_imgScale);
        // The scale button cycles through modes: this click stretches the picture to fill, and the
        // next zooms so the height matches the root and the width overflows it.
        scale.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        scale.performClick();
        assertEquals(root.getHeight(), surface.getLayoutParams().height, 1);
        assertTrue(surface.getLayoutParams().width > root.getWidth());
    }

    @Test
    public void vodControlsSeekAndShowPositionDurationAndBufferedPart() {
        // Every source is a 600000 ms (10:00) item with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent vod = intent("https://localhost:18443/media/vod/2004/index.m3u8").putExtra("id", "2004")
                .putExtra("check", "vod").putExtra("title", "Jungle Jam").putExtra("desc", "Animals start a band.");
        MatrixMediaPlayer player = play(vod);
        AppRun.waitFor(player::isPlaying, 5000);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("Jungle Jam"));

        SeekBar seek = player.findViewById(R.id.playback_control_seekTimeline);
        // The expected position of 300000 ms, half of 600000, shows that the bar runs from 0 to
        // 1000; onStopTrackingTouch follows, as at the end of a real drag.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);   // the thumb dragged half-way
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppRun.settle(100);
        // Allows 1 s of drift between the seek and the read.
        assertEquals(300000, player.getCurrentPosition(), 1000);
        assertEquals("05:00", ((TextView) player.findViewById(R.id.playback_control_txtCurTime)).getText().toString());
        assertEquals("10:00", ((TextView) player.findViewById(R.id.playback_control_txtDuration)).getText().toString());

        // Reports 70 % buffered through the listener the player registered on the device; on the
        // 0–1000 bar that is 700 secondary progress.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(device, "mOnBufferingUpdateListener")
                .onBufferingUpdate(device, 70);
        // Pausing keeps both the seek position and the buffered mark on the bar.
        player.findViewById(R.id.playback_control_imgPlayPause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(700, seek.getSecondaryProgress());
        assertNotEquals(0, seek.getProgress());

        // without the page's data the bar is built in code; a tap shows it, the next hides it
        Global.hasData = false;
        // A second controller for the same player; with hasData false it builds its own bar, and
        // it is enabled before the taps toggle it.
        MatrixMediaController inCode = new MatrixMediaController(player);
        inCode.enable();
        inCode.performClick();
        assertEquals(View.VISIBLE, inCode.findViewById(R.id.control).getVisibility());
        inCode.performClick();
        assertEquals(View.INVISIBLE, inCode.findViewById(R.id.control).getVisibility());
    }
}
