/*
 * Checks PaymentActivity, the trial page that a flagged subscriber reaches after login. The full
 * run registers a new number against the portal, logs in with it, waits for the URL from the
 * intent's trial_url extra to load, and follows the page's completion link until MobileActivity
 * starts and the payment screen finishes. The second test points trial_url at an address that
 * never answers and expects the loading dialog to close.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.calribex.mobile.MobileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testing.AppRun;
import testing.AppTestRunner;

/** The trial page a subscriber with the trial flag is sent to after the login. */
@RunWith(AppTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void newSubscriberCompletesTrialPageAndReachesMainScreen() throws Exception {
        AppRun.portal();
        // The number keeps the last seven digits of the clock, so each run registers a new number;
        // for example, a clock of 1700000001234 ms gives 5571234.
        String number = "557" + (System.currentTimeMillis() % 10000000);
        InitializationActivity login = AppRun.launch();
        login.findViewById(R.id.registerButton).performClick();
        WebView form = login.findViewById(R.id.authWebView);
        AppRun.waitFor(() -> shadowOf(form).getLastLoadedUrl() != null, 20000);
        AppRun.submitLoginForm(form, number, "pw" + number);
        // Registration is over once the login screen replaces the form WebView with a new
        // instance.
        AppRun.waitFor(() -> login.findViewById(R.id.authWebView) != form, 20000);

        Intent trial = AppRun.login(login, number, "pw" + number);
        assertEquals(PaymentActivity.class.getName(), trial.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, trial).setup().get();
        WebView page = payment.findViewById(R.id.webView1);
        // the page is probed with HEAD, then shown
        AppRun.waitFor(() -> trial.getStringExtra("trial_url").equals(shadowOf(page).getLastLoadedUrl()), 20000);
        AppRun.clickLink(page, "complete");
        // The trial completion gets a longer wait of 30 s than the page loads.
        Intent main = AppRun.nextStarted(payment, 30000);
        assertEquals(MobileActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void trialPageThatDoesNotAnswerClosesTheLoadingDialog() {
        // Port 1 on localhost gives no answer, so the page never loads, and the test only checks
        // that the dialog closes.
        Intent trial = new Intent().putExtra("trial_url", "https://localhost:1/portal/trial");
        Robolectric.buildActivity(PaymentActivity.class, trial).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !loading.isShowing(), 20000);
    }
}
