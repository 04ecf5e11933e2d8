/*
 * Runs as a sticky background service that keeps the signed-in user's account data current by
 * polling a portal. It refreshes the access token shortly before it expires and re-checks bundles,
 * the subscribed plan, the splash message, the profile, player settings and trial status. Every
 * poll goes through startBundlesSyncingTask, which is called from a Timer started on foreground
 * (after one second, then every ten seconds), from a 20-minute Handler loop started by lifecycle
 * state 4, from onCreate, and after each token refresh. Each area runs when its DemoApplication
 * timestamp is more than 30 minutes old or when its first-time flag asks for it, and a return from
 * the background resets those flags. A nonzero portal status goes to ApiErrorHandler with a
 * listener that repeats the request with a new token, counting a call budget down from 3.
 */
package com.midatia.calribex.player.launcher;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.swrve.sdk.SwrveSDK;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

import playersettings.PlayerSettings;

import splash.LifeCycleReceiver;

/**
 * Implements LifeCycleReceiver.StateChangeListener to receive foreground and background states
 * through onStateChange, and ApiErrorHandler.ApiErrorHandlerListener so ApiErrorHandler can pass
 * error dialogs back through onError.
 */
public class BundleSyncingService extends Service implements LifeCycleReceiver.StateChangeListener, ApiErrorHandler.ApiErrorHandlerListener {
    private String TAG = BundleSyncingService.class.getSimpleName();
    /**
     * Volley request tags: requests queued with these tags can be dropped as a group through
     * cancelPendingRequests, which happens before every bundle check and whenever the app goes to
     * the background. Only checkBundles and getSplashMessage tag their requests, so the other
     * calls keep running.
     */
    private static final String SPLASHREQUEST = "org.calribex.volley.splashRequest";
    private static final String BUNDLESREQUEST = "org.calribex.volley.bundlesRequest";
    Messenger mMessenger;
    /**
     * Handler behind the Messenger returned from onBind; it keeps only the application context, so
     * the static nested class holds no reference to the service.
     */
    static class IncomingHandler extends Handler {     // Handler of incoming messages from clients.
        private Context applicationContext;

