/*
 * Tests the TV guide end to end on the main screen. waitForNowAndNextStored first waits until the
 * EPG store holds, for each channel, the show on now and the one after it. openGuide then fills
 * the guide list, tapShow opens a show's detail, and assertPlays checks the player intent that a
 * play tap starts. The tests cover a live show that plays at once, the next show on a PIN-locked
 * channel (including leaving the screen during the check), and a store that is emptied after the
 * loader moved past the present.
 */
package epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import home.HomeFragment;
import testing.AppRun;
import testing.AppTestRunner;
import tvguide.epgparser;
import vod.ChannelItem;
import vod.GridItems;

/** The TV guide: menu → TvGiudeFragment (TvGuideListAdapter rows) → TvGuideDetailFragment → play. */
@RunWith(AppTestRunner.class)
public class TvGuideTest {

    private static final String KIDS_FUN = "1006";
    private static final String MOVIE_NIGHTS = "1005"; // locked for 5551001, PIN 1234

    /**
     * EPG times are in epoch seconds: the unit that getcurrentEpgData takes and that getEndTime
     * holds.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The loop started with the main screen has stored, for every channel, the show on now and the next one. */
    static void waitForNowAndNextStored() {
        // A show on now counts only if a query at its end second returns an item with the same id,
        // meaning the next show is stored. The number of shows on now must also equal the stored
        // IPTV channels, so with 8 channels and 7 shows on now the wait goes on.
        AppRun.waitFor(() -> {
            // The store is a static that stays null until Home creates it, so the poll keeps
            // waiting instead of failing.
            if (HomeFragment.mx3epgDb == null)
                return false;
            List<GridItems> onNow = HomeFragment.mx3epgDb.getcurrentEpgData(now());
            for (GridItems show : onNow) {
                boolean next = false;
                for (GridItems later : HomeFragment.mx3epgDb.getcurrentEpgData(Long.parseLong(show.getEndTime())))
                    next |= later.getId().equals(show.getId());
                if (!next)
                    return false;
            }
            return onNow.size() == DemoApplication.getDatabaseHelper()
                    .getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size();
        }, 30000);
    }

    static MobileActivity openGuide(MobileActivity main) {
        main.findViewById(R.id.guideButton).performClick();
        // More than one row is required because the tests read row 1, the second channel.
        AppRun.waitFor(() -> main.findViewById(R.id.tvGuideList) != null
                && ((ListView) main.findViewById(R.id.tvGuideList)).getChildCount() > 1, 20000);
        return main;
    }

