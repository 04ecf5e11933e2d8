/*
 * Drives the VOD screens of the main activity through the content detail page as a person would,
 * and checks what the page shows and the player intent its Play button sends. Each test opens the
 * VOD screen, taps a tile by its shown title and waits with VodScreens.waitTop for a ContentDetail
 * on top. Play's intent is then awaited with AppRun.nextStarted. The locked film passes the PIN
 * dialog twice, once to open and once to play, with enterPin filling and confirming the latest
 * dialog.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ContentDetailTest {

    /** J19: a TV show opens its detail with the series' episodes; Play verifies it and starts the VOD player. */
    @Test
    public void seriesShowsEpisodesAndPlays() throws Exception {
        MobileActivity main = VodScreens.openVod();
        VodScreens.tap((AdapterView<?>) main.findViewById(R.id.tv_grid), "Harbour Lights");

        ContentDetail detail = VodScreens.waitTop(main, ContentDetail.class);
        View view = detail.getView();
        assertEquals("Harbour Lights", text(view, R.id.content_title));
        assertEquals("Rated: PG-13", text(view, R.id.content_rating));
        ListView episodes = view.findViewById(R.id.content_episodes);
        assertEquals(View.VISIBLE, episodes.getVisibility());
        assertEquals(6, episodes.getAdapter().getCount());

        view.findViewById(R.id.content_play).performClick();
        // The intent arrives only after the app's background work, so it is polled for up to 20
        // seconds while the main looper runs.
        Intent player = AppRun.nextStarted(main, 20000);
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("vod", player.getStringExtra("check"));
        assertEquals("3101", player.getStringExtra("id"));
        assertTrue(player.getDataString(), player.getDataString().contains("/media/vod/3101/index.m3u8"));
        assertEquals("Max Reed, Lia Moon", player.getStringExtra("cast"));
        assertEquals("Sue Hart", player.getStringExtra("director"));
    }

    /** J19: a film of a locked rating asks for the PIN: a wrong one stops there, the right one opens it; Play asks again. */
    @Test
    public void lockedFilmNeedsPinToOpenAndPlay() throws Exception {
        MobileActivity main = VodScreens.openVod();
        AdapterView<?> suggested = main.findViewById(R.id.gridView5);

        VodScreens.tap(suggested, "Quiet Water");
        // 9999 differs from the PIN 1234 used below, so the app is expected to answer with its
        // Incorrect PIN alert.
        enterPin("9999");
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Incorrect PIN".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        // After the wrong PIN no detail opens: the VOD channel list stays on top.
        assertTrue(VodScreens.top(main) instanceof VodChannelList);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        VodScreens.tap(suggested, "Quiet Water");
        enterPin("1234");
        ContentDetail detail = VodScreens.waitTop(main, ContentDetail.class);
        assertEquals("Quiet Water", text(detail.getView(), R.id.content_title));
        // A film has no episodes, so the list is GONE, unlike the series' visible list above.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.content_episodes).getVisibility());

        detail.getView().findViewById(R.id.content_play).performClick();
        // Play on a locked film asks for the PIN again even though the detail was already opened
        // with it.
        enterPin("1234");
        Intent player = AppRun.nextStarted(main, 20000);
        assertEquals("2003", player.getStringExtra("id"));
        assertEquals("vod", player.getStringExtra("check"));
    }

    private static void enterPin(String pin) {
        // Requiring the enterPassword field tells the PIN dialog apart from other dialogs, such as
        // the Incorrect PIN alert, which may still be the latest one.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.enterPassword) != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enterPassword)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
