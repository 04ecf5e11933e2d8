/*
 * Drives InitializationActivity's login flows end to end under Robolectric against the test portal
 * that AppRun.portal starts: the first web login, a returning login on stored tokens, expired or
 * unknown tokens, portal and network errors, switching to another number, and closing the login
 * page. Helpers wait for dialogs by message and can swap the app's Volley queue for one that never
 * starts, so a test can pick out a pending request and make it fail with the error it wants. Most
 * tests end by reading the next started activity's intent rather than by running that activity.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

import testing.AppRun;
import testing.AppTestRunner;

/** The login jobs of the launcher against the portal stand-in: web login, returning login, errors, sign-out. */
@RunWith(AppTestRunner.class)
public class InitializationActivityLoginTest {

    /** Waits for a shown dialog with this message. */
    static AlertDialog dialog(String message) {
        // Lambdas cannot assign a local variable, so the match is kept in a one-slot array.
        AlertDialog[] found = new AlertDialog[1];
        AppRun.waitFor(() -> {
            // Scans every dialog shown so far, keeping only a visible AlertDialog whose message
            // equals the text; the assignment inside the return both stores the match and yields
            // true, ending the 30 s wait.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                    return (found[0] = (AlertDialog) d) != null;
            return false;
        }, 30000);
        return found[0];
    }

