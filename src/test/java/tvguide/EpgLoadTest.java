package tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import home.HomeFragment;
import testing.AppRun;
import testing.AppTestRunner;

/** The background EPG load (loader 2 → epgparser.buildEPG → epgdb) and the programme now on. */
@RunWith(AppTestRunner.class)
public class EpgLoadTest {

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Waits until the store holds a programme on now for every stored channel. */
    static void waitForProgrammesOnNow() {
        int channels = DemoApplication.getDatabaseHelper()
                .getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size();
        AppRun.waitFor(() -> channels > 0 && HomeFragment.mx3epgDb != null
                && HomeFragment.mx3epgDb.getcurrentEpgData(now()).size() == channels, 30000);
    }

    /** The stand-in's show names per channel id for the shows on air at some time in [from, to]. */
    static Map<String, Set<String>> standInShows(long from, long to) throws Exception {
        String url = Apis.iptvshowtimelist + MobileActivity.param + "&network=" + MobileActivity.NETWORK
                + "&startTime=" + from + "&endTime=" + (to + 1);
        JSONArray channels;
        try (InputStream in = new URL(url).openStream()) {
            channels = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("channels");
        }
        Map<String, Set<String>> shows = new HashMap<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONArray times = channels.getJSONObject(i).getJSONArray("showTimes");
            Set<String> names = new HashSet<>();
            for (int j = 0; j < times.length(); j++)
                names.add(times.getJSONObject(j).getString("showName"));
            shows.put(channels.getJSONObject(i).getString("id"), names);
        }
        return shows;
    }

    @Test
    public void liveTvTilesShowTheProgrammeNowOn() throws Exception {
        MobileActivity main = AppRun.openMain();
        waitForProgrammesOnNow();
        long from = now();
        main.findViewById(R.id.iptvButton).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.iptvChannelgrid) != null
                && ((GridView) main.findViewById(R.id.iptvChannelgrid)).getChildCount() > 0, 20000);
        GridView grid = main.findViewById(R.id.iptvChannelgrid);
        AppRun.waitFor(() -> grid.getChildAt(0).findViewById(R.id.channelshowname).getVisibility() == View.VISIBLE, 20000);
        Map<String, Set<String>> onAir = standInShows(from, now());
        assertEquals(onAir.size(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            String channelId = ((vod.GridItems) grid.getAdapter().getItem(i)).getId();
            String show = ((TextView) grid.getChildAt(i).findViewById(R.id.channelshowname)).getText().toString();
            assertTrue(channelId + " shows " + show, onAir.get(channelId).contains(show));
        }
        // the loads keep what they parse in the guide's map as well
        Set<String> parsed = new HashSet<>();
        for (programme show : epgparser.getMovieItems(null))
            parsed.add(show.getchannelid() + " " + show.getshowName());
        for (vod.GridItems show : HomeFragment.mx3epgDb.getcurrentEpgData(from))
            assertTrue(show.getTitle(), parsed.contains(show.getId() + " " + show.getTitle()));
    }

    /**
     * Lets the loop's two 64-window passes end at their last windows (the backward one after storing the
     * window before now, whose programmes have ended), with the wall clock having meanwhile entered the next
     * 3-hour segment.
     */
    static void passesEndInANewSegment() {
        epgparser.epgSetCollectionDay(epgparser.epgGetMaxForwardDays() - epgparser.EPG_COLLECT_IN_SEC);
        AppRun.waitFor(epgparser::epgGetForwardStatus, 30000);
        AppRun.waitFor(() -> epgparser.epgGetCollectionDay() <= -2 * epgparser.EPG_COLLECT_IN_SEC, 30000);
        epgparser.curSegment -= 1;
        epgparser.epgSetCollectionDay(-epgparser.epgGetMaxBackDays());
        AppRun.waitFor(epgparser::epgGetBackwardStatus, 30000);
    }

    static void assertStoreKeepsProgrammesOnNow() {
        int onNow = HomeFragment.mx3epgDb.getcurrentEpgData(now()).size();
        assertTrue("programmes on now left in the store: " + onNow, onNow > 0);
        // The refresh load's timer runs to the end of the first programme not yet ended; the ended ones
        // stored are not taken, or the delay would be negative.
        AppRun.waitFor(() -> epgparser.startTimeInsec <= now() && epgparser.endTimeInsec > now(), 30000);
        assertTrue(HomeFragment.mx3epgDb.getcurrentEpgData(now()).size() >= onNow);
    }

    @Test
    public void homeLoopKeepsTheStoreWhenTheSegmentMovesOnAndTimesPastEndedProgrammes() throws Exception {
        AppRun.openMain();
        waitForProgrammesOnNow();
        passesEndInANewSegment();
        assertStoreKeepsProgrammesOnNow();
    }

    @Test
    public void liveTvLoopKeepsTheStoreWhenTheSegmentMovesOn() throws Exception {
        MobileActivity main = AppRun.openMain();
        main.findViewById(R.id.iptvButton).performClick();
        waitForProgrammesOnNow();
        passesEndInANewSegment();
        assertStoreKeepsProgrammesOnNow();
    }
}
