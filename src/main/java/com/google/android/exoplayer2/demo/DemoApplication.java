/*
 * Holds the app-wide state reached through the static getInstance(). That state is one private
 * preferences file for every stored value, a Volley queue built on demand, an in-memory User and
 * splash list, and a per-installation id cached in a static field. Every preference write uses
 * apply(), so the new value can be read at once while the disk write happens later. getInstance()
 * returns null until onCreate stores the instance, so nothing here works before then. The
 * lifecycle callbacks count started activities and send app-private broadcasts to
 * LifeCycleReceiver as the count changes.
 */
package com.google.android.exoplayer2.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.calribex.mobile.CheckNetworkStatus;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.User;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import splash.LifeCycleReceiver;

/**
 * The application: keeps the account (tokens and their clock, credentials), the player settings,
 * the parental state and other small values in its preferences, owns the Volley queue, and tells
 * the app's own LifeCycleReceiver when the app comes to the front or goes to the back.
 */
public class DemoApplication extends Application {

    /**
     * Default Volley tag: requests added without a tag, or with an empty one, carry it, so
     * cancelPendingRequests(TAG) cancels all of those at once.
     */
    public static final String TAG = DemoApplication.class.getSimpleName();

    private static final String PREFS_NAME = "calribex_app";
    private static final String INSTALLATION = "INSTALLATION";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * KEY_EXPIRY_TIME and KEY_LAST_TIME are always written together by setExpiryTime, as a
     * lifetime and the second it starts from.
     */
    private static final String KEY_EXPIRY_TIME = "expiry_time";
    private static final String KEY_LAST_TIME = "last_time";
    private static final String KEY_LAST_TIME_PLAYER = "last_time_player";
    private static final String KEY_LAST_TIME_TRIAL = "last_time_trial";
    private static final String KEY_LAST_TIME_PROFILE = "last_time_profile";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PLAYER_SETTINGS = "player_settings";
    private static final String KEY_CUR_LANGUAGE = "cur_language";
    private static final String KEY_ADVERTISEMENT_AVAILABILITY = "advertisement_availability";
    private static final String KEY_PARENTAL_ENABLED = "parental_enabled";
    private static final String KEY_RATING_ID = "rating_id";
    private static final String KEY_LOCKED_CHANNELS = "locked_channels";

    /**
     * Set in onCreate; getInstance() and every static helper that uses it see null before then.
     */
    private static DemoApplication mInstance;
    /**
     * Per-process cache of the installation id; the first id() call fills it, and it is kept until
     * the process ends.
     */
    private static String sID = null;