        IncomingHandler(Context context) {
            applicationContext = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Rebuilt on every foreground state because a java.util.Timer cannot be scheduled again once
     * cancelled; tasks on it run on the timer's own thread, not the main thread.
     */
    Timer refreshTokenTimer = new Timer();
    Timer bundletimer = new Timer();

    /**
     * Main-thread Handler created in onCreate that runs mStatusChecker.
     */
    Handler handler ;
     String  linkId = "linkId";
    LifeCycleReceiver lifeCycleReceiver;
    /**
     * Run requests per area, read by startBundlesSyncingTask. The bundle flag has the opposite
     * meaning from the others: false means run the bundle check, while true on the settings, trial
     * and profile flags means run that area. Each flag is flipped back once its area starts, so
     * the area then waits for its 30-minute timestamp.
     */
    boolean didBundleCalledFirstTime = false;
    boolean didSettingCalledFirstTime = false;
    boolean didTrialCalledFirstTime = false;
    boolean didProfileCalledFirstTime = false;
    /**
     * Set when state 2 arrives, so the next foreground state knows to force every area to sync
     * again.
     */
    boolean background = false;
     AlertDialog mAlertDialog;
     public static String FLAG = "FLAG";
    /**
     * Action of the system-wide broadcast sent from onError; receivers read the title, message and
     * action extras.
     */
    public static final String ERROR_DIALOG = "com.midatia.calribex.com.midatia.errorDialog";
    @Override
    public void onStateChange(int state) {
        switch (state) {
            case 1: // foreground
                // Only after a real background period: clearing the bundle flag and setting the
                // other three makes the next sync run all four areas, whatever their timestamps.
                if ( background ) {
                    didBundleCalledFirstTime = false;
                    didSettingCalledFirstTime = true;
                    didTrialCalledFirstTime = true;
                    didProfileCalledFirstTime = true;
                    background = false;
                }
                Log.e("app is ", "in foreground");

                // Both timers are cancelled and rebuilt, so repeated foreground states leave only
                // one schedule on the refresh timer.
                refreshTokenTimer.cancel();
                bundletimer.cancel();

                refreshTokenTimer = new Timer();
                bundletimer = new Timer();

                // First sync one second after foregrounding (1 * 1000 ms), then every ten seconds
                // (1 * 10000 ms). Most ticks start no request, because each area is gated by its
                // flag or a 30-minute age.
                refreshTokenTimer.schedule(new BundleSyncingService.RefreshTokenTask(), 1 * 1000, 1 * 10000);
                break;
            case 2: // background
                Log.e(TAG, "onStateChange: BACKGROUND" );
                Log.e("app is ", "in background");
                background = true;
              // Drops queued splash and bundle requests so their responses are not handled while
              // the app is in the background.
              DemoApplication.getInstance().cancelPendingRequests(SPLASHREQUEST);
                DemoApplication.getInstance().cancelPendingRequests(BUNDLESREQUEST);
                // Stops the 20-minute loop that state 4 started.
                if (handler != null && mStatusChecker  != null)
                    handler.removeCallbacks(mStatusChecker);


                break;
            case 4:
                // Starts the self-rescheduling loop 100 ms later; this relies on handler having
                // been set in onCreate.
                handler.postDelayed(mStatusChecker, 100);
                break;
        }
    }

    @Override
    public void onError(String title, String msg, PortalApiActionOnError action) {
        Intent intent = new Intent(ERROR_DIALOG);

        intent.putExtra("title", title);
        intent.putExtra("message", msg);
        intent.putExtra("action", String.valueOf(action));
        Log.e("SENT_BROADCAST ", title + " msg " +msg + " action "+ action);

        sendBroadcast(intent);
    }

    /**
     * Runs a sync, then reposts itself for 20 minutes later (20 * 60000 = 1,200,000 ms). The
     * repost sits in finally, so the loop continues even if the sync throws.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                startBundlesSyncingTask();
            } finally {

                handler.postDelayed(mStatusChecker, 20*60000);
            }


        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Toast.makeText(getApplicationContext(),"binding",Toast.LENGTH_SHORT).show();
        mMessenger = new Messenger(new BundleSyncingService.IncomingHandler(this));
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "ServiceOnCreate");
        lifeCycleReceiver = new LifeCycleReceiver();
        handler = new Handler();

        startBundlesSyncingTask();
    }






    /**
     * Compares elapsed minutes with the token lifetime minus a 5-minute margin. current_time is in
     * epoch minutes, lastTime divides the stored value by 60 (it treats that value as seconds, as
     * the setters here store it), and expiryTime / 60 turns seconds into minutes. Example: with an
     * expiryTime of 3600 the limit is 60 - 5 = 55, so at 56 elapsed minutes this returns true and
     * at 55 it returns false. A zero lastTime is not special-cased here.
     */
    private boolean isTimeToRefreshToken() {
        Log.e("enter" , "is time to refreshtoken");
        long current_time = System.currentTimeMillis() / (1000 * 60);
        long lastTime = DemoApplication.getInstance().getLastTime() / (60);
        long expiryTime = DemoApplication.getInstance().getExpiryTime();

        Log.e("TIME", "current    : " + current_time);
        Log.e("TIME", "lastTime   : " + lastTime);
        Log.e("TIME", "expiryTime : " + expiryTime);
        int interval  = 5;
        return (current_time - lastTime) > (expiryTime/ 60 - interval);
    }

    /**
     * True when more than 30 minutes have passed since the stored time, using the same minute
     * arithmetic. A stored 0 returns false, which leaves the first run to
     * didBundleCalledFirstTime. Example: last 1000 and now 1031 gives 31 > 30, so true; at 1030 it
     * is false.
     */
    private boolean isTimeToRefreshBundle() {
        long current_time = System.currentTimeMillis() / (1000 * 60);
        long lastTime = DemoApplication.getInstance().getLastTime() / (60);
        Log.e("TIME", "current    : " + current_time);
        Log.e("TIME", "lastTime   : " + lastTime);

        if (lastTime == 0)
            return false;

        return (current_time - lastTime) > (30);

    }
    /**
     * Same 30-minute rule for player settings, keyed on the player timestamp that is set just
     * before each getPlayerSettings call.
     */
    private boolean isTimeToRefreshBundlePlayer() {
        long current_time = System.currentTimeMillis() / (1000 * 60);
        long lastTime = DemoApplication.getInstance().getLastTimePlayer() / (60);
        Log.e("TIME", "current_time_player    : " + current_time);
        Log.e("TIME", "lastTime_player   : " + lastTime);

        if (lastTime == 0)
            return false;

        return (current_time - lastTime) > (30);

    }
    /**
     * Same 30-minute rule for the trial check, keyed on the timestamp that is set before each
     * trialsApiTask call.
     */
    private boolean isTimeToRefreshTrial() {
        long current_time = System.currentTimeMillis() / (1000 * 60);
        long lastTime = DemoApplication.getInstance().getLastTimeTrial() / (60);
        Log.e("TIME", "current_time_trial    : " + current_time);
        Log.e("TIME", "lastTime_trial   : " + lastTime);

        if (lastTime == 0)
            return false;

        return (current_time - lastTime) > (30);

    }
    /**
     * Same 30-minute rule for the profile, keyed on the timestamp that is set before each
     * profileTask call.
     */
    private boolean isTimeToRefreshProfile() {
        long current_time = System.currentTimeMillis() / (1000 * 60);
        long lastTime = DemoApplication.getInstance().getLastTimeProfile() / (60);
        Log.e("TIME", "current_time_profile    : " + current_time);
        Log.e("TIME", "lastTime_profile   : " + lastTime);

        if (lastTime == 0)
            return false;

        return (current_time - lastTime) > (30);

    }


    /**
     * Central sync step. The token check comes first, but it only queues the refresh, so the
     * checks below still use the current token. The refresh response calls this method again.
     * After that, each of four areas runs when its timestamp is stale or its flag asks, and each
     * starts with a retry budget of 3.
     */
    private void startBundlesSyncingTask() {

        if (isTimeToRefreshToken()) {
            refreshAccessToken();
            // Clearing the flag forces a bundle check in this same pass.
            didBundleCalledFirstTime = false;
        }
        if (isTimeToRefreshBundle() || !didBundleCalledFirstTime) {
            didBundleCalledFirstTime = true ;
            // Cancels earlier splash and bundle requests so no older tagged pair stays queued. It
            // then re-stores the current expiry with the current time in seconds before the new
            // check is queued.
            DemoApplication.getInstance().cancelPendingRequests(SPLASHREQUEST);
            DemoApplication.getInstance().cancelPendingRequests(BUNDLESREQUEST);
            DemoApplication.getInstance().setExpiryTime(DemoApplication.getInstance().getExpiryTime(), System.currentTimeMillis() / 1000);
            checkBundles(DemoApplication.getInstance().getAccessToken(), DemoApplication.getInstance().getUsername(),  3);
        }
        if (isTimeToRefreshProfile() || didProfileCalledFirstTime) {
            didProfileCalledFirstTime = false;
            // The timestamp is written before the request is queued, so a failing request still
            // waits 30 minutes before the next timed attempt.
            DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000);
            profileTask(DemoApplication.getInstance().getAccessToken(),DemoApplication.getInstance().getRefreshToken(),3);

        }
        if (isTimeToRefreshBundlePlayer() || didSettingCalledFirstTime) {
            didSettingCalledFirstTime = false;
            DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000);
            Log.e("enter in " , "getplayer service api");
            // Arguments go subscriber first and token second, matching the parameter order of
            // getPlayerSettings, which is the reverse of the other request methods.
            getPlayerSettings(DemoApplication.getInstance().getUsername(),DemoApplication.getInstance().getAccessToken(),3);

        }

