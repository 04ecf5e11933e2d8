/*
 * Calls ParentalUtils against the local portal with one subscriber's credentials and parses the
 * returned channel and rating XML with the app's parsers to read back each change. Every call
 * passes the same provider, credentials, the number 8 and the app's device id, gathered in setUp.
 * The state lives on the portal, so each test restores it in a finally block: the PIN to 0000,
 * control off and the rating to its earlier level. As these tests use it, pinAccepted with null
 * reports whether control is on, and with a PIN whether that PIN is the current one.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.data.IptvChannel;
import org.calribex.mobile.data.IptvChannelXmlParser;
import org.calribex.mobile.data.Rating;
import org.calribex.mobile.data.RatingsXmlParser;
import org.calribex.mobile.gui.Parental_ChannelRowLayout;
import org.calribex.mobile.gui.Parental_RatingRowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.util.List;

import testing.AppRun;
import testing.AppTestRunner;

/** Parental control through ParentalUtils against the portal's parental page (subscriber 5551002, control off, PIN 0000). */
@RunWith(AppTestRunner.class)
public class ParentalUtilsTest {

    private static final String SUBSCRIBER = "5551002";
    private static final String PASSWORD = "secret2";
    private String isp;
    private String device;

    @Before
    public void setUp() {
        AppRun.portal();
        // Read after AppRun.portal(), once per test.
        isp = Global.getProvider();
        device = DemoApplication.id(DemoApplication.getInstance());
    }

    private boolean pinAccepted(String pin) throws Exception {
        return ParentalUtils.getStatus(pin, isp, SUBSCRIBER, PASSWORD, 8, device);
    }

    /**
     * Fetches and parses the channel list on every call, so each lookup shows the portal's current
     * lock state; if the id is missing, it fails with the raw XML in the message.
     */
    private IptvChannel channel(int id) throws Exception {
        String xml = ParentalUtils.getChannelXml(isp, SUBSCRIBER, PASSWORD, 8, device);
        for (IptvChannel channel : IptvChannelXmlParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))))
            if (channel.getId() == id)
                return channel;
        throw new AssertionError("no channel " + id + " in " + xml);
    }

    private List<Rating> ratings(Activity activity) throws Exception {
        String xml = ParentalUtils.getRatingsXml(isp, SUBSCRIBER, PASSWORD, 8, device);
        return RatingsXmlParser.parse(activity, new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void turnOnChangePinAndTurnOff() throws Exception {
        // Control starts off for this subscriber.
        assertFalse(pinAccepted(null));
        assertTrue(ParentalUtils.enable("4321", isp, SUBSCRIBER, PASSWORD, 8, device));
        try {
            assertTrue(pinAccepted(null));
            assertTrue(pinAccepted("4321"));
            assertFalse(pinAccepted("0000"));

            // A wrong old PIN is refused; the right one switches the PIN to 5678, after which 4321
            // no longer works.
            assertFalse(ParentalUtils.setPassword("1111", "5678", isp, SUBSCRIBER, PASSWORD, 8, device));
            assertTrue(ParentalUtils.setPassword("4321", "5678", isp, SUBSCRIBER, PASSWORD, 8, device));
            assertTrue(pinAccepted("5678"));
            assertFalse(pinAccepted("4321"));

            // Disabling needs the current PIN.
            assertFalse(ParentalUtils.disable("4321", isp, SUBSCRIBER, PASSWORD, 8, device));
            assertTrue(ParentalUtils.disable("5678", isp, SUBSCRIBER, PASSWORD, 8, device));
            assertFalse(pinAccepted(null));
        } finally {
            // Whichever PIN a failure left behind, one of these two calls resets it to 0000, and
            // the last call turns control off.
            ParentalUtils.setPassword("5678", "0000", isp, SUBSCRIBER, PASSWORD, 8, device);
            ParentalUtils.setPassword("4321", "0000", isp, SUBSCRIBER, PASSWORD, 8, device);
            ParentalUtils.disable("0000", isp, SUBSCRIBER, PASSWORD, 8, device);
        }
    }

    @Test
    public void lockThenUnlockChannelAndSetVodRating() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fails early if channel 1001 is not in the list.
        int id = channel(1001).getId();
        assertFalse(channel(id).isLocked());

        // The arguments are the PIN, the ids to lock and the ids to unlock; a wrong PIN leaves the
        // channel unlocked.
        assertFalse(ParentalUtils.lockUnlockChannels("9999", String.valueOf(id), "", isp, SUBSCRIBER, PASSWORD, 8, device));
        assertFalse(channel(id).isLocked());
        assertTrue(ParentalUtils.lockUnlockChannels("0000", String.valueOf(id), "", isp, SUBSCRIBER, PASSWORD, 8, device));
        IptvChannel locked = channel(id);
        assertTrue(locked.isLocked());
        // A row built for a locked channel starts checked, and a click unchecks it; the portal
        // unlock is then done through lockUnlockChannels.
        Parental_ChannelRowLayout row = new Parental_ChannelRowLayout(activity, locked);
        assertTrue(row.isChecked());
        row.performClick();
        assertFalse(row.isChecked());
        assertTrue(ParentalUtils.lockUnlockChannels("0000", "", String.valueOf(id), isp, SUBSCRIBER, PASSWORD, 8, device));
        assertFalse(channel(id).isLocked());

        // Keeps the last rating in the list that is set, so it can be restored afterwards.
        Rating before = null;
        for (Rating rating : ratings(activity))
            if (rating.isSet())
                before = rating;
        assertTrue(ParentalUtils.setParentalRating("0000", 3, isp, SUBSCRIBER, PASSWORD, 8, device));
        try {
            Rating set = null;
            for (Rating rating : ratings(activity))
                if (rating.isSet())
                    set = rating;
            assertNotNull(set);
            assertEquals(3, set.getLevel());
            Parental_RatingRowLayout ratingRow = new Parental_RatingRowLayout(activity, set);
            assertTrue(ratingRow.isChecked());
            // Unchecking the row clears the set flag on the Rating it was built from.
            ratingRow.setChecked(false);
            assertFalse(set.isSet());
            assertFalse(ParentalUtils.setParentalRating("1234", 1, isp, SUBSCRIBER, PASSWORD, 8, device));
        } finally {
            // Restores the earlier level, or 999 when no rating was set.
            ParentalUtils.setParentalRating("0000", before == null ? 999 : before.getLevel(), isp, SUBSCRIBER, PASSWORD, 8, device);
        }
    }
}