    private RequestQueue mRequestQueue;
    /**
     * Built once, on the first getUSer() call, from the stored name and password; later
     * saveUsername or savePassword calls do not change this object.
     */
    private User user;
    /**
     * Null until setSplashMessage runs; after that it is always a list, empty when the answer
     * could not be read.
     */
    private List<String> splashMessage;
    private boolean shouldAuthenticate;
    private boolean taskRunning;
    /**
     * Number of activities between onStart and onStop; kept by LifeCycleCallbacks on the main
     * thread, where activity callbacks run.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // org.calribex.Apis builds its addresses from Global's hostname once, when it is first touched.
        Global.initialize(this);
        // Registered in onCreate so the count also covers the first activity, which starts after
        // the application is created.
        registerActivityLifecycleCallbacks(new LifeCycleCallbacks());
    }

    public static synchronized DemoApplication getInstance() {
        return mInstance;
    }

    /**
     * An id of this installation: a random UUID written to a file on first use.
     */
    public static synchronized String id(Context context) {
        // The method is synchronized on the class, so two threads cannot both find the file
        // missing and write different UUIDs.
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // Only the first call of an installation writes the file; later calls and later
                // processes read the same text, so the id stays the same until the app's files are
                // removed.
                if (!installation.exists())
                    writeInstallationFile(installation);
                // Read back even right after writing, so the cached value is exactly what is on
                // disk.
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                // A read or write failure surfaces as an unchecked exception; sID stays null, so
                // the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            // UUID.toString() gives 36 characters: five groups of hex digits (8-4-4-4-12) joined
            // by four hyphens.
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static DatabaseHandler getDatabaseHelper() {
        // Passes the stored application instance, so this only works after onCreate.
        return DatabaseHandler.getHelper(getInstance());
    }

    // Branch: no key is configured, so Branch answers every session with an error and sends nothing.
    public static void initBranchSession() {
        Branch.getAutoInstance(getInstance());
    }

    public static void resetSession() {
        Branch branch = Branch.getInstance();
        // Nothing is reset when Branch.getInstance() gives null.
        if (branch != null)
            branch.resetUserSession();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Volley

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does not create the queue: if no queue was ever built, there is nothing to cancel.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    // Tokens and their clock (seconds)

    public void storeTokens(String accessToken, String refreshToken) {
        // Both tokens go into one editor and are applied together, so a reader never sees a new
        // access token paired with the old refresh token.
        getSharedPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .apply();
    }

    public void saveAccessToken(String accessToken) {
        getSharedPreferences().edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getAccessToken() {
        return getSharedPreferences().getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return getSharedPreferences().getString(KEY_REFRESH_TOKEN, "");
    }

    /**
     * @param expiryTime  the token's lifetime in seconds (expires_in)
     * @param currentTime the time it counts from, in seconds since the epoch
     */
    public void setExpiryTime(long expiryTime, long currentTime) {
        // Stored as a pair so that a reader can add them: written with a lifetime of 3600 at
        // second 1000, the token runs out at second 4600.
        getSharedPreferences().edit()
                .putLong(KEY_EXPIRY_TIME, expiryTime)
                .putLong(KEY_LAST_TIME, currentTime)
                .apply();
    }

    public long getExpiryTime() {
        // Both clock getters return 0 when setExpiryTime has never run.
        return getSharedPreferences().getLong(KEY_EXPIRY_TIME, 0);
    }

    public long getLastTime() {
        return getSharedPreferences().getLong(KEY_LAST_TIME, 0);
    }

    public void setlastTime_player(long time) {
        // The player, trial and profile clocks are each stored on their own and read back as 0
        // until first set.
        getSharedPreferences().edit().putLong(KEY_LAST_TIME_PLAYER, time).apply();
    }

    public void setlastTime_trial(long time) {
        getSharedPreferences().edit().putLong(KEY_LAST_TIME_TRIAL, time).apply();
    }

    public void setlastTime_profile(long time) {
        getSharedPreferences().edit().putLong(KEY_LAST_TIME_PROFILE, time).apply();
    }

    public long getLastTimePlayer() {
        return getSharedPreferences().getLong(KEY_LAST_TIME_PLAYER, 0);
    }

    public long getLastTimeTrial() {
        return getSharedPreferences().getLong(KEY_LAST_TIME_TRIAL, 0);
    }

    public long getLastTimeProfile() {
        return getSharedPreferences().getLong(KEY_LAST_TIME_PROFILE, 0);
    }

    public void setShouldAuthenticateFlag(boolean shouldAuthenticate) {
        this.shouldAuthenticate = shouldAuthenticate;
    }

    // Credentials

    public User getUSer() {
        if (user == null)
            user = new User(getUsername(), getPassword());
        return user;
    }

    public void saveUsername(String username) {
        getSharedPreferences().edit().putString(KEY_USERNAME, username).apply();
    }

    public void savePassword(String password) {
        getSharedPreferences().edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getUsername() {
        // Name and password default to an empty string when never saved.
        return getSharedPreferences().getString(KEY_USERNAME, "");
    }

    public String getPassword() {
        return getSharedPreferences().getString(KEY_PASSWORD, "");
    }

    public void saveId(int id) {
        getSharedPreferences().edit().putInt(KEY_USER_ID, id).apply();
    }

    public int getId() {
        return getSharedPreferences().getInt(KEY_USER_ID, 0);
    }

    // Settings

    public void savePlayerSettings(String playerSettings) {
        getSharedPreferences().edit().putString(KEY_PLAYER_SETTINGS, playerSettings).apply();
    }

    public String getPlayerSetting() {
        return getSharedPreferences().getString(KEY_PLAYER_SETTINGS, "");
    }

    /**
     * @param language 0 English, 1 Spanish, 2 French
     */
    public void setCurLanguage(int language) {
        getSharedPreferences().edit().putInt(KEY_CUR_LANGUAGE, language).apply();
    }

    public void setConnectivityListener(CheckNetworkStatus.ConnectionChangeListener listener) {
        // Static field shared with every CheckNetworkStatus receiver: setting a listener replaces
        // the previous one, and null stops the notifications.
        CheckNetworkStatus.connectivityReceiverListener = listener;
    }

    public long getLong(String key) {
        return getSharedPreferences().getLong(key, 0);
    }

    public void setLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    /**
     * @param availability 1 when banners are stored, 2 when there are none
     */
    public void setAdvertisementAvailability(int availability) {
        getSharedPreferences().edit().putInt(KEY_ADVERTISEMENT_AVAILABILITY, availability).apply();
    }

    public void taskIsRunning(boolean running) {
        taskRunning = running;
    }

    // Parental control: whoever reads the subscriber's parental settings stores them here.

    public boolean isEnabled() {
        return getSharedPreferences().getBoolean(KEY_PARENTAL_ENABLED, false);
    }

    public void setParentalEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(KEY_PARENTAL_ENABLED, enabled).apply();
    }

    /**
     * The subscriber's locked rating level: content whose rating level is at or above it is locked.
     * 999 when none is set.
     */
    public int getRatingId() {
        // 999 is returned only while no rating id has been stored.
        return getSharedPreferences().getInt(KEY_RATING_ID, 999);
    }

    public void setRatingId(int ratingId) {
        getSharedPreferences().edit().putInt(KEY_RATING_ID, ratingId).apply();
    }

    /**
     * The ids of the locked channels.
     */
    public List<String> getChannelsList() {
        String channels = getSharedPreferences().getString(KEY_LOCKED_CHANNELS, "");
        // Without this check, split would turn an empty string into a one-element list holding "".
        if (channels.isEmpty())
            return new ArrayList<>();
        // A stored "12,40" gives ["12", "40"]; copying into an ArrayList lets callers add and
        // remove, which the fixed-size Arrays.asList view does not allow.
        return new ArrayList<>(Arrays.asList(channels.split(",")));
    }

    public void setChannelsList(List<String> channelIds) {
        // Ids are joined with commas in list order; an empty list stores "", which reads back as
        // an empty list.
        getSharedPreferences().edit().putString(KEY_LOCKED_CHANNELS, TextUtils.join(",", channelIds)).apply();
    }

    // Splash messages: the pages the subscriber is to see, one address each.

    public List<String> getSplashMessage() {
        // Returns the live list, not a copy, or null before any answer was set.
        return splashMessage;
    }

    /**
     * Takes the portal's splash screens answer, {"status":0,"data":{"splashScreens":[{"url":"..."}, ...]}}, and keeps
     * the page addresses in order. An answer that cannot be read leaves an empty list.
     */
    public void setSplashMessage(String response) {
        List<String> messages = new ArrayList<>();
        try {
            // A missing "data", "splashScreens" or "url" key, or text that is not JSON, throws
            // JSONException.
            JSONArray data = new JSONObject(response).getJSONObject("data").getJSONArray("splashScreens");
            for (int i = 0; i < data.length(); i++)
                messages.add(data.getJSONObject(i).getString("url"));
        } catch (JSONException e) {
            // Drops entries read before the failure, so one bad element empties the whole result:
            // two good entries followed by one without "url" give an empty list.
            messages.clear();
        }
        // Replaces the list object, so lists returned earlier by getSplashMessage keep their old
        // contents.
        splashMessage = messages;
    }

    public void clearSplashMessage() {
        // Clears in place, so a list already handed out by getSplashMessage empties too.
        if (splashMessage != null)
            splashMessage.clear();
    }

    // Lifecycle broadcast for BundleSyncingService

    private void sendLifeCycleState(int state) {
        Intent intent = new Intent(LifeCycleReceiver.ACTION);
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(LifeCycleReceiver.EXTRA_STATE, state);
        sendBroadcast(intent);
    }

    /**
     * Counts started activities. Every start says "foreground" (so a receiver registered after the
     * app came to the front still hears it); the first start after none also starts the checker;
     * the last stop says "background".
     */
    private class LifeCycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (count 1: foreground and checker), B starts before A stops (2:
            // foreground only), A stops (1: nothing), B stops (0: background).
            startedActivities++;
            sendLifeCycleState(LifeCycleReceiver.STATE_FOREGROUND);
            if (startedActivities == 1)
                sendLifeCycleState(LifeCycleReceiver.STATE_CHECKER);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero if a stop arrives without a matching
            // start.
            if (startedActivities > 0)
                startedActivities--;
            if (startedActivities == 0)
                sendLifeCycleState(LifeCycleReceiver.STATE_BACKGROUND);
        }

        /**
         * The remaining callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
