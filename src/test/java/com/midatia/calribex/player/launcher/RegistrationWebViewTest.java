/*
 * Exercises RegistrationWebView through the login screen. The register button loads the portal's
 * registration page into authWebView, and each link on that page returns a method number that
 * decides the next step. Method 1 loads the next address in the same WebView, method 0 returns to
 * a rebuilt login screen, and method 2 hands the address to the browser and hides the WebView.
 * Further tests start the view directly on a result address or on an unreachable one, and submit a
 * number the portal already holds.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppRun;
import testing.AppTestRunner;

/** Registration in the login screen's WebView: the portal's answers with methods 0, 1, 2 and its errors. */
@RunWith(AppTestRunner.class)
public class RegistrationWebViewTest {

    /**
     * The wait ends as soon as any URL has been loaded, not when the page has finished, and
     * callers click links straight afterwards.
     */
    static WebView openRegistration(InitializationActivity activity) {
        activity.findViewById(R.id.registerButton).performClick();
        WebView page = activity.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000);
        return page;
    }

    @Test
    public void registrationAnswersOpenNextPageLoginScreenAndBrowser() throws Exception {
        AppRun.portal();
        InitializationActivity activity = AppRun.launch();
        WebView page = openRegistration(activity);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/portal/v4/register"));
        assertEquals(View.VISIBLE, page.getVisibility());

        // method 1: the address is loaded in the WebView
        AppRun.clickLink(page, "method1");
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("/portal/v4/register/step2"), 20000);

        // method 0: back to the login screen
        AppRun.clickLink(page, "method0");
        // The login screen is rebuilt, so a different authWebView instance marks the return to it.
        AppRun.waitFor(() -> activity.findViewById(R.id.authWebView) != page, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        // method 2: the address is opened in the browser
        WebView again = openRegistration(activity);
        AppRun.clickLink(again, "method2");
        Intent browser = AppRun.nextStarted(activity, 20000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/portal/v4/register/welcome"));
        // The WebView must become hidden once the browser intent has been sent.
        AppRun.waitFor(() -> again.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void startAddressAnsweringMethod0OrNothingIsHandled() throws Exception {
        AppRun.portal();
        InitializationActivity activity = AppRun.launch();
        WebView page = activity.findViewById(R.id.authWebView);

        // the start address answers method 0 at once: the completion comes on the main thread
        Thread[] completedOn = new Thread[1];
        new RegistrationWebView(activity, page, new AuthenticationListener() {
            @Override
            public void onAuthorizationComplete(String result) {
            }

            @Override
            public void onFailedAuthorization(int status) {
            }

            @Override
            public void onRegistrationComplete() {
                completedOn[0] = Thread.currentThread();
            }
        }, activity, null).startAuthentication("https://" + activity.getString(R.string.portalHostname)
                + "/portal/v4/register/result?method=0&provider=" + activity.getString(R.string.provider));
        AppRun.waitFor(() -> completedOn[0] != null, 20000);
        // The answer comes from the network, yet onRegistrationComplete must run on the main
        // looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), completedOn[0]);

        // the start address does not answer: the connection error is shown
        new RegistrationWebView(activity, page, activity, activity, null).startAuthentication("https://localhost:1/portal/v4/register");
        InitializationActivityLoginTest.dialog(activity.getString(R.string.error_midatia_portal_8));
    }

    @Test
    public void takenNumberGetsPortalErrorDialog() throws Exception {
        AppRun.portal();
        InitializationActivity activity = AppRun.launch();
        // The portal already holds 5551001, so registering it again with another password must end
        // in the error dialog checked below.
        AppRun.submitLoginForm(openRegistration(activity), "5551001", "another");
        InitializationActivityLoginTest.dialog(activity.getString(R.string.error_midatia_portal_34));
    }
}
