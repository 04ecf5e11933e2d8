/*
 * Runs app start-up and sign-in. onCreate reads the connectivity type and the deep-link path, then
 * either shows the splash layout or builds the login screen with its embedded WebView. A code
 * returned by the WebView login starts a chain of Volley requests: authorization, access token,
 * profile, then trials and player settings. Each success calls the next step, and each failure
 * passes a status to onErrorOccured, which opens a dialog whose button restarts, exits or wipes
 * data. mCurrentState records how far the chain got, so a recreated activity or onResume can pick
 * up at the splash or the trials step. A stored refresh token lets onClickLogin skip the WebView
 * and either refresh the token or go straight to MobileActivity.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midatia.utility.Utility;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.swrve.sdk.SwrveSDK;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.CheckNetworkStatus;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

import playersettings.PlayerSettings;

import vod.SwrveEvents;

/**
 * The WebView container, authentication, connection-change and API-error helpers report back
 * through these listener interfaces. Their callbacks move this activity's view state forward and
 * decide which screen or dialog comes next.
 */
public class InitializationActivity extends Activity implements AuthenticationListener,CheckNetworkStatus.ConnectionChangeListener,
        WebViewContainer.WebViewContainerListener,
        ApiErrorHandler.ApiErrorHandlerListener {

    /**
     * Intent extra key; MobileActivity gets it set to false on the token-reuse and trials paths.
     * It is a non-final static, so the key is this string only while nothing reassigns it.
     */
    public static String LOGINPAGE = "LOGINPAGE";
    /**
     * Broadcast action that onError uses to forward a title, a message and an action name to
     * whatever receiver listens for it.
     */
    public static final String ERROR_DIALOG = "com.midatia.calribex.com.midatia.errorDialog";
    public static String FLAG = "FLAG";
    private final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentState and onCreate reads it back.
     */
    private static final String STATE_ENUM_VIEWSTATE = "state.enum.viewstate";
    /**
     * View states kept in mCurrentState. onCreate's switch and onResume read them to choose
     * between rebuilding the login screen, showing only the splash, or rerunning the trials
     * request.
     */
    private static final int VIEWSTATE_NONE = 0;
    private static final int VIEWSTATE_AUTHORIZATION = 1;
    private static final int VIEWSTATE_AUTHENTICATION = 2;
    /**
     * Set when the flow hands the user to a payments page. On return, onResume sees it, switches
     * to VIEWSTATE_PAYMENTS_CHECK and asks the trials endpoint again.
     */
    private static final int VIEWSTATE_PAYMENTS = 3;
    /**
     * Marks a trials re-check already in flight, so the payments step is not repeated.
     * handleCheckPackages uses it to send the user back to login instead of opening the payments
     * page a second time.
     */
    private static final int VIEWSTATE_PAYMENTS_CHECK = 4;

    private static final String TAG = "Initialise";
    /**
     * Request tags that clearAll passes to cancelPendingRequests, so the whole set is cancelled
     * together.
     */
    private static final String AUTHORIZATIONAPI = "authorization_api";
    private static final String ACCESSSTOKENAPI = "access_token_api";
    private static final String REFRESHTOKENAPI = "refresh_token_api";
    private static final String PROFILEAPI = "profile_api";
    private static final String TRIALSAPI = "trials_api";
    /**
     * Static holder for the dialog built by createErrorDialog_ExitPlayer.
     */
    private static AlertDialog errorDialog;
    private ProgressDialog progressDialog;
    private Dialog loadingDialog;
    /**
     * Most recent dialog built by showErrorDialog. onPause and onDestroy dismiss it if it is still
     * on screen.
     */
    AlertDialog mAlertDialog;
    AlertDialog nowifi;

    /**
     * Current step of the sign-in flow, as one of the VIEWSTATE_* values; it survives recreation
     * through the saved-state bundle.
     */
    private int mCurrentState;
    private OAuthLoginTask mLoginTask;
    private WebView mWebView;
    private WebViewContainer mAuthWebViewContainer;
    private CheckPackagesTask mCheckPackagesTask;
    /**
     * mMsisdn and mAccess are filled by handleLogin and later read by handleCheckPackages to build
     * the payments query string.
     */
    private String mMsisdn;
    private String mAccess;
    private RegistrationWebView mRegisterWebView;

    final String PREFS_NAME = "CalriBex";    //your preference key
    /**
     * The three endpoint strings are loaded together by initializeStrings.
     */
    private String mAuthLoginUri;
    private String mAuthRegisterUri;
    private String mAuthRedirectUri;

    /**
     * Overlay shown while a page is up in the WebView. It is looked up in initInitialisation, so
     * it stays null until the login layout has been inflated.
     */
    FrameLayout dismissLayout;

    /**
     * Last authorization code taken from the WebView result in onAuthorizationComplete.
     */
    private static String CODE;
    /**
     * Root of the login layout; parseBranchData passes it as the View argument when it starts
     * onClickLogin.
     */
    private ConstraintLayout content_main;

    SharedPreferences mSharedPreference;
    public String KEY_FIRST_TIME;
    private AsyncTask<Void, Void, Void> dataClearingAsyncTask;
    private TextView tvSignInWithAnotherNumber;
    public String NETWORK;
    /**
     * Path of the launching deep link, forwarded to MobileActivity as the FLAG extra; it stays
     * empty when the intent has no data.
     */
    public String path = "";
    /**
     * Login background video; it exists only when the animated login layout is in use.
     */
    private static VideoView videoView;

    /**
     * Connectivity receiver, registered in onStart and unregistered in onStop.
     */
    private CheckNetworkStatus checkNetworkstatus;
    public boolean enable_network_check = false;
    public boolean network_check_no_connection = false;
    public boolean network_check_no_connection_exit = false;
    public boolean network_check_device_wifi = false;
    public boolean network_check_device_wifi_exit = false;
    public boolean network_check_device_mobile = false;
    public boolean network_check_device_mobile_exit = false;

    /**
     * No-connection dialog; showNoConnectionErrorMessage builds it once and reuses it.
     */
    private AlertDialog connectionErrorDialog = null;
    Branch branch;
    Branch.BranchReferralInitListener branchCallback;
    /**
     * Deep-link id parsed from Branch params and forwarded to MobileActivity as the "linkId"
     * extra.
     */
    String linkId;
    String handle_payment;

    int profile_count = 2;
    /**
     * Index into R.array.login_videos of the clip now playing. The matching selector button has
     * the view id vidIdx + 1.
     */
    int vidIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved or system language before any setContentView below, so inflated
        // layouts pick up the localized resources.
        loadLocale();
        DemoApplication.getInstance().setShouldAuthenticateFlag(false);

        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi and mobile types set NETWORK; for any other type, or no network, it keeps its
        // prior value. That value is then appended as the network parameter of every portal URL.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                NETWORK = "wifi";
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                NETWORK = "3g";
        }
        // A deep link may start the activity; its path is kept and passed on when MobileActivity
        // is launched.
        Uri data = getIntent().getData();
        if(data!=null)
            path = data.getPath();
        mSharedPreference = getSharedPreferences("CalriBex", MODE_PRIVATE);

        // On a rooted device a blocking popup appears whose button finishes the activity; the rest
        // of onCreate still runs underneath it.
        if (Utility.isRooted()) {
            showRootedDevicePopup();
        }

        // Without an active network no layout is set here at all; recovery depends on the
        // connectivity callback and the restart logic in checkNetworkRestriction.
        if (activeNetwork != null) {
            try {
                initializeStrings(getResources());
                String userAgent = System.getProperty("http.agent");
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // A fresh start uses VIEWSTATE_NONE; a recreated activity continues from the saved
                // step.
                mCurrentState = VIEWSTATE_NONE;
                if (savedInstanceState != null)
                    mCurrentState = savedInstanceState.getInt(STATE_ENUM_VIEWSTATE);

                switch (mCurrentState) {
                    // Token requests were already in flight before recreation, so only the splash
                    // comes back and no request is issued again.
                    case VIEWSTATE_AUTHENTICATION:
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        break;

                    // Recreated while the payments step was pending: it shows the splash and asks
                    // the trials endpoint with the stored access token and server username,
                    // allowing three token-refresh retries.
                    case VIEWSTATE_PAYMENTS: {
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        User user = Global.getUser();
                        // The state moves to VIEWSTATE_PAYMENTS_CHECK before the request, so the
                        // onResume that follows onCreate does not fire a second trials call.
                        mCurrentState = VIEWSTATE_PAYMENTS_CHECK;
                        trialsApiTask(DemoApplication.getInstance().getAccessToken(), user.getServerUsername(), 3);
                        break;
                    }

                    case VIEWSTATE_PAYMENTS_CHECK:
                        setContentView(R.layout.splash);
                        dismissClickListener();
                        break;

                    // NONE and AUTHORIZATION both rebuild the login screen. For AUTHORIZATION the
                    // WebView is made visible again, and onRestoreInstanceState later decides
                    // whether to reload the last URL or blank it.
                    default:
                        initInitialisation();
                        if (mCurrentState == VIEWSTATE_AUTHORIZATION)
                            mWebView.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception e) {

            }
        }

        // Branch calls this after initSession in onStart. Only a callback without an error reaches
        // parseBranchData.
        branchCallback = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    parseBranchData(referringParams);
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history. Returning true consumes the key, so
        // onBackPressed does not also run for that press.
        if(mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
            mWebView.goBack();
            return true;//intercept
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The four deep-link keys are checked in order and each match overwrites the last. For
     * example, params holding both iptvDeepLink and vodDeepLink end with REDIRECTTYPE 3 and the
     * vod link id. A missing "+clicked_branch_link" key throws and lands in the empty catch.
     */
    private void parseBranchData(JSONObject referringParams){
        try {
            boolean clicked = referringParams.getBoolean("+clicked_branch_link");
            if(clicked){
                if(referringParams.has("iptvDeepLink")){
                    Global.REDIRECTTYPE = 1;
                    linkId = referringParams.getString("iptvDeepLink");
                }
                if(referringParams.has("pageDeepLink")){
                    Global.REDIRECTTYPE = 2;
                    linkId = referringParams.getString("pageDeepLink");
                }
                if(referringParams.has("vodDeepLink")){
                    Global.REDIRECTTYPE = 3;
                    linkId = referringParams.getString("vodDeepLink");
                }
                if(referringParams.has("vodCategoryDeepLink")){
                    Global.REDIRECTTYPE = 4;
                    linkId = referringParams.getString("vodCategoryDeepLink");
                }
                // Login starts straight away only if the login screen, and so mWebView, already
                // exists; otherwise linkId waits for a later login.
                if (mWebView != null)
                    onClickLogin(content_main);
            }
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Branch session is initialized on every start, so the referral callback can fire each
        // time the activity comes to the foreground.
        DemoApplication.initBranchSession();
        branch = Branch.getInstance();
        branch.initSession(branchCallback);
        try {
            if (checkNetworkstatus == null) {
                checkNetworkstatus = new CheckNetworkStatus();
            }
            // Registration is paired with unregisterReceiver in onStop. The catch absorbs failures
            // from either the receiver or the application listener setup.
            registerReceiver(checkNetworkstatus, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            DemoApplication.getInstance().setConnectivityListener(this);
        }catch(Exception e){

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The connection dialog is dismissed before stopping so it is not left attached to a
            // window that is going away. If the receiver was never registered, unregisterReceiver
            // throws IllegalArgumentException, which the catch absorbs.
            if (connectionErrorDialog != null && connectionErrorDialog.isShowing()) {
                connectionErrorDialog.dismiss();
            }
            unregisterReceiver(checkNetworkstatus);
        }catch(Exception e){

        }

    }

    @Override
    public void onConnectionChangeListener(String networkType) {

        // NETWORK takes the type reported by the receiver before the restriction check, which may
        // overwrite it from ConnectivityManager.
        NETWORK = networkType;

        CheckNetworkStatus.isConnected();

        // The restriction checks run only when the enable_network_check resource is true.
        if (getResources().getBoolean(R.bool.enable_network_check))
            checkNetworkRestriction();

    }

    /**
     * Reads the restriction switches from boolean resources on every call, through locals that
     * share the fields' names. Nothing happens unless network_check_no_connection is true. In that
     * case no connection shows the no-connection message; a connection first dismisses any showing
     * dialog and restarts. Then either the Wi-Fi rule or the mobile rule applies, never both.
     * Example: the Wi-Fi switch is on and the device is on Wi-Fi, so the Wi-Fi text is shown and
     * its exit switch decides whether OK finishes.
     */
    private void checkNetworkRestriction() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean network_check_no_connection = getResources().getBoolean(R.bool.network_check_no_connection);
        boolean network_check_no_connection_exit = getResources().getBoolean(R.bool.network_check_no_connection_exit);
        boolean network_check_device_mobile = getResources().getBoolean(R.bool.network_check_device_mobile);
        boolean network_check_device_mobile_exit = getResources().getBoolean(R.bool.network_check_device_mobile_exit);
        boolean network_check_device_wifi = getResources().getBoolean(R.bool.network_check_device_wifi);
        boolean network_check_device_wifi_exit = getResources().getBoolean(R.bool.network_check_device_wifi_exit);

        NetworkInfo activeNetwork = null;
        if(cm != null){
            activeNetwork = cm.getActiveNetworkInfo();
        }
        boolean isConnected = activeNetwork != null;
        if(isConnected){
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                NETWORK = "wifi";
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                NETWORK = "3g";

            // The active network only tells which type is present; isConnected narrows that to
            // whether the link is actually up.
            isConnected = activeNetwork.isConnected();
        }

        if(network_check_no_connection){
            if(!isConnected){
                showNoConnectionErrorMessage(getResources().getString(R.string.network_check_no_connection_text),network_check_no_connection_exit);
            }else{
                // A dialog still showing means the connection came back after a failure, so the
                // activity restarts to rerun start-up from scratch.
                if(connectionErrorDialog != null){
                    if(connectionErrorDialog.isShowing()) {
                        connectionErrorDialog.dismiss();
                        restartApp();
                    }
                }
                // The Wi-Fi rule is checked first; the mobile rule is reached only when the Wi-Fi
                // switch is off.
                if(network_check_device_wifi){
                    if(NETWORK.equalsIgnoreCase("wifi")){
                        showNoConnectionErrorMessage(
                                getResources().getString(R.string.network_check_device_wifi_text),
                                network_check_device_wifi_exit);
                    }
                } else if(network_check_device_mobile){
                    if(NETWORK.equalsIgnoreCase("3g")){
                        showNoConnectionErrorMessage(
                                getResources().getString(R.string.network_checking_device_mobile_text),
                                network_check_device_mobile_exit);
                    }
                }
            }
        }
    }

    private void showNoConnectionErrorMessage(String message, final boolean exit) {
        // The dialog is built only on the first call. A later call shows the same dialog with the
        // message and exit choice it was first built with.
        if (!isFinishing() && connectionErrorDialog == null) {
            connectionErrorDialog = new AlertDialog.Builder(InitializationActivity.this)
                    .setTitle("Connection Error")
                    .setMessage(message)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        // With exit set, OK closes the activity; otherwise OK only dismisses the
                        // dialog.
                        if (exit) {
                            finish();
                        }
                    }).setCancelable(false)
                    .create();
        }

        // This only runs when not finishing, which is also the only case in which the block above
        // could have built the dialog.
        if (!isFinishing() && !connectionErrorDialog.isShowing()) {
            connectionErrorDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The application's session is reset whenever the activity leaves the foreground.
        DemoApplication.resetSession();
        // An error dialog still showing is dismissed before the activity is paused.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Reached when the user comes back from the payments page opened by handleCheckPackages
        // while the state is still VIEWSTATE_PAYMENTS. The splash is shown and trials are asked
        // again, and the move to VIEWSTATE_PAYMENTS_CHECK keeps a later onResume from repeating
        // the call.
        if (mCurrentState == VIEWSTATE_PAYMENTS) {
            setContentView(R.layout.splash);
            dismissClickListener();
            User user = Global.getUser();
            mCurrentState = VIEWSTATE_PAYMENTS_CHECK;
            trialsApiTask(DemoApplication.getInstance().getAccessToken(), user.getServerUsername(), 3);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the state lets onCreate choose between the splash and the login screen after
        // recreation.
        outState.putInt(STATE_ENUM_VIEWSTATE, mCurrentState);

        // The try covers the case where the login layout was never inflated and dismissLayout is
        // null.
        try {
            outState.putBoolean("isDismissVisible", dismissLayout.getVisibility() == View.VISIBLE);

            outState.putBoolean("isWebViewVisible", dismissLayout.getVisibility() == View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The current WebView URL is kept so onRestoreInstanceState can reload it.
        if (mWebView != null)
            outState.putString("lastWebViewUrl", mWebView.getUrl());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate has rebuilt the layout, so dismissLayout and mWebView exist
        // only if the login screen was rebuilt.
        boolean isDismissVisible = savedInstanceState.getBoolean("isDismissVisible");
        boolean isWebViewVisible = savedInstanceState.getBoolean("isWebViewVisible");
        if (dismissLayout != null) {
            dismissLayout.setVisibility(isDismissVisible ? View.VISIBLE : View.GONE);
            dismissLayout.setVisibility(isWebViewVisible ? View.VISIBLE : View.GONE);
        }

        String lastWebViewUrl = savedInstanceState.getString("lastWebViewUrl");
        if (mWebView != null) {
            // A page that was open is reloaded. Otherwise the WebView is wiped, pointed at a blank
            // page and hidden, so no earlier login page lingers.
            if (isWebViewVisible && lastWebViewUrl != null) {
                mWebView.loadUrl(lastWebViewUrl);
            } else {
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.clearSslPreferences();
                mWebView.loadUrl("about:blank");
                mWebView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Needs the login layout, because it dereferences mWebView. With a stored refresh token it
     * compares seconds since the last token stamp with the stored expiry. Example: stamped 1000 s
     * ago with expiry 3600, so 1000 < 3600 and the current token fetches player settings, then
     * MobileActivity opens. At 4000 s, 4000 ≥ 3600, so the splash shows and the token is
     * refreshed. With no refresh token, the WebView login page loads.
     */
    public void onClickLogin(View v) {
        mCurrentState = VIEWSTATE_AUTHORIZATION;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The WebView gets a fresh container each time; its callbacks come back to this activity
        // as onUrlLoadBegin/End, onAuthorizationComplete and onError.
        mAuthWebViewContainer = new WebViewContainer(this, mWebView, InitializationActivity.this, InitializationActivity.this, dismissLayout);

        //if already logged in then refresh access token
        if ((DemoApplication.getInstance().getRefreshToken() != null && !DemoApplication.getInstance().getRefreshToken().isEmpty())) {
            //if access token is valid then directly goto mobile activity

            long time = ((System.currentTimeMillis()) / 1000) - (DemoApplication.getInstance().getLastTime());
            // Both values are in seconds: the setExpiryTime calls in this class stamp
            // currentTimeMillis / 1000 as the last time.
            long expirey = DemoApplication.getInstance().getExpiryTime();
            if (time >= expirey) {
                mCurrentState = VIEWSTATE_AUTHENTICATION;
                mWebView.setVisibility(View.INVISIBLE);
                setContentView(R.layout.splash);
                dismissClickListener();
                refreshAccessToken();
            } else {

                // The background task only queues the Volley request. The Runnable is later posted
                // to the UI thread by getPlayerSettings once valid settings are saved.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        getPlayerSettings(DemoApplication.getInstance().getUsername(), DemoApplication.getInstance().getAccessToken(),  new Runnable() {
                            @Override
                            public void run() {
                                // start bundle syncing service
                                Intent bundleService = new Intent(InitializationActivity.this,
                                        BundleSyncingService.class);
                                startService(bundleService);
                                // The stored expiry is kept but its clock restarts now, so the
                                // next elapsed-time check counts from this login.
                                DemoApplication.getInstance().setExpiryTime(DemoApplication.getInstance().getExpiryTime(), System.currentTimeMillis() / 1000);
                                DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000);
                                DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000);
                                DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000);
                                SwrveEvents.sendSwrveEvent("login");
                                Intent loginIntent = new Intent(InitializationActivity.this, MobileActivity.class);
                                // SINGLE_TOP with CLEAR_TOP reuses an existing MobileActivity and
                                // drops whatever sits above it in the task.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.putExtra(FLAG, path);
                                loginIntent.putExtra(LOGINPAGE, false);
                                loginIntent.putExtra("linkId", linkId);
                                startActivity(loginIntent);
                                finish();
                            }
                        }, 3);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // With no refresh token, cookies and web data are wiped before the login page loads,
            // so an earlier WebView session cannot carry over.
            cleanCache();
            // deviceID is parsed as an integer, so a resource value that is not numeric throws
            // NumberFormatException here.
            mAuthWebViewContainer.checkAndLoad("https://" + getString(R.string.portalHostname) + getString(R.string.auth_login_api_v4)
                    + "&provider=" + getString(R.string.provider) + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK);

        }
    }

    /**
     * Registration uses the same WebView and device query parameters as login, but through a
     * RegistrationWebView, which reports onRegistrationComplete.
     */
    public void onClickRegister(View v) {
        mCurrentState = VIEWSTATE_AUTHORIZATION;

        mRegisterWebView = new RegistrationWebView(this, mWebView, InitializationActivity.this, InitializationActivity.this, dismissLayout);

        mRegisterWebView.startAuthentication("https://" + getString(R.string.portalHostname) + getString(R.string.registration_url) + "&provider=" + getString(R.string.provider) + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(InitializationActivity.this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK);
    }

    private void initializeStrings(Resources resources) {
        mAuthLoginUri = resources.getString(R.string.auth_endpoint);
        mAuthRegisterUri = resources.getString(R.string.auth_endpoint_register);

        // An empty registration endpoint falls back to the login endpoint.
        if (mAuthRegisterUri.length() <= 0)
            mAuthRegisterUri = mAuthLoginUri;

        mAuthRedirectUri = resources.getString(R.string.auth_redirect_uri);
    }

    /**
     * Expects JSON with "status" and "data.code". Status 0 stores the code, swaps in the splash
     * and starts authorizationTask. Any other status goes to onFailedAuthorization. "data" is read
     * before the status is checked, so a response without it lands in the empty catch and no
     * dialog appears.
     */
    @Override
    public void onAuthorizationComplete(String result) {

        try {
            JSONObject resultJSON = new JSONObject(result);
            JSONObject dataJSON = resultJSON.getJSONObject("data");
            if (resultJSON.getInt("status") == 0) {
                CODE = dataJSON.getString("code");
                mCurrentState = VIEWSTATE_AUTHENTICATION;
                mWebView.setVisibility(View.INVISIBLE);
                setContentView(R.layout.splash);
                dismissClickListener();
                authorizationTask(CODE);

            } else {
                onFailedAuthorization(resultJSON.getInt("status"));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailedAuthorization(int status) {
        // No retry listener is passed, so statuses 11 and 19 show their dialogs instead of
        // attempting a token refresh.
        onErrorOccured(status, null);
    }

    @Override
    public void onRegistrationComplete() {
        // After registration the login screen is rebuilt, so the user signs in through
        // onClickLogin.
        initInitialisation();
    }

    /**
     * Exchanges the stored refresh token for a new access token. Success restamps expiry and the
     * last-time fields, then hands the new token to profileTask, which stores it once the profile
     * succeeds. A non-zero status rebuilds the login screen and shows the matching error. A
     * failure with no HTTP response is reported as status 8.
     */
    void refreshAccessToken() {

        // The refresh token and the model are URL-encoded because they go straight into the query
        // string.
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.refresh_api_v4) + "&provider=" + getString(R.string.provider) + "&refresh=" + URLEncoder.encode(DemoApplication.getInstance().getRefreshToken()) + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + URLEncoder.encode(Build.MODEL) + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK;
        Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.getInt("status") == 0) {
                        JSONObject data = respObj.getJSONObject("data");
                        String refreshTokennew = data.getString("access_token");
                        long expiryTimeNew = data.getLong("expires_in");
                        DemoApplication.getInstance().setExpiryTime(expiryTimeNew, (System.currentTimeMillis() / 1000));
                        DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000);
                        profileTask(refreshTokennew, DemoApplication.getInstance().getRefreshToken(), 3);
                    } else {

                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(respObj.getInt("status"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error with an HTTP response is passed to onErrorOccured with its status code,
                // so 4xx and 5xx codes reach that method's 400–599 branch.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_OK || error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                } else {
                    onErrorOccured(8, null);
                }
            }
        };
        StringRequest request = new StringRequest(url, stringListener, errorListener);
        // Volley retry policy: 30000 ms initial timeout, up to 3 retries, default backoff
        // multiplier. The same policy is used for every request in this class.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Trades the WebView's authorization code for the code accessApiTask needs. A non-zero status
     * resets to the login screen with an error. A failure without an HTTP response shows nothing.
     */
    void authorizationTask(String code) {

        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.authorization_api_v4) + "&provider=" + getString(R.string.provider) + "&code=" + code;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.getInt("status") == 0) {
                        JSONObject data = respObj.getJSONObject("data");
                        accessApiTask(data.getString("code"));
                    } else {
                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(respObj.getInt("status"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Exchanges the second code for access and refresh tokens. It stamps expiry and last-time
     * values in seconds, stores both tokens, then passes them to profileTask, allowing three
     * refresh retries.
     */
    void accessApiTask(String code) {
        Log.e("access","api");
        String url = "https://" + getString((R.string.portalHostname)) +
                getString(R.string.access_api_v4) +
                "&provider=" + getString(R.string.provider) +
                "&code=" + code + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK;

        // Spaces, for example in Build.MODEL, are replaced with %20, because the URL is built
        // without encoding those fields.
        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject((response));
                    if (respObj.getInt("status") == 0) {
                        JSONObject data = respObj.getJSONObject("data");
                        DemoApplication.getInstance().setExpiryTime(data.getLong("expires_in"), System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().setlastTime_player(System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().setlastTime_trial(System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().setlastTime_profile(System.currentTimeMillis() / 1000);
                        DemoApplication.getInstance().storeTokens(data.getString("access_token"), data.getString("refresh_token"));
                        profileTask(data.getString("access_token"),data.getString("refresh_token"), 3);
                        Log.e("access_api", "refresh token received");
                    } else {
                        initInitialisation();
                        mCurrentState = VIEWSTATE_NONE;
                        onErrorOccured(respObj.getInt("status"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_OK || error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the profile with the given access token. Success stores the tokens, starts bundle
     * syncing, records authentication and the subscriber/password profile, then starts trials and
     * player settings side by side. On a portal error, count > 0 builds a listener that reruns
     * this call with refreshed tokens and count − 1. Example: 3 allows up to three refresh rounds;
     * at 0 the listener is null and a dialog appears.
     */
    void profileTask(String access_token, String refreshtoken, int count) {
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.profile_api_v4) + "&provider=" + getString(R.string.provider) + "&access=" + access_token + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK;
        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject((response));
                    // Global is initialized before the status check so later Global calls work on
                    // both branches.
                    Global.initialize(InitializationActivity.this);

                    if (respObj.getInt("status") == 0) {
                        JSONObject data = respObj.getJSONObject("data");
                        mCurrentState = VIEWSTATE_NONE;
                        DemoApplication.getInstance().storeTokens(access_token, refreshtoken);
                        Intent bundleService = new Intent(InitializationActivity.this,
                                BundleSyncingService.class);
                        startService(bundleService);

                        Global.initialize(InitializationActivity.this);
                        Global.setAuthentication(InitializationActivity.this, Global.AuthenticationType.OAuthv2, access_token, refreshtoken);
                        Global.saveProfile(InitializationActivity.this, new User(data.getString("subscriber"), data.getString("password")));
                        trialsApiTask(access_token,data.getString("subscriber"), 3);
                        // Called with a null Runnable, so player settings are only saved here;
                        // navigation is left to trialsApiTask. It reads the stored access token,
                        // which storeTokens has just set above.
                        getPlayerSettings(DemoApplication.getInstance().getUsername(), DemoApplication.getInstance().getAccessToken(), null, 3);
                    } else {
                        Log.e("else", "success profile");
                        mCurrentState = VIEWSTATE_NONE;
                        Log.e("error_profile",String.valueOf(respObj.getInt("status")));
                        RefreshTokenApi.RefreshTokenApiListener listener = null;
                        if (count > 0) {
                            Log.e("enter", "in refreshlistener");
                            listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                @Override
                                public void onSuccess(String access, String refresh) {
                                    profileTask(access, refresh, count - 1);
                                }

                                @Override
                                public void onError(int error) {
                                    onErrorOccured(error, null);
                                    Log.e("listener profile","fail");
                                }
                            };
                        }
                        // onErrorOccured uses the listener only for statuses 11 and 19; every
                        // other status shows a dialog whatever the count.
                        onErrorOccured(respObj.getInt("status"), listener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_OK || error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the subscriber's bundles and, on status 0, sends data.plan_id to Swrve as a user
     * attribute. Failures and bad JSON produce no dialog.
     */
    void subscribedBundlesTask(String accessToken, String subscriber) {
        String url = "https://" + getString(R.string.portalHostname)
                + getString(R.string.subscribed_bundles_api_v4)
                + "&provider=" + getString(R.string.provider)
                + "&access=" + accessToken
                + "&subscriber=" + subscriber
                + "&password=" + Global.getUser().getServerPassword()
                + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID))
                + "&deviceID=" + DemoApplication.getInstance().id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL
                + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + NETWORK;
        StringRequest request = new StringRequest(
                url.replace(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respObj = new JSONObject((response));

                            if (respObj.getInt("status") == 0) {
                                JSONObject data = respObj.getJSONObject("data");

                                Map<String, String> userInfo = new HashMap<>();
                                userInfo.put("plan_id", data.getString("plan_id"));
                                SwrveSDK.userUpdate(userInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks whether a trial page must be shown; the second argument goes into the query as the
     * subscriber. showTrialPage true opens PaymentActivity with data.trialPage and closes this
     * activity. Otherwise bundle syncing starts, a "login" event is sent and MobileActivity opens.
     * A portal error retries through a token refresh while count > 0. Malformed JSON rebuilds
     * login and shows the generic failure dialog.
     */
    void trialsApiTask(String access_token,String refreshtoken, int count) {

        Log.e("trial","api");
        String url = "https://" + getString(R.string.portalHostname) + getString(R.string.trials_api_v4) + "&provider=" + getString(R.string.provider) + "&access=" + access_token + "&subscriber=" + refreshtoken + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID)) + "&deviceID=" + DemoApplication.getInstance().id(this) + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + NETWORK;
        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject((response));
                    Global.initialize(InitializationActivity.this);
                    cleanCache();
                    if (respObj.getInt("status") == 0) {
                        JSONObject data = respObj.getJSONObject("data");
                        cleanCache();
                        if (data.getBoolean("showTrialPage")) {
                            // VIEWSTATE_PAYMENTS is set before finishing, although finish() closes
                            // this activity right after launching the payment screen.
                            mCurrentState = VIEWSTATE_PAYMENTS;
                            Intent intent = new Intent(InitializationActivity.this, PaymentActivity.class);
                            intent.putExtra("trial_url", data.getString("trialPage"));

                            startActivity(intent);
                            finish();
                        } else {
                            startService(new Intent(InitializationActivity.this,BundleSyncingService.class));
                            SwrveEvents.sendSwrveEvent("login");
                            Intent i = new Intent(InitializationActivity.this, MobileActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra(InitializationActivity.LOGINPAGE, false);
                            i.putExtra(FLAG, path);
                            i.putExtra("linkId", linkId);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Log.e("enter trial", "api");
                        mCurrentState = VIEWSTATE_NONE;
                        RefreshTokenApi.RefreshTokenApiListener listener = null;
                        if (count > 0) {

                            listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                @Override
                                public void onSuccess(String access, String refresh) {
                                    // The retry keeps the original subscriber argument and only
                                    // swaps in the refreshed access token.
                                    trialsApiTask(access, refreshtoken, count - 1);
                                }

                                @Override
                                public void onError(int error) {
                                    onErrorOccured(error, null);
                                }
                            };
                        }
                        onErrorOccured(respObj.getInt("status"), listener);
                    }
                } catch (JSONException e) {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_OK || error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the bundles request with the same device parameters as the other portal calls; neither
     * the response nor errors change any state here.
     */
    void checkBundles(String access_token, String subscriber) {
        String url = "https://" + getString(R.string.portalHostname)
                + getString(R.string.bundles_api_v4)
                + "&provider=" + getString(R.string.provider)
                + "&access=" + access_token
                + "&subscriber=" + subscriber
                + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID))
                + "&deviceID=" + DemoApplication.getInstance().id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL
                + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + NETWORK;
        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject((response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds a dialog that cannot be cancelled, so its button is the only way out, and the action
     * decides what that button does. RETURN_TO_LOGIN blanks both tokens, so after the restart
     * onClickLogin finds no refresh token and loads the WebView login. CLEAR_CACHE_EXIT_APP also
     * wipes web data and caches before finishing. DEFAULT_DO_NOTHING clears cookies and finishes.
     * EXIT_APP only finishes.
     */
    private void showErrorDialog(String title, String message, final PortalApiActionOnError action) {
        Log.e("enter"," in dialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        switch (action) {
                            case DEFAULT_DO_NOTHING:
                                // Cookies are synced, session cookies are dropped, and all cookies
                                // are removed while acceptance is briefly switched off, then
                                // switched back on for later WebView use.
                                CookieSyncManager.getInstance().sync();
                                CookieManager.getInstance().removeSessionCookie();
                                CookieManager.getInstance().setAcceptCookie(false);
                                CookieManager.getInstance().removeAllCookie();
                                CookieManager.getInstance().setAcceptCookie(true);
                                finish();
                                break;


                            case RETURN_TO_LOGIN:
                                DemoApplication.getInstance().storeTokens("", "");
                                restartApp();
                                break;

                            case CLEAR_CACHE_EXIT_APP:
                                DemoApplication.getInstance().storeTokens("", "");
                                cleanCache();
                                finish();
                                break;

                            case EXIT_APP:
                                finish();
                                break;
                        }
                    }
                });

        // create alert dialog
        mAlertDialog = alertDialogBuilder.create();

        // The dialog is not shown once the activity is finishing; showing it then could fail
        // because its window is going away.
        if (!isFinishing()) {
            // show it
            mAlertDialog.show();
        }
    }

    /**
     * Handles the OAuthLoginTask result. Null, from an I/O or JSON failure, resets to login with
     * the generic dialog. Status 0 saves authentication and the profile: new_user "1" opens the
     * trial page, and any other value starts the package check. Status -13 shows the exit-only
     * service-unavailable dialog, and every other status the generic one.
     */
    private void handleLogin(JSONObject result) {
        if (result == null) {
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
        } else {
            try {
                int statusCode = result.getInt("status");

                if (statusCode == 0) {
                    JSONObject data = result.getJSONObject("data");

                    final String password = data.getString("password");
                    final String userId = data.getString("userGuid");

                    mMsisdn = data.getString("msisdn");
                    mAccess = data.getString("access_token");

                    String newUserValue = data.getString("new_user");

                    Global.initialize(InitializationActivity.this);
                    Global.setAuthentication(InitializationActivity.this, Global.AuthenticationType.OAuthv2, data.getString("access_token"), data.getString("refresh_token"));
                    Global.saveProfile(this, new User(userId, password));

                    if (newUserValue.equals("1")) {
                        String url = data.getString("trial_page");
                        // Three percent-escapes in the trial URL are turned back into '+', '/' and
                        // ':' before it is passed on.
                        url = url.replace("%2B", "+");
                        url = url.replace("%2F", "/");
                        url = url.replace("%3A", ":");
                        Intent intent = new Intent(InitializationActivity.this, PaymentActivity.class);
                        intent.putExtra("trial_url", url);
                        startActivity(intent);
                        finish();
                    } else {
                        // VIEWSTATE_PAYMENTS is set before the package check, so if it opens the
                        // payments page, onResume runs the trials re-check on return.
                        mCurrentState = VIEWSTATE_PAYMENTS;
                        mCheckPackagesTask = new CheckPackagesTask();
                        // From API 11 the task runs on the thread pool; before that execute() is
                        // used.
                        if (android.os.Build.VERSION.SDK_INT >= 11) {
                            mCheckPackagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId});
                        } else {
                            mCheckPackagesTask.execute(new String[]{userId});
                        }
                    }
                } else if (statusCode == -13) {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    createErrorDialog_ExitPlayer(getString(R.string.error_service_unavailable));
                } else {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }
            } catch (JSONException e) {
                initInitialisation();
                mCurrentState = VIEWSTATE_NONE;
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
            }
        }

    }

    /**
     * Dialogs have to be built on the main thread, so a call from another thread reposts itself
     * through runOnUiThread and the work runs on the second pass.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog_ExitPlayer(message);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The exit button clears all cookies before closing, so the next start
                            // has no web session.
                            CookieManager.getInstance().removeAllCookie();
                            dialog.cancel();

                            InitializationActivity.this.finish();

                        }
                    });

            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }

    }

    @Override
    public void onUrlLoadBegin() {
        // WebView page loads show the shared progress dialog; onUrlLoadEnd hides it.
        showLoading();
    }

    @Override
    public void onUrlLoadEnd() {
        hideLoading();
    }

    @Override
    public void onError(String title, String message, PortalApiActionOnError action) {
        // WebView errors are not shown here; they go out as a broadcast with the action's enum
        // name as a string extra.
        Intent localIntent = new Intent(ERROR_DIALOG);
        localIntent.putExtra("title", title);
        localIntent.putExtra("message", message);
        localIntent.putExtra("action", String.valueOf(action));
        Log.e("SENT_BROADCAST ", title + " msg " + message + " action " + action);
        sendBroadcast(localIntent);
    }

    /**
     * Handles the package-check result. A redirect during VIEWSTATE_PAYMENTS_CHECK means payments
     * were already attempted, so login is rebuilt. Any other redirect opens the payments URL
     * outside the app and stays in VIEWSTATE_PAYMENTS for onResume. No redirect goes to
     * MobileActivity. Null, a non-zero status or bad JSON shows the generic dialog.
     */
    private void handleCheckPackages(JSONObject result) {
        if (result == null) {
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
        } else {
            try {
                int statusCode = result.getInt("status");

                if (statusCode == 0) {
                    JSONObject data = result.getJSONObject("data");

                    if (data.getBoolean("redirect")) {
                        if (mCurrentState == VIEWSTATE_PAYMENTS_CHECK) {
                            initInitialisation();
                            mCurrentState = VIEWSTATE_NONE;
                        } else {
                            mCurrentState = VIEWSTATE_PAYMENTS;
                            String url = "https://" + getString(R.string.portalHostname) + getString(R.string.auth_endpoint_payments);
                            // Only the access token is URL-encoded; subscriber and msisdn are
                            // placed in the query as they are.
                            String param = "provider=" + getString(R.string.provider) + "&subscriber=" + Global.getUser().getServerUsername() + "&access=" + URLEncoder.encode(mAccess) + "&msisdn=" + mMsisdn;

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?" + param)));
                        }
                    } else {
                        SwrveEvents.sendSwrveEvent("login");
                        Intent i = new Intent(InitializationActivity.this, MobileActivity.class);
                        i.putExtra(FLAG, path);
                        startActivity(i);
                        finish();
                    }
                } else {
                    initInitialisation();
                    mCurrentState = VIEWSTATE_NONE;
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
                }
            } catch (JSONException e) {
                initInitialisation();
                mCurrentState = VIEWSTATE_NONE;
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message), PortalApiActionOnError.DEFAULT_DO_NOTHING);
            }
        }
    }

    /**
     * POSTs the provider and the code as a form to the login endpoint, off the UI thread. The
     * code's %2B, %2F and %3D escapes are undone first because UrlEncodedFormEntity encodes again.
     * Example: "ab%2Bc%3D" becomes "ab+c=" and goes on the wire as "ab%2Bc%3D", not
     * double-encoded. BasicResponseHandler throws for a status of 300 or more, so errors and bad
     * JSON both return null.
     */
    private class OAuthLoginTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            String code = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getString(R.string.auth_endpoint_login));

            String redirectional_code = code;
            redirectional_code = redirectional_code.replace("%2B", "+");
            redirectional_code = redirectional_code.replace("%2F", "/");
            redirectional_code = redirectional_code.replace("%3D", "=");

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
            pairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            pairs.add(new BasicNameValuePair("code", redirectional_code));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                String responseBody = httpClient.execute(httpPost, new BasicResponseHandler());
                JSONObject jsonResult = new JSONObject(responseBody);
                return jsonResult;
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // onPostExecute runs on the UI thread, so handleLogin may change layouts and show
            // dialogs directly.
            handleLogin(result);
        }
    }

    private class CheckPackagesTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // This request goes to the R.string.hostname host, not to portalHostname like the
            // Volley calls.
            String url = "https://" + getString(R.string.hostname) + "/api/client/payment_redirect.ashx";
            String subscriber = params[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
            pairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            pairs.add(new BasicNameValuePair("subscriber", subscriber));
            pairs.add(new BasicNameValuePair("format", "json"));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                String responseBody = httpClient.execute(httpPost, new BasicResponseHandler());
                JSONObject jsonResult = new JSONObject(responseBody);
                return jsonResult;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleCheckPackages(result);
        }
    }


    public void showRootedDevicePopup() {
        // The popup has no title and cannot be cancelled, so its OK button, which closes the
        // activity, is the only way to dismiss it.
        final Dialog dialog = new Dialog(InitializationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.record_port_popup);

        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

    }


    /**
     * Walks the app's data directory, the parent of the cache directory, and removes every entry
     * except "lib". deleteFile empties subdirectories but keeps the directories themselves.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    // Deletes the contents of a directory (the directory itself is kept) or a single file
    public static boolean deleteFile(File dir) {
        boolean success = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && so a failed child never skips its
                    // siblings. Example: children a (fails) and b (ok) give false && true, then
                    // true && false, so the result is false and both are tried.
                    success = deleteFile(new File(dir, children[i])) && success;
                }
            } else {
                success = dir.delete();
            }
        }
        return success;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When an intent reaches the existing instance, it replaces the stored one and its
        // deep-link path is kept for the next MobileActivity launch.
        this.setIntent(intent);
        Uri data = intent.getData();
        if(data!=null)
            path=data.getPath();
    }

    /**
     * Maps a status to a dialog and an action. HTTP codes 400–599 are caught first, so 404 shows
     * the HTTP error text and never reaches the switch. Codes 1–39 and 50–56 each have their own
     * message. Everything else, such as 0, negatives, 40–49 or 57–399, gets the "other" message
     * with RETURN_TO_LOGIN.
     */
    private void onErrorOccured(int errorCode, final RefreshTokenApi.RefreshTokenApiListener listener) {
        if (HttpURLConnection.HTTP_BAD_REQUEST <= errorCode && errorCode <= 599) {
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_http_400_599), PortalApiActionOnError.RETURN_TO_LOGIN);
            return;
        }

        switch (errorCode) {
            case 1:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_1), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 2:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_2), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 3:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_3), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 4:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_4), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 5:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_5), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 6:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_6), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 7:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_7), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 8:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_8), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 9:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_9), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 10:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_10), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 11: {
                // With a listener, status 11 asks RefreshTokenApi for new tokens and lets the
                // listener retry the failed call; without one it shows the dialog and returns to
                // login.
                if (listener == null)
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_11), PortalApiActionOnError.RETURN_TO_LOGIN);
                else
                    RefreshTokenApi.refreshToken(getApplicationContext(), NETWORK, listener);
            }
            break;
            case 12:
                // Statuses 12 through 16 use CLEAR_CACHE_EXIT_APP, which blanks tokens and wipes
                // caches before the app closes.
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_12), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                break;
            case 13:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_13), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                break;
            case 14:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_14), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                break;
            case 15:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_15), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                break;
            case 16:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_16), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                break;
            case 17:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_17), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 18:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_18), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 19: {
                // Status 19 retries through a token refresh like 11, but without a listener it
                // clears data and exits instead of returning to login.
                if (listener == null)
                    showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_19), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP);
                else
                    RefreshTokenApi.refreshToken(getApplicationContext(), NETWORK, listener);
            }

            break;
            case 20:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_20), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 21:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_21), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 22:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_22), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 23:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_23), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 24:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_24), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 25:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_25), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 26:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_26), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 27:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_27), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 28:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_28), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 29:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_29), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 30:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_30), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 31:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_31), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 32:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_32), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 33:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_33), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 34:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_34), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 35:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_35), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 36:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_36), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 37:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_37), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 38:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_38), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 39:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_39), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 50:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_50), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 51:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_51), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 52:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_52), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 53:
                // Status 53 is the one case with its own title resource; the action is still
                // RETURN_TO_LOGIN.
                showErrorDialog(getString(R.string.error_title_midatia_switch_player), getString(R.string.error_midatia_portal_53), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
            case 54:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_54), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;

            case 55:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_55), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;

            case 56:
                // Status 56 uses its own title and only closes the activity, with no token or
                // cache clearing.
                showErrorDialog(getString(R.string.error_outdated_player_title), getString(R.string.error_midatia_portal_56), PortalApiActionOnError.EXIT_APP);
                break;
            default:
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_portal_other), PortalApiActionOnError.RETURN_TO_LOGIN);
                break;
        }
    }

    /**
     * A saved language is used when present. Otherwise the system language is applied, and
     * changeLang saves it, so later starts use the stored value even if the system language
     * changes. A system language other than fr, en or es still becomes the locale, but the app's
     * current-language index is not set.
     */
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        String language = prefs.getString("Language", null);
        String systemLang = Locale.getDefault().getLanguage();
        if (language == null) {

            // language indices: 0 English, 1 Spanish, 2 French
            if (systemLang.equals("fr"))
                DemoApplication.getInstance().setCurLanguage(2);
            else if (systemLang.equals("en"))
                DemoApplication.getInstance().setCurLanguage(0);
            else if (systemLang.equals("es"))
                DemoApplication.getInstance().setCurLanguage(1);

            changeLang(systemLang);
        } else {
            changeLang(language);
        }

    }

    public void changeLang(String lang) {
        // An empty code would leave the locale unchanged, so it returns before anything is saved
        // or applied.
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.locale = myLocale;
        // The configuration is pushed into the base context's resources, so resource lookups from
        // here on use the new locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    public void saveLocale(String lang) {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(langPref, lang);
        // apply() writes asynchronously, so this call does not block.
        editor.apply();
    }


    public void onClickDismiss(View v) {
        // Pending portal requests are cancelled and web data cleared first, then the login screen
        // is rebuilt from scratch.
        clearAll();
        mWebView.loadUrl("about:blank");
        mWebView.setVisibility(View.GONE);
        initInitialisation();
    }

    private void dismissClickListener() {
        ((Button) findViewById(R.id.dismissButton)).setOnClickListener(view -> {
            clearAll();
        });
    }


    private void clearAll() {
        DemoApplication.getInstance().cancelPendingRequests(TRIALSAPI);
        DemoApplication.getInstance().cancelPendingRequests(ACCESSSTOKENAPI);
        DemoApplication.getInstance().cancelPendingRequests(REFRESHTOKENAPI);
        DemoApplication.getInstance().cancelPendingRequests(PROFILEAPI);
        DemoApplication.getInstance().cancelPendingRequests(AUTHORIZATIONAPI);
        // Web data is cleared after cancelling, so a late response cannot refill the WebView
        // session.
        cleanCache();
    }

    /**
     * Clears cookies, web storage, WebView state, the cache directory and the WebView databases.
     * From Lollipop on, cookies are flushed first. WebView clearing is skipped while the login
     * layout has not been inflated.
     */
    private void cleanCache() {
        //clear cookie and web cache
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cm.flush();
        cm.removeAllCookie();

        WebStorage.getInstance().deleteAllData();

        if (mWebView != null) {
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView.clearMatches();
            mWebView.clearSslPreferences();
            mWebView.clearCache(true);
        }
        deleteCache(getApplicationContext());
        trimCache(this);
    }

    /**
     * Inflates the animated or legacy login layout and looks up every view the rest of the class
     * uses, so it must run before anything touches mWebView or dismissLayout. Calling it again
     * inflates a new layout and replaces the WebView, the overlay and the container, dropping
     * their old state.
     */
    private void initInitialisation() {
        Boolean animated_login = getResources().getBoolean(R.bool.animated_login);
        if (animated_login)
            setContentView(R.layout.initialization);
        else
            setContentView(R.layout.initialization_legacy);


        content_main = findViewById(R.id.content_main);
        dismissLayout = (FrameLayout) findViewById(R.id.dismissLayout);
        TextView privacy_text = (TextView) findViewById(R.id.privacyText);
        TextView policy_text = (TextView) findViewById(R.id.policyText);
        privacy_text.setOnClickListener(v -> {
            loadPrivacyPolicyUrl(getString(R.string.privacy_url));
        });
        policy_text.setOnClickListener(v ->
        {
            loadPrivacyPolicyUrl(getString(R.string.policy_url));
        });
        mWebView = (WebView) findViewById(R.id.authWebView);

        TextView textView = findViewById(R.id.versiontext);

        try {
            PackageInfo info = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);

            textView.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.clearCache(true);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached pages whenever they exist, even if expired, and
        // goes to the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (animated_login)
        {
            TypedArray uris = getResources().obtainTypedArray(R.array.login_videos);
            LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.vidoebuttonlayout);
            buttonlayout.setOrientation(LinearLayout.HORIZONTAL);

            // One selector button per clip in R.array.login_videos. Ids are i + 1 so lookups by
            // vidIdx + 1 find the matching button.
            for (int i = 0; i < uris.length(); i++) {
                Button btn = new Button(this);
                final float scale = getResources().getDisplayMetrics().density;
                // Sizes are in dp and scaled by screen density. Example: density 2.0 gives a 70 px
                // wide button with margins of 12 px left, 10 px top and 14 px bottom.
                int width_in_pixels = (int) (35 * scale);
                int left_in_pixels = (int) (6 * scale);
                int top_in_pixels = (int) (5 * scale);
                int bottom_in_pixels = (int) (7 * scale);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_in_pixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(left_in_pixels, top_in_pixels, 0, bottom_in_pixels);
                btn.setLayoutParams(layoutParams);
                btn.setBackgroundResource(R.drawable.videobuttonbackground);
                btn.setId(i + 1);
                btn.setOnClickListener(btnclick);
                if (i == 0) {
                    btn.setActivated(true);
                } else {
                    btn.setActivated(false);
                }


                buttonlayout.addView(btn);
            }
            videoView = (VideoView) findViewById(R.id.video_view);
            if (videoView != null) {
                videoView.setKeepScreenOn(true);

                if (uris.length() > 0) {
                    LinearLayout buttonlayoutvisible = (LinearLayout) findViewById(R.id.vidoebuttonlayout);
                    buttonlayoutvisible.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                    videoView.setVideoPath("android.resource://" + getPackageName() + "/" + uris.getResourceId(vidIdx, 0));
                    videoView.start();

                    //set the video to mute at the start of playback
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The volume is set to zero in the prepared callback, so every login
                            // clip plays muted.
                            mp.setVolume(0, 0);

                        }
                    });

                    //end event for video playback
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            TypedArray uris = getResources().obtainTypedArray(R.array.login_videos);
                            // Playback moves to the next clip and wraps around. Example: with 3
                            // clips, vidIdx 2 becomes 0, while 0 or 1 go up by one.
                            if (vidIdx >= uris.length() - 1) {
                                vidIdx = 0;
                            } else {
                                vidIdx++;
                            }
                            resetvideobuttonstatus();
                            Button selectedbtn = (Button) findViewById(vidIdx + 1);
                            selectedbtn.setActivated(true);
                            playloginvideo();


                        }
                    });

                }
            }
        }
        // A fresh container is bound to the new WebView each time the layout is rebuilt.
        mAuthWebViewContainer = new WebViewContainer(this, mWebView, InitializationActivity.this, InitializationActivity.this, dismissLayout);
        tvSignInWithAnotherNumber = (TextView) findViewById(R.id.tvSignInWithAnotherNumber);
        tvSignInWithAnotherNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignInWithAnotherNumber();
            }
        });
    }

    /**
     * Removes the app cache directory and its contents; any exception is only logged.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a directory tree or a single file. It stops at the first child that cannot be
     * removed and returns false, leaving the rest in place. A null or missing path also returns
     * false.
     */
    public boolean deleteDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(directory, children[i]));
                if (!success) {
                    return false;
                }
            }

            return directory.delete();
        } else if (directory != null && directory.isFile()) {
            return directory.delete();
        } else {
            return false;
        }
    }

    //Function trimming temporary files
    public void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
            }
            // The WebView's two database files are removed by name; deleteDatabase is harmless
            // when a file does not exist.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recursively removes a tree depth-first: children go before their parent, since only an empty
     * directory can be deleted. It stops at the first failure.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    @Override
    public void onBackPressed() {
        // Back moves through WebView history first. At the start of that history, a visible
        // WebView closes by rebuilding the login screen. Only with no WebView showing does back
        // leave the activity.
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            initInitialisation();
            mCurrentState = VIEWSTATE_NONE;
        } else {
            super.onBackPressed();
        }
    }

    private void loadPrivacyPolicyUrl(String urlToLoad) {
        //load privacy policy
        if (mWebView != null) {
            // The history is cleared before loading, so back from the policy page closes the
            // WebView instead of going to an earlier page.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(urlToLoad);
            // dismissLayout is set together with mWebView in initInitialisation, so it is present
            // whenever this branch runs.
            dismissLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears this user's data so a different number can sign in, then restarts the activity. A
     * progress dialog covers the work.
     */
    private void startSignInWithAnotherNumber() {
        dataClearingAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!isFinishing())
                    showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // cleanCache touches the WebView, so it is posted to the UI thread while the rest
                // of the clearing runs on the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanCache();
                    }
                });

                if (getApplicationContext() != null) {
                    // The app database, both preference stores and the cache directories are
                    // removed, which drops the stored tokens that onClickLogin checks.
                    getApplicationContext().deleteDatabase("calribex");
                    getApplicationContext().getSharedPreferences("CalriBex", Context.MODE_PRIVATE).edit().clear().commit();
                    DemoApplication.getInstance().getSharedPreferences().edit().clear().commit();
                    getApplicationContext().getCacheDir().delete();
                    File[] dirs = getApplicationContext().getExternalCacheDirs();
                    for (int i = 0; i < dirs.length; i++)
                    {
                        dirs[i].delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!isFinishing()) {
                    hideLoading();
                    // The restart happens only if the activity is not already finishing, so the
                    // fresh instance starts with no stored tokens.
                    restartApp();
                }
            }
        };

        dataClearingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a new instance of this activity and closes the current one, so start-up reruns from
     * onCreate. This happens only when the activity is not already finishing and an AlarmManager
     * service is available.
     */
    private void restartApp() {
        if (!isFinishing()) {
            Intent i = new Intent(this, InitializationActivity.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                startActivity(i);
                finish();
            }
        }
    }

    private void showLoading() {
        // Only one progress dialog exists at a time; a second call while one is up does nothing.
        if (!isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Cancelling the dialog, for example with the back key, runs the same back handling as
            // the activity.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }
    }

    private void hideLoading() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // The field is cleared so the next showLoading builds a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Fetches player settings with Gson. They are saved only if status is 0 and data.ui exists,
     * and then the optional Runnable is posted to the UI thread. Other results retry through a
     * token refresh while count > 0, and their errors go to ApiErrorHandler instead of this
     * class's onErrorOccured. Parse exceptions are swallowed, and HTTP failures use the local
     * onErrorOccured.
     */
    void getPlayerSettings(String subscriber, String access_token, Runnable openMobileActivityRunnable, int count) {
        Log.e("getplayer","api");
        String url = "https://" + getString(R.string.portalHostname)
                + getString(R.string.player_settings_api_v4)
                + "&provider=" + getString(R.string.provider)
                + "&access=" + access_token
                + "&subscriber=" + subscriber
                + "&login=1&device=" + Integer.parseInt(getString(R.string.deviceID))
                + "&deviceID=" + DemoApplication.getInstance().id(this)
                + "&playerVersion=" + getString(R.string.version_code)
                + "&model=" + Build.MODEL
                + "&osVersion=" + Build.VERSION.RELEASE
                + "&network=" + NETWORK;

        StringRequest request = new StringRequest(url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PlayerSettings playerSettings = new Gson().fromJson(response, PlayerSettings.class);
                    int status = playerSettings.getStatus();
                    if (status == 0 && playerSettings.getData() != null && playerSettings.getData().getUi() != null) {
                        DemoApplication.getInstance().savePlayerSettings(playerSettings.toString());
                        if (openMobileActivityRunnable != null && !isFinishing()) {
                            runOnUiThread(openMobileActivityRunnable);
                        }
                    } else {
                        Log.e("get player else","api");
                        mCurrentState = VIEWSTATE_NONE;
                        RefreshTokenApi.RefreshTokenApiListener listener = null;
                        if (count > 0) {

                            listener = new RefreshTokenApi.RefreshTokenApiListener() {
                                @Override
                                public void onSuccess(String access, String refresh) {
                                    // The retry keeps the same subscriber and Runnable, so a later
                                    // success still opens MobileActivity.
                                    getPlayerSettings(subscriber, access, openMobileActivityRunnable, count - 1);
                                }

                                @Override
                                public void onError(final int error) {
                                    Log.e("error_player",String.valueOf(error));
                                    // A failed refresh reports its error one second later through
                                    // ApiErrorHandler.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiErrorHandler.onErrorOccured(getApplicationContext(), error, null, InitializationActivity.this);
                                        }
                                    },1000);
                                }
                            };
                        }
                        ApiErrorHandler.onErrorOccured(getApplicationContext(), status, listener, InitializationActivity.this);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse: " + error);
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode != HttpURLConnection.HTTP_OK || error.networkResponse.statusCode != HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode != 0 || error.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        onErrorOccured(error.networkResponse.statusCode, null);
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    private void playloginvideo() {
        // The clip list is read again on each call. With an empty list nothing is stopped or
        // started.
        TypedArray uris = getResources().obtainTypedArray(R.array.login_videos);
        if (uris.length() > 0) {
            videoView.stopPlayback();
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + uris.getResourceId(vidIdx, 0));
            videoView.start();
        }
    }

    View.OnClickListener btnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button ids are the clip index plus one. Example: the button with id 2 selects vidIdx
            // 1, the second clip.
            vidIdx = v.getId() - 1;
            resetvideobuttonstatus();
            Button selectedbtn = (Button) findViewById(v.getId());
            selectedbtn.setActivated(true);

            playloginvideo();
        }
    };

    /**
     * Deactivates every selector button, so the caller can then activate only the chosen one.
     */
    private void resetvideobuttonstatus() {
        TypedArray uris = getResources().obtainTypedArray(R.array.login_videos);
        for (int i = 0; i < uris.length(); i++) {

            Button btn = (Button) findViewById(i + 1);
            btn.setActivated(false);
        }
    }

}