        if (isTimeToRefreshTrial() || didTrialCalledFirstTime) {
            didTrialCalledFirstTime = false;
            // Global.getUser() must return a user here; its server username is the subscriber sent
            // to the trials API.
            User user = Global.getUser();
            DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000);
            trialsApiTask(DemoApplication.getInstance().getAccessToken(),user.getServerUsername(), 3);

        }
    }


    /**
     * Exchanges the stored refresh token for a new access token, and returns at once when none is
     * stored or it is blank. On status 0 it saves the new token and its expires_in lifetime, then
     * runs startBundlesSyncingTask again. Any other status, unparsable JSON or network error is
     * dropped with no retry here.
     */
    void refreshAccessToken() {
        String refreshToken = DemoApplication.getInstance().getRefreshToken();
        if (refreshToken == null || refreshToken.trim().isEmpty()) {
            Log.e("refreshTokenSkipped", "true");
            return;
        }
        Log.e("refreshTokenSkipped", "false");

        String portalHostname = getString(R.string.portalHostname);
        String refreshTokenAPIVersion = getString(R.string.refresh_api_v4);
        String provider = getString(R.string.provider);
        // The deviceID resource must hold an integer, or Integer.parseInt throws
        // NumberFormatException; the same holds in every request builder below.
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        // Only the refresh token and the device model are URL-encoded; the other values are added
        // to the URL as they are.
        String url = "https://" + portalHostname + refreshTokenAPIVersion +
                "&provider=" + provider + "&refresh=" + URLEncoder.encode(refreshToken) + "&login=1&device="
                + deviceID +  "&deviceID="  + DemoApplication.id(this)
                + "&playerVersion=" +  getString(R.string.version_code)
                + "&model=" + URLEncoder.encode(Build.MODEL)+ "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;

        Response.Listener<String> response = new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        JSONObject dataJSON = jsonObject.getJSONObject("data");
                        String access = dataJSON.getString("access_token");
                        DemoApplication.getInstance().saveAccessToken(access);
                        // expires_in is stored together with the current time in seconds, which
                        // isTimeToRefreshToken divides by 60.
                        DemoApplication.getInstance().setExpiryTime(dataJSON.getLong("expires_in"), System.currentTimeMillis() / 1000);
                        startBundlesSyncingTask();
                    }
                } catch (JSONException e) {
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Untagged, so background transitions do not cancel it.
        StringRequest stringRequest = new StringRequest(url, response, errorListener);
        int socketTimeout = 30000;//30 seconds
        // Volley allows 3 retries after the first attempt, and each retry grows the timeout by the
        // backoff multiplier. With the default multiplier of 1, the four attempts wait 30, 60, 120
        // and 240 seconds. Every request in this service uses the same policy.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Asks the portal about the subscriber's bundles, and skips the request when there is no
     * access token. Status 0 leads to the splash message and the subscribed-bundles fetch. Any
     * other status goes to ApiErrorHandler; while call is above 0 a listener is attached that
     * repeats this check with call - 1, so from 3 at most three repeats are chained before the
     * listener becomes null.
     */
    void checkBundles(final String accessToken, final  String subscriber, final int call) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            Log.e("bundleSyncSkipped", "true");
            return;
        }
        Log.e("bundleSyncSkipped", "false");

        String portalHostname = getString(R.string.portalHostname);
        String refreshTokenAPIVersion = getString(R.string.bundles_api_v4);
        String provider = getString(R.string.provider);
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        // Nothing here is URL-encoded; only spaces become %20 when the request is built.
        String url = "https://" + portalHostname + refreshTokenAPIVersion + "&provider=" + provider
                + "&access=" + accessToken + "&subscriber=" + subscriber + "&login=1&device=" + deviceID
                + "&deviceID=" + DemoApplication.id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;

        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                // The splash message is fetched after every successful check. The
                                // subscribed-bundles call that follows takes the token saved in
                                // DemoApplication and Global's server username, not this method's
                                // arguments.
                                getSplashMessage();
                                subscribedBundlesTask(DemoApplication.getInstance().getAccessToken(), Global.getUser().getServerUsername(), 3);
                            } else {
                                Log.e("enter in check bundles" , "11");
                                RefreshTokenApi.RefreshTokenApiListener listener;


                                    if (call > 0) {

                                        listener = new RefreshTokenApi.RefreshTokenApiListener() {

                                            @Override
                                            public void onSuccess(String access, String refresh) {
                                                Log.e("check " , "bundles times");

                                                // Repeats with the new access token but the original
                                                // subscriber, lowering the budget by one.
                                                checkBundles(access,subscriber, call - 1);
                                            }

                                            @Override
                                            public void onError(int errorCode) {

                                                ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), errorCode, null, BundleSyncingService.this);

                                            }
                                        };


                                    } else {
                                        // With the budget spent, ApiErrorHandler gets no listener
                                        // to call back.
                                        listener = null;
                                    }
                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), jsonObject.getInt("status"), listener, BundleSyncingService.this);

                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The splash message is requested even when the bundle request fails at
                        // the network level.
                        getSplashMessage();

                        // Only failures that carry an HTTP response reach ApiErrorHandler, along
                        // with that HTTP status code. Timeouts and lost connections have no
                        // networkResponse, so they are not reported.
                        if (error != null) {
                            if (error.networkResponse != null)
                            {
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)

                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }

                        }
                    }
                });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Tagged so the next bundle check or a background transition can cancel it.
        DemoApplication.getInstance().addToRequestQueue(stringRequest, BUNDLESREQUEST);
    }


    /**
     * Fetches the portal splash message for Global's user, whose server password is sent in the
     * query string. Status 0 sends the raw response body to MobileActivity through a local
     * broadcast. Statuses 31, 32, 33 and 158 each show a dialog with their own title and text, and
     * any other status is left alone. Parse errors are swallowed.
     */
    public void getSplashMessage() {

        String url = Apis.splashMessageUrl +
                "&subscriber=" + Global.getUser().getServerUsername() + "&password=" + Global.getUser().getServerPassword() +
                "&provider=" + Global.getProvider();


        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                Intent i = new Intent(MobileActivity.SHOWSPLASHMESSAGE);
                                i.putExtra(MobileActivity.SPLASHMESSAGE, response);
                                // LocalBroadcastManager keeps this message inside the app process,
                                // unlike the system broadcast sent by onError.
                                LocalBroadcastManager.getInstance(BundleSyncingService.this).sendBroadcast(i);
                            } else {

                                if (jsonObject.getInt("status") == 31)
                                    showErrorDialog(getString(R.string.error_title_invalid_isp), getString(R.string.error_splashscreen_31));
                                else if (jsonObject.getInt("status") == 32)
                                    showErrorDialog(getString(R.string.error_title_invalid_subscriber), getString(R.string.error_splashscreen_32));
                                else if (jsonObject.getInt("status") == 33)
                                    showErrorDialog(getString(R.string.error_title_invalid_password), getString(R.string.error_splashscreen_33));
                                else if (jsonObject.getInt("status") == 158)
                                    showErrorDialog(getString(R.string.error_title_invalid_market), getString(R.string.error_splashscreen_158));
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null) {
                                // Network failures are routed as in checkBundles: the HTTP status
                                // goes to ApiErrorHandler with no listener, so the request is not
                                // repeated.
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)
                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }
                        }
                    }
                }
        );
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Tagged SPLASHREQUEST, so a background transition or the next bundle check drops it.
        DemoApplication.getInstance().addToRequestQueue(stringRequest, SPLASHREQUEST);
    }

    /**
     * Loads the subscriber's current plan. Status 0 sends plan_id to SwrveSDK as a user attribute
     * and marks the bundle check done. Other statuses take the same refresh-and-repeat path as
     * checkBundles, with call counting down. A network error clears didBundleCalledFirstTime, so
     * the next sync tick checks bundles again.
     */
    void subscribedBundlesTask(final String accessToken, final String subscriber, final int call) {
        Log.e("enter " , "in subscribe service");
        String portalHostname = getString(R.string.portalHostname);
        String subscribedBundlesAPIVersion = getString(R.string.subscribed_bundles_api_v4);
        String provider = getString(R.string.provider);
        // Global.getUser() must not be null here; its server password is added to the URL.
        String password = Global.getUser().getServerPassword();
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        String url = "https://" + portalHostname + subscribedBundlesAPIVersion + "&provider=" + provider
                + "&access=" + accessToken + "&subscriber=" + subscriber + "&password=" + password + "&login=1&device=" + deviceID
                + "&deviceID=" + DemoApplication.id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;


        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("SubscribedBundle", response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    int status = jsonObject.getInt("status");
                                    if (status == 0) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        Map<String, String> attributes = new HashMap<String, String>();
                                        // getString throws when plan_id is missing; the exception
                                        // lands in the empty catch and the attribute is not sent.
                                        attributes.put("plan_id", data.getString("plan_id"));
                                        SwrveSDK.userUpdate(attributes);
                                        // Setting the flag here keeps the bundle check marked done
                                        // after a successful plan fetch, undoing any reset from an
                                        // earlier network error.
                                        didBundleCalledFirstTime = true ;

                                    } else {
                                        Log.e("enter in ", "subscribe bundle 11");
                                        RefreshTokenApi.RefreshTokenApiListener listener;
                                            if (call > 0) {


                                                listener = new RefreshTokenApi.RefreshTokenApiListener() {

                                                    @Override
                                                    public void onSuccess(String access, String refresh) {
                                                        Log.e("subscriber" , "times");
                                                        subscribedBundlesTask(access, subscriber, call-1);

                                                    }

                                                    @Override
                                                    public void onError(int errorCode) {

                                                        ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                                    }
                                                };


                                            } else {
                                                listener = null;
                                            }
                                            ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), jsonObject.getInt("status"), listener, BundleSyncingService.this);

                                    }
                                } catch (Exception e) {
                                }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The flag is cleared before the response is inspected, so any network
                        // failure, with or without an HTTP response, brings the bundle check back
                        // on the next tick. In the foreground, ticks come every ten seconds.
                        didBundleCalledFirstTime = false ;

                        if (error != null) {
                            if (error.networkResponse != null)
                            {
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)
                                ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }

                        }

                    }
                }
        );
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Untagged, so it is not cancelled with the splash and bundle requests.
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Scheduled by onStateChange on refreshTokenTimer; each tick runs the whole sync step on the
     * timer's thread.
     */
    private class RefreshTokenTask extends TimerTask {
        @Override
        public void run() {
            startBundlesSyncingTask();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //register this application to LifeCycleReceiver
        registerReceiver(lifeCycleReceiver, new IntentFilter("org.calribex.LIFECYCLE_ACTION"));
        //subscribe to the state updates
        lifeCycleReceiver.setStateChangeListener(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        didBundleCalledFirstTime = false ;
        refreshTokenTimer.cancel();
        bundletimer.cancel();
        handler.removeCallbacks(mStatusChecker);
        try {
            unregisterReceiver(lifeCycleReceiver);
            lifeCycleReceiver.unsetStateChangeListener();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the dialog on the static MobileActivity.ctx, so that activity must exist for show()
     * to work. The confirm button closes the dialog and clears WebView cookies: after a sync it
     * removes session cookies, stops accepting cookies, removes all cookies, and then accepts
     * cookies again.
     */
    private void showErrorDialog(String title, String message) {
        // a dialog needs an activity's window: it is shown on the main screen
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.ctx);
        builder.setTitle(title)
                .setMessage(message).setCancelable(true)
                .setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        CookieSyncManager.getInstance().sync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeSessionCookie();
                        cookieManager.setAcceptCookie(false);
                        cookieManager.removeAllCookie();
                        cookieManager.setAcceptCookie(true);
                    }
                });
        // mAlertDialog holds only the most recent dialog; each new error replaces the reference.
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Asks the portal whether a trial page should be shown. On status 0 with showTrialPage true it
     * opens PaymentActivity with the trialPage URL; with showTrialPage false nothing happens.
     * Other statuses take the refresh-and-repeat path. Only JSONException is caught here, while
     * checkBundles and subscribedBundlesTask catch any Exception.
     */
    void trialsApiTask(final String accessToken, final String subscriber,final int call) {
        Log.e("trial service" , "api");
        String portalHostname = getString(R.string.portalHostname);
        String subscribedBundlesAPIVersion = getString(R.string.trials_api_v4);
        String provider = getString(R.string.provider);
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        String url = "https://" + portalHostname + subscribedBundlesAPIVersion + "&provider=" + provider
                + "&access=" + accessToken + "&subscriber=" + subscriber + "&login=1&device=" + deviceID
                + "&deviceID=" + DemoApplication.id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;


        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Global is initialized with this service on every response that
                            // parses, before the status is read.
                            Global.initialize(BundleSyncingService.this);


                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    if (dataObject.getBoolean("showTrialPage")) {
                                        Intent i = new Intent(BundleSyncingService.this, PaymentActivity.class);
                                        i.putExtra("trial_url", dataObject.getString("trialPage"));
                                        // a service has no task of its own to start the activity in
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                }
                                else {
                                    Log.e("enter trial" , "api");
                                    RefreshTokenApi.RefreshTokenApiListener listener;
                                    if (call > 0  ) {

                                        listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                            @Override
                                            public void onSuccess(String access, String refresh) {
                                                trialsApiTask(access,subscriber, call - 1);
                                            }

                                            @Override
                                            public void onError(int errorCode) {
                                                ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), errorCode, null, BundleSyncingService.this);

                                            }
                                        };


                                    } else {
                                        listener = null;
                                    }
                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), jsonObject.getInt("status"), listener, BundleSyncingService.this);

                                }
                        } catch (JSONException e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null)
                            {
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)

                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }

                        }
                    }
                }
        );
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The response is mapped by Gson onto PlayerSettings. It is saved only when status is 0 and
     * both data and ui are present. A status-0 response without them still goes to
     * ApiErrorHandler, carrying status 0.
     */
    void getPlayerSettings(final String subscriber, final String accessToken, final int call) {
        Log.e("enter  : " , "in playersetting service");
        String portalHostname = getString(R.string.portalHostname);
        String playerSettingsAPIVersion = getString(R.string.player_settings_api_v4);
        String provider = getString(R.string.provider);
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        String url = "https://" + portalHostname + playerSettingsAPIVersion + "&provider=" + provider
                + "&access=" + accessToken + "&subscriber=" + subscriber + "&login=1&device=" + deviceID
                + "&deviceID=" + DemoApplication.id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;

        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            PlayerSettings playerSettings = new Gson().fromJson(response, PlayerSettings.class);
                            Log.e(TAG, "onResponse: " + playerSettings);
                            int status = playerSettings.getStatus();
                            if (status == 0 && playerSettings.getData() != null && playerSettings.getData().getUi() != null) {
                                // The saved value is the toString() of the parsed object, not the
                                // raw response body.
                                DemoApplication.getInstance().savePlayerSettings(playerSettings.toString());
                            } else {
                                Log.e("enter in " , "get player bundle 11");

                                RefreshTokenApi.RefreshTokenApiListener listener;


                                if (call > 0) {

                                    listener = new RefreshTokenApi.RefreshTokenApiListener() {

                                        @Override
                                        public void onSuccess(String access, String refresh) {
                                            Log.e("service" , "player api");
                                            getPlayerSettings(subscriber, access, call - 1);
                                            // Set after the repeat is queued, not after it
                                            // succeeds; it holds off the bundle check that a
                                            // cleared flag would start.
                                            didBundleCalledFirstTime = true;

                                        }

                                        @Override
                                        public void onError(int errorCode) {

                                            ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                        }
                                    };


                                } else {
                                    listener = null;
                                }
                                ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), status, listener, BundleSyncingService.this);

                            }
                        } catch (Exception e) {
                            // Parse errors land here and are only logged. A null result from Gson,
                            // as for an empty body, throws on getStatus and is logged here too.
                            Log.e(TAG, "onResponse: " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null)
                            {
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)

                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }

                        }
                    }
                }
        );
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Fetches the profile for the given access token; the refresh token is not sent and is only
     * kept so it can be stored on success. On status 0 it stores the token pair, switches Global
     * to OAuthv2 with them, and saves a User built from the returned subscriber and password.
     * Other statuses take the refresh-and-repeat path, where a repeat carries the new access and
     * refresh tokens.
     */
    void profileTask(final String accessToken, final String refreshToken,final int call) {
        Log.e("enter", "profile_task service");
        String portalHostname = getString(R.string.portalHostname);
        String profileAPIVersion = getString(R.string.profile_api_v4);
        String provider = getString(R.string.provider);
        int deviceID = Integer.parseInt(getString(R.string.deviceID));

        String url = "https://" + portalHostname + profileAPIVersion + "&provider=" + provider
                + "&access=" + accessToken  + "&login=1&device=" + deviceID
                + "&deviceID=" + DemoApplication.id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + MobileActivity.NETWORK;


        StringRequest stringRequest = new StringRequest(url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Global.initialize(BundleSyncingService.this);


                                        int status = jsonObject.getInt("status");
                                        if (status == 0) {
                                            JSONObject dataObject = jsonObject.getJSONObject("data");

                                            // Stores the tokens this call was made with, so after
                                            // a repeat it is the refreshed pair from the listener
                                            // that is saved.
                                            DemoApplication.getInstance().storeTokens(
                                                    accessToken, refreshToken);
                                            Global.initialize(BundleSyncingService.this);
                                            Global.setAuthentication(BundleSyncingService.this,
                                                    Global.AuthenticationType.OAuthv2, accessToken,
                                                    refreshToken);
                                            // getString throws JSONException when subscriber or
                                            // password is absent. The exception is printed and the
                                            // profile is not saved, though the tokens above are
                                            // already stored.
                                            Global.saveProfile(BundleSyncingService.this, new User(dataObject.getString("subscriber"), dataObject.getString("password")));
                                        } else {
                                            Log.e("else" , " profile task service");


                                            RefreshTokenApi.RefreshTokenApiListener listener;


                                                if (call > 0) {
                                                    Log.e("enter", "in refreshlistener");

                                                    listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                                        @Override
                                                        public void onSuccess(String access, String refresh) {
                                                            profileTask(access, refresh, call - 1);

                                                        }

                                                        @Override
                                                        public void onError(int errorCode) {

                                                            ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), errorCode, null, BundleSyncingService.this);
                                                            Log.e("listener profile" , "fail");
                                                        }
                                                    };


                                                } else {
                                                    listener = null;
                                                }
                                                ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), jsonObject.getInt("status"), listener, BundleSyncingService.this);


                                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null)
                            {
                                // Network failures are reported without a listener, so the profile
                                // waits for the next timed sync.
                                if (error.networkResponse.statusCode != 200 || error.networkResponse.statusCode != 302 || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != 304)

                                    ApiErrorHandler.onErrorOccured(BundleSyncingService.this.getApplicationContext(), error.networkResponse.statusCode, null, BundleSyncingService.this);
                            }

                        }

                    }
                }
        );
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
