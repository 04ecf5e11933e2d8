package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppRun;
import testing.AppTestRunner;

/** Registration in the login screen's WebView: the portal's answers with methods 0, 1, 2 and its errors. */
@RunWith(AppTestRunner.class)
public class RegistrationWebViewTest {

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
        AppRun.waitFor(() -> activity.findViewById(R.id.authWebView) != page, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        // method 2: the address is opened in the browser
        WebView again = openRegistration(activity);
        AppRun.clickLink(again, "method2");
        Intent browser = AppRun.nextStarted(activity, 20000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/portal/v4/register/welcome"));
        AppRun.waitFor(() -> again.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void takenNumberGetsPortalErrorDialog() throws Exception {
        AppRun.portal();
        InitializationActivity activity = AppRun.launch();
        AppRun.submitLoginForm(openRegistration(activity), "5551001", "another");
        InitializationActivityLoginTest.dialog(activity.getString(R.string.error_midatia_portal_34));
    }
}