    static InitializationActivity pressLogin() {
        // Opens the launcher and taps login, the entry shared by the web, returning and error
        // cases.
        InitializationActivity activity = AppRun.launch();
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    static long now() {
        // Epoch seconds, the unit the token expiry and last-refresh times are compared in.
        return System.currentTimeMillis() / 1000;
    }

    /** Holds the app's calls from here on, as a network that does not answer would. */
    static RequestQueue holdCalls() {
        // The running queue is stopped first so its dispatcher threads do not take calls the test
        // means to hold.
        RequestQueue running = ReflectionHelpers.getField(DemoApplication.getInstance(), "mRequestQueue");
        if (running != null)
            running.stop();
        // never started, so it keeps every call (stopping a queue just started can race its dispatchers' start)
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // The private field is replaced in place, so every later call the app makes lands in the
        // held queue and waits there.
        ReflectionHelpers.setField(DemoApplication.getInstance(), "mRequestQueue", queue);
        return queue;
    }

    /** Waits for the held call whose address contains the text. */
    static Request<?> heldCall(RequestQueue queue, String text) {
        Request<?>[] found = new Request<?>[1];
        AppRun.waitFor(() -> {
            // cancelAll with a filter that always answers false visits every queued request
            // without cancelling any, which makes it a way to search the queue; if several match,
            // the last one seen is kept.
            queue.cancelAll(request -> {
                if (request.getUrl().contains(text))
                    found[0] = request;
                return false;
            });
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    @Test
    public void webLoginOpensMainScreenWithItsExtras() throws Exception {
        AppRun.portal();
        InitializationActivity activity = AppRun.launch();
        Intent main = AppRun.login(activity, "5551001", "secret1");

        // Besides the target activity, this checks the exact flags, the extras, that the username
        // and password reached the global user, that the username was written to the app's data
        // file, that a refresh token was kept and that the background service was started.
        assertEquals(MobileActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertEquals("", main.getStringExtra(InitializationActivity.FLAG));
        assertFalse(main.getBooleanExtra(InitializationActivity.LOGINPAGE, true));
        assertTrue(main.hasExtra("linkId"));
        assertTrue(activity.isFinishing());
        assertEquals("5551001", Global.getUser().getServerUsername());
        assertEquals("secret1", Global.getUser().getServerPassword());
        assertEquals("5551001", new String(Files.readAllBytes(activity.getFileStreamPath("CalriBex_Mobile_Player_App_Data").toPath())));
        assertFalse(DemoApplication.getInstance().getRefreshToken().isEmpty());
        assertEquals(BundleSyncingService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsPortalErrorWhoseButtonReturnsToLogin() throws Exception {
        AppRun.portal();
        InitializationActivity activity = pressLogin();
        WebView page = activity.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000);
        // Posts the portal's login form with a wrong password; the portal's answer is what raises
        // error 33.
        AppRun.submitLoginForm(page, "5551001", "wrong");

        AlertDialog error = dialog(activity.getString(R.string.error_midatia_portal_33));
        assertEquals(activity.getString(R.string.error_midatia_failure_title), shadowOf(error).getTitle().toString());
        // The error's button restarts the launcher and finishes this one, leaving no refresh token
        // stored.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(InitializationActivity.class.getName(),
                AppRun.nextStarted(activity, 5000).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", DemoApplication.getInstance().getRefreshToken());
    }

    @Test
    public void pageAnsweringHttpErrorShowsHttpErrorDialog() throws Exception {
        AppRun.portal();
        InitializationActivity activity = pressLogin();
        WebView page = activity.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000);
        // Hands the WebViewClient the login address with its path changed to one the portal has no
        // page for, as if the page had navigated there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                shadowOf(page).getLastLoadedUrl().replace("/login?", "/nosuchpage?"));

        dialog(activity.getString(R.string.error_midatia_portal_http_400_599));
        // The web page is hidden once the HTTP error dialog is shown.
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void unreachedPageAndUnansweredCodeRequestShowConnectionError() throws Exception {
        AppRun.portal();
        InitializationActivity activity = pressLogin();
        WebView page = activity.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000);
        // Port 1 on the local host is used as an address where the connection fails, which the app
        // reports as error 8.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://localhost:1/portal/v4/login");
        dialog(activity.getString(R.string.error_midatia_portal_8)).dismiss();

        // Second half: the code request behind the form is held and then failed with a timeout,
        // which must give the same connection error.
        RequestQueue queue = holdCalls();
        AppRun.submitLoginForm(page, "5551001", "secret1");
        heldCall(queue, "/portal/v4/login/submit").deliverError(new TimeoutError());
        dialog(activity.getString(R.string.error_midatia_portal_8));
    }

    @Test
    public void tokenRefreshSendsTheTokenAsItIsAndReportsNoAnswer() throws Exception {
        // The refresh token holds +, / and =, characters that URL handling could alter, so the
        // test checks it arrives intact.
        DemoApplication.getInstance().storeTokens("old", "a+b/c=");
        RequestQueue queue = holdCalls();
        int[] status = {-1};
        RefreshTokenApi.refreshToken(RuntimeEnvironment.getApplication(), "wifi", new RefreshTokenApi.RefreshTokenApiListener() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
            }

            @Override
            public void onError(int error) {
                status[0] = error;
            }
        });
        Request<?> refresh = heldCall(queue, "grant=refresh_token");
        // Uri decodes the query parameter, so reading back a+b/c= exactly means the token was sent
        // as stored.
        assertEquals("a+b/c=", Uri.parse(refresh.getUrl()).getQueryParameter("refresh"));
        refresh.deliverError(new TimeoutError());
        // A refresh call that gets no answer reports 8, the same code as the unreached page above.
        assertEquals(8, status[0]);
    }

    @Test
    public void recreatedDuringTheTrialCheckOpensTheTrialPage() throws Exception {
        AppRun.portal();
        AppRun.login(AppRun.launch(), "5551002", "secret2");
        Bundle saved = new Bundle();
        // The saved view state rebuilds the activity as the system would after recreating it
        // mid-flow; this test expects it to continue straight to the trial page.
        saved.putInt("state.enum.viewstate", 3);

        InitializationActivity again = Robolectric.buildActivity(InitializationActivity.class).setup(saved).get();
        assertEquals(PaymentActivity.class.getName(), AppRun.nextStarted(again, 30000).getComponent().getClassName());
    }

    @Test
    public void returningLoginUsesStoredTokens() throws Exception {
        AppRun.portal();
        AppRun.login(AppRun.launch(), "5551001", "secret1");
        DemoApplication app = DemoApplication.getInstance();
        String access = app.getAccessToken();
        String refresh = app.getRefreshToken();

        // token still valid: player settings, then the main screen without the login page
        InitializationActivity valid = pressLogin();
        Intent main = AppRun.nextStarted(valid, 30000);
        assertEquals(MobileActivity.class.getName(), main.getComponent().getClassName());
        // No page was loaded into the WebView, proving the stored token was used instead of the
        // web login.
        assertNull(shadowOf((WebView) valid.findViewById(R.id.authWebView)).getLastLoadedUrl());
        assertEquals(access, app.getAccessToken());

        // token expired: refresh, profile, trials, then the main screen with the new token
        app.setExpiryTime(app.getExpiryTime(), now() - app.getExpiryTime());
        InitializationActivity expired = pressLogin();
        assertEquals(MobileActivity.class.getName(), AppRun.nextStarted(expired, 30000).getComponent().getClassName());
        assertNotEquals(access, app.getAccessToken());
        // A refresh replaces the access token but the refresh token stays the same, and the
        // last-refresh time is set to within a minute of now.
        assertEquals(refresh, app.getRefreshToken());
        assertTrue(now() - app.getLastTime() < 60);
    }

    @Test
    public void unknownAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        AppRun.portal();
        AppRun.login(AppRun.launch(), "5551001", "secret1");
        DemoApplication app = DemoApplication.getInstance();
        // The access token is replaced with one the portal does not know, so the app must refresh
        // and retry to reach the main screen.
        app.storeTokens("revoked", app.getRefreshToken());

        InitializationActivity activity = pressLogin();
        assertEquals(MobileActivity.class.getName(), AppRun.nextStarted(activity, 30000).getComponent().getClassName());
    }

    @Test
    public void unknownRefreshTokenShowsItsErrorAndForgetsTheTokens() throws Exception {
        AppRun.portal();
        DemoApplication app = DemoApplication.getInstance();
        app.storeTokens("old", "unknown-refresh");
        // A 3600 s lifetime dated 7200 s back leaves the token an hour past due, so login must use
        // the unknown refresh token and gets error 18.
        app.setExpiryTime(3600, now() - 7200);

        InitializationActivity activity = pressLogin();
        dialog(activity.getString(R.string.error_midatia_portal_18)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(InitializationActivity.class.getName(),
                AppRun.nextStarted(activity, 5000).getComponent().getClassName());
        assertEquals("", app.getRefreshToken());
    }

    @Test
    public void signInWithAnotherNumberWipesAccountAndRestarts() throws Exception {
        AppRun.portal();
        AppRun.login(AppRun.launch(), "5551001", "secret1");
        DemoApplication app = DemoApplication.getInstance();
        // A dummy key in the app's preferences file shows whether switching numbers wipes it.
        app.getSharedPreferences("CalriBex", 0).edit().putString("k", "v").commit();

        InitializationActivity activity = AppRun.launch();
        activity.findViewById(R.id.tvSignInWithAnotherNumber).performClick();
        assertEquals(InitializationActivity.class.getName(),
                AppRun.nextStarted(activity, 20000).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Switching numbers clears the refresh token, the username and every preference, then
        // restarts the launcher.
        assertEquals("", app.getRefreshToken());
        assertEquals("", app.getUsername());
        assertFalse(app.getSharedPreferences("CalriBex", 0).contains("k"));
    }

    @Test
    public void dismissClosesTheLoginPage() throws Exception {
        AppRun.portal();
        InitializationActivity activity = pressLogin();
        WebView page = activity.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dismissLayout).getVisibility());

        // Closing the page hides it and the dismiss bar, brings back the login button and keeps
        // the activity open.
        activity.findViewById(R.id.dismissWebButton).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
        assertTrue(activity.findViewById(R.id.dismissLayout).getVisibility() != View.VISIBLE);
        assertFalse(activity.isFinishing());
    }
}
