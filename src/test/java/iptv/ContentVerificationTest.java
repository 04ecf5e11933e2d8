/*
 * Exercises ContentVerification directly, with verification turned on, against the test portal.
 * One test passes the parental lock on a locked channel with the PIN. It checks that the started
 * intent targets MatrixMediaPlayer with a URL naming the channel and a token, and that playback
 * then begins. The other test first takes up a subscriber's only connection from another device
 * through the verify-channel API. It then checks that a channel check and a film check both show
 * the too-many-connections message, that the film's loading dialog is closed, and that the exit
 * button finishes the activity.
 */
package iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.AppRun;
import testing.AppTestRunner;

/** The channel verification call (ContentVerification with verification asked for): its play URL and status 30. */
@RunWith(AppTestRunner.class)
public class ContentVerificationTest {

    @Before
    public void setUp() {
        AppRun.freshEpg();
        AppRun.playStreams();
    }

    @Test
    public void verifiedLockedChannelPlaysTheAddressThePortalGives() throws Exception {
        MobileActivity main = AppRun.openMain();
        new ContentVerification(main, true).checkParentalLock("1005");
        // enterPin is shared with IptvFragmentTest; it fills and confirms the PIN dialog that
        // checkParentalLock raised.
        IptvFragmentTest.enterPin("1234");

        // The player starts only after the portal answers, so the test allows up to 20000 ms for
        // the next started activity instead of reading it at once.
        Intent play = AppRun.nextStarted(main, 20000);
        assertEquals(MatrixMediaPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getData().toString(), play.getData().toString().contains("channelID=1005&token="));
        // Building the player from the same intent lets isPlaying confirm that the address the
        // portal gave actually streams.
        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, play).setup().get();
        AppRun.waitFor(player::isPlaying, 10000);
    }

    @Test
    public void tooManyConnectionsIsShownAndItsExitClosesTheScreen() throws Exception {
        AppRun.portal();
        // 5551004 may watch on one device at a time; the living-room TV is watching now
        Context app = RuntimeEnvironment.getApplication();
        // The request is built from the app's own hostname and verify-channel resources with
        // deviceid living-room-tv, so the portal counts it as a device other than the one logged
        // in below.
        String otherDevice = "https://" + app.getString(R.string.hostname) + app.getString(R.string.api_client_iptvverifychannel)
                + "&subscriber=5551004&provider=demo-isp&password=secret4&device=8&deviceid=living-room-tv&channelID=1002";
        try (InputStream in = new URL(otherDevice).openStream()) {
            // A body with "status":0 is required before going on, so the refusal checked later can
            // only come from the connection already in use.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0"));
        }
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class,
                AppRun.login(AppRun.launch(), "5551004", "secret4")).setup().get();

        // The answer arrives asynchronously, so the latest dialog is polled until its decor view
        // contains the message text.
        new ContentVerification(main, true).checkParentalLock("1001");
        String tooMany = main.getString(R.string.error_toomanyconnections);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(tooMany), 20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must read the exit text, because that button is the one clicked at
        // the end.
        assertEquals(main.getString(R.string.exit_text), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // a film asked for meanwhile gets the same answer, and its loading dialog closes
        ContentVerification film = new ContentVerification(main, true);
        film.checkVodLocked("2004", "4", null);
        // The latest dialog must be neither the first error nor the film's progress dialog, which
        // proves a second error dialog was raised for the film.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != film.mProgressDialog
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(tooMany), 20000);
        assertFalse(film.mProgressDialog.isShowing());
        // The first dialog's exit button is clicked, and after a short settle the activity must be
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
        assertTrue(main.isFinishing());
    }
}