    /** Taps the first (0) or second (1) show of the channel's row and waits for the detail. */
    static void tapShow(MobileActivity main, String channelId, int show) {
        ListView list = main.findViewById(R.id.tvGuideList);
        // Child i is matched with adapter item i, which holds while the list is unscrolled. A
        // channel with no attached row ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ChannelItem) list.getAdapter().getItem(i)).getId().equals(channelId)) {
                list.getChildAt(i).findViewById(show == 0 ? R.id.show_title : R.id.show_title2).performClick();
                // live_button exists only once the detail is shown, so its presence marks that the
                // tap has taken effect.
                AppRun.waitFor(() -> main.findViewById(R.id.live_button) != null, 10000);
                return;
            }
        }
        throw new AssertionError("no row for " + channelId);
    }

    static String text(MobileActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void assertPlays(MobileActivity main, String channelId) {
        Intent player = AppRun.nextStarted(main, 20000);
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(channelId, player.getStringExtra("id"));
        // The trailing & keeps channel 1006 from matching an id such as 10061.
        assertTrue(player.getDataString().contains("channelID=" + channelId + "&"));
    }

    @Test
    public void guideListShowDetailPlay() throws Exception {
        MobileActivity main = AppRun.openMain();
        waitForNowAndNextStored();
        GridItems onNow = null;
        for (GridItems item : HomeFragment.mx3epgDb.getcurrentEpgData(now()))
            if (item.getId().equals(KIDS_FUN))
                onNow = item;
        openGuide(main);
        ListView list = main.findViewById(R.id.tvGuideList);
        // Child 1 and adapter item 1 coincide because the list has not been scrolled.
        View row = list.getChildAt(1);
        assertEquals(KIDS_FUN, ((ChannelItem) list.getAdapter().getItem(1)).getId());
        // the show on now, then the next one
        assertEquals(onNow.getTitle(), ((TextView) row.findViewById(R.id.show_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.show_title2).getVisibility());
        assertNotEquals(onNow.getTitle(), ((TextView) row.findViewById(R.id.show_title2)).getText().toString());

        tapShow(main, KIDS_FUN, 0);
        assertEquals(onNow.getTitle(), text(main, R.id.showname));
        assertEquals(onNow.getDescription(), text(main, R.id.showdetail));
        // A stored show has a real time, so the TBA text used for empty windows must not appear.
        assertNotEquals(main.getString(R.string.to_be_announced), text(main, R.id.showTime));
        assertEquals(View.VISIBLE, main.findViewById(R.id.live).getVisibility());
        main.findViewById(R.id.play_icon).performClick();
        assertPlays(main, KIDS_FUN);
    }

    @Test
    public void nextShowIsNotLiveAndLockedChannelAsksThePin() throws Exception {
        MobileActivity main = AppRun.openMain();
        waitForNowAndNextStored();
        openGuide(main);
        tapShow(main, MOVIE_NIGHTS, 1);
        // The next show is not on yet, so it gets neither the live mark nor the play icon;
        // live_button is used instead and asks for the PIN.
        assertEquals(View.GONE, main.findViewById(R.id.live).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.play_icon).getVisibility());

        // a wrong PIN is refused, the right one plays the channel
        for (String pin : new String[]{"9999", "1234"}) {
            main.findViewById(R.id.live_button).performClick();
            AlertDialog pinDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) pinDialog.findViewById(R.id.enterPassword)).setText(pin);
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (pin.equals("9999")) {
                String refused = main.getString(R.string.parental_incorrectcode);
                // String.valueOf turns a missing message into text, so the comparison cannot throw
                // while the alert is still being built.
                AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        assertPlays(main, MOVIE_NIGHTS);

        // leaving the screen while the right PIN is checked plays nothing, and the check ends without a crash
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            main.findViewById(R.id.live_button).performClick();
            AlertDialog pinDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) pinDialog.findViewById(R.id.enterPassword)).setText("1234");
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog loading = ShadowAlertDialog.getLatestDialog();
            // The detail is popped right after OK, while the check is still running.
            main.getSupportFragmentManager().popBackStackImmediate();
            AppRun.waitFor(() -> !loading.isShowing(), 20000);
            AppRun.endApp();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(null, crash[0]);
        // After half a second, the finished check must not have started any player.
        AppRun.settle(500);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void windowWithNoShowsIsToBeAnnounced() throws Exception {
        MobileActivity main = AppRun.openMain();
        // The loop has moved on to later 3-hour windows; then the store has nothing for now.
        waitForNowAndNextStored();
        // The collection point must reach four times EPG_COLLECT_IN_SEC before clearEPG runs, and
        // the loop gets up to 30 s to get there.
        AppRun.waitFor(() -> epgparser.epgGetCollectionDay() >= 4 * epgparser.EPG_COLLECT_IN_SEC, 30000);
        epgparser.clearEPG();
        openGuide(main);
        ListView list = main.findViewById(R.id.tvGuideList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must show the TBA title and hide its second show.
            assertEquals(main.getString(R.string.to_be_announced),
                    ((TextView) list.getChildAt(i).findViewById(R.id.show_title)).getText().toString());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.show_title2).getVisibility());
        }
        tapShow(main, KIDS_FUN, 0);
        String tba = main.getString(R.string.to_be_announced);
        assertEquals(tba, text(main, R.id.showname));
        assertEquals(tba, text(main, R.id.showTime));
        assertEquals(View.GONE, main.findViewById(R.id.live).getVisibility());
        // the channel can still be watched
        main.findViewById(R.id.live_button).performClick();
        assertPlays(main, KIDS_FUN);
    }
}
