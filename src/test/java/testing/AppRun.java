package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.midatia.calribex.player.launcher.InitializationActivity;

import org.calribex.mobile.MobileActivity;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests run with {@code @RunWith(testing.AppTestRunner.class)} (Robolectric's runner with the served Apache
 * HttpClient classes, which ParentalUtils' https calls need).
 *
 * Runs the app as a person would: waits for its background work, reads and saves what the screen shows. */
public final class AppRun {

    private AppRun() {
    }

    /** The packages of the app's own code. */
    private static final Pattern APP_CODE = Pattern.compile("(advertisement|com\\.google\\.android\\.exoplayer2\\.demo"
            + "|com\\.midatia|epg|home|iptv|messaging|org\\.calribex|playersettings|splash|tvguide|vod)\\.");

    /** Starts the portal stand-in (once per JVM). */
    public static void portal() {
        portal.PortalStub.start();
    }

    /**
     * Ends a test as the app's process would end, so that none of its background work answers into the next test
     * (the tests of one JVM share the main looper, which Robolectric empties after each): drops the app's queued
     * calls and stops their dispatchers, stops the guide's loop timer and waits until no other thread runs the app's
     * code. AppTestRunner calls it after each test.
     */
    public static void endApp() {
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.getField(
                DemoApplication.getInstance(), "mRequestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        if (tvguide.epgparser.mEPGBackgroundTimer != null)
            tvguide.epgparser.mEPGBackgroundTimer.cancel();
        while (Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> APP_CODE.matcher(frame.getClassName()).lookingAt()))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run the app's posted work until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, so that background answers arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity, long timeoutMs) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return started[0];
    }

    /** The texts of the visible text views, buttons included, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }

    /** The child of a list or grid that shows the text (a channel's tile by its name). */
    public static View childShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " is not shown");
    }

    /** The stand-in's channels for its first subscriber, in the portal's order. */
    public static final List<String> CHANNELS = Arrays.asList("News 24", "World News", "Sports One", "Sports Two",
            "Movie Nights", "Kids Fun");

    /**
     * The names of the channels in the order the app stored them, which the screens read from the cache show. It
     * can differ from the portal's: Home's reload at the parental settings' arrival, with no timestamp yet stored,
     * deletes and fetches again while the first answer's channels are being stored.
     */
    public static List<String> storedChannels() {
        List<String> names = new ArrayList<>();
        for (vod.GridItems channel : DemoApplication.getDatabaseHelper().getIptvChannels(
                org.calribex.mobile.Global.getUser().getServerUsername(), "table_iptv_channels"))
            names.add(channel.getTitle());
        return names;
    }

    /** Checks that the screen shows all six channels, in the order the app stored them. */
    public static void assertShowsStoredChannels(List<String> shown) {
        org.junit.Assert.assertEquals(storedChannels(), shown);
        org.junit.Assert.assertEquals(new java.util.TreeSet<>(CHANNELS), new java.util.TreeSet<>(shown));
        org.junit.Assert.assertEquals(CHANNELS.size(), shown.size());
    }

    /** Writes the activity's visible texts to DIR/NAME.txt and its picture to DIR/NAME.png. */
    public static File capture(Activity activity, File dir, String name) throws Exception {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        java.nio.file.Files.write(new File(dir, name + ".txt").toPath(),
                String.join("\n", texts(root)).concat("\n").getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Launches the launcher activity as the home screen does. */
    public static InitializationActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.midatia.calribex.player.launcher", InitializationActivity.class.getName());
        return Robolectric.buildActivity(InitializationActivity.class, launcher).setup().get();
    }

    /**
     * Logs in as a person does: the login button, the portal's page in the WebView, its form; returns the
     * intent of the screen the app opens then (the main screen, or the trial page).
     */
    public static Intent login(InitializationActivity activity, String subscriber, String password) throws Exception {
        activity.findViewById(com.midatia.calribex.player.launcher.R.id.loginButton).performClick();
        WebView webView = activity.findViewById(com.midatia.calribex.player.launcher.R.id.authWebView);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 20000);
        submitLoginForm(webView, subscriber, password);
        return nextStarted(activity, 30000);
    }

    /**
     * Logs in with the stand-in's first subscriber, opens the main screen the login starts and waits for its
     * parental settings (PIN on, locked channels), which it loads in the background, and for Home to have stored
     * all the channels (the reload at those settings' arrival can still be storing them).
     */
    public static MobileActivity openMain() throws Exception {
        portal();
        freshEpg();
        Intent login = login(launch(), "5551001", "secret1");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class, login).setup().get();
        waitFor(() -> DemoApplication.getInstance().isEnabled(), 10000);
        waitFor(() -> storedChannels().size() == CHANNELS.size(), 30000);
        return main;
    }

    /**
     * Does the browser's part of the portal's login page shown in the WebView: reads the page's form and
     * hands the URL it submits to (with subscriber and password filled in) to the WebView's client.
     */
    public static void submitLoginForm(WebView webView, String subscriber, String password) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        if (!form.find())
            throw new AssertionError("no form on " + page);
        String action = new URL(new URL(page), form.group(1).replace("&amp;", "&")).toString();
        StringBuilder url = new StringBuilder(action).append(action.contains("?") ? "&" : "?");
        Matcher hidden = Pattern.compile("<input[^>]*type=\"hidden\"[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(html);
        while (hidden.find())
            url.append(hidden.group(1)).append('=').append(hidden.group(2)).append('&');
        url.append("subscriber=").append(subscriber).append("&password=").append(password);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url.toString());
    }

    /** Does the browser's part of a tap on the link with the given id of the page the WebView shows. */
    public static void clickLink(WebView webView, String id) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("<a[^>]*id=\"" + id + "\"[^>]*href=\"([^\"]*)\"").matcher(html);
        if (!link.find())
            throw new AssertionError("no link " + id + " on " + page);
        String url = new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * The guide's process-wide state as a fresh process has it: tests in one JVM share static fields, so this
     * drops an earlier test's EPG loop timer (endApp stopped it), store and window settings. That test's screens
     * are still alive: their receivers stay registered with the local broadcast manager (a singleton), which is
     * dropped for a new one.
     */
    public static void freshEpg() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        tvguide.epgparser.mEPGBackgroundTimer = null;
        if (home.HomeFragment.mx3epgDb == null)
            home.HomeFragment.mx3epgDb = new tvguide.epgdb(org.robolectric.RuntimeEnvironment.getApplication());
        tvguide.epgparser.clearEPG();
        home.HomeFragment.mx3epgDb.close();
        home.HomeFragment.mx3epgDb = null;
        tvguide.epgparser.epgSetForwardStatus(false);
        tvguide.epgparser.epgSetBackwardStatus(false);
        tvguide.epgparser.epgSetCollectionMode(0);
        tvguide.epgparser.epgSetCollectionDay(0);
    }

    /**
     * The app's database as a fresh process has it: DatabaseHandler keeps its helper in a static field, so an
     * earlier test's database (cached channels, shows, ads) would otherwise still answer.
     */
    public static void freshDatabase() {
        org.robolectric.util.ReflectionHelpers.setStaticField(org.calribex.mobile.DatabaseHandler.class, "instance", null);
    }

    /**
     * The device's media player (Robolectric's shadow) opens what a device would: it fetches the address it is
     * given and plays it when the server answers with an HLS playlist (a VOD one as long as its segments, a live
     * one for a day); anything else fails to open.
     */
    public static void playStreams() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            try (InputStream in = new URL(address).openStream()) {
                String list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!list.startsWith("#EXTM3U"))
                    return null;
                double seconds = 0;
                for (Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(list); m.find(); )
                    seconds += Double.parseDouble(m.group(1));
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                        list.contains("#EXT-X-ENDLIST") ? (int) (seconds * 1000) : 86400000, 0);
            } catch (java.io.IOException e) {
                return null;
            }
        });
    }
}
