/*
 * Exercises BundleSyncingService, the background work that runs after login, by driving it through
 * Robolectric's service lifecycle alongside the main screen's lifecycle. One test checks that a
 * due token is refreshed and the splash messages appear; the other checks that coming back to the
 * foreground re-runs the trial check and that destroying the service stops its timer and its
 * pending status check. The After hook cancels both service timers so no task outlives its test.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.MobileActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimerTask;

import testing.AppRun;
import testing.AppTestRunner;

/** The background checks the login starts, driven by the lifecycle states the app sends. */
@RunWith(AppTestRunner.class)
public class BundleSyncingServiceTest {

    private BundleSyncingService service;

    @After
    public void stopTimers() {
        // Both Timers are cancelled, otherwise their threads could keep firing into the next
        // test's app state.
        if (service != null) {
            service.refreshTokenTimer.cancel();
            service.bundletimer.cancel();
        }
    }

    /** Starts the service as the system does for the login's startService. */
    private void startService() {
        // create then startCommand with flags 0 and start id 1 is the same order the system uses
        // for a started service.
        service = Robolectric.buildService(BundleSyncingService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void syncRefreshesDueTokenAndShowsSplashMessagesOnMainScreen() throws Exception {
        MobileActivity main = AppRun.openMain();
        DemoApplication app = DemoApplication.getInstance();
        String access = app.getAccessToken();
        // Dates the stored token back by its own lifetime, the same call the login test uses to
        // make a token expired, so the service must refresh it.
        app.setExpiryTime(app.getExpiryTime(), System.currentTimeMillis() / 1000 - app.getExpiryTime());

        startService();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SplashViewpagerFragment") != null, 30000);
        // Success is seen only as a change of the access token; the following assert rules out an
        // empty one.
        AppRun.waitFor(() -> !access.equals(app.getAccessToken()), 30000);
        assertNotEquals("", app.getAccessToken());
    }

    @Test
    public void comingBackToTheFrontRechecksTheTrial() throws Exception {
        AppRun.portal();
        // The account 5551002 is one that login sends to the trial page, which gives the
        // foreground check something to find.
        ActivityController<InitializationActivity> first = Robolectric.buildActivity(InitializationActivity.class).setup();
        assertEquals(PaymentActivity.class.getName(),
                AppRun.login(first.get(), "5551002", "secret2").getComponent().getClassName());
        first.pause().stop().destroy();

        // the subscriber leaves the trial page and logs in again with the stored token
        ActivityController<InitializationActivity> again = Robolectric.buildActivity(InitializationActivity.class).setup();
        // A second login press uses the stored tokens, so no web page is filled in this time.
        again.get().findViewById(R.id.loginButton).performClick();
        Intent mainIntent = AppRun.nextStarted(again.get(), 30000);
        again.pause().stop().destroy();
        ActivityController<MobileActivity> main = Robolectric.buildActivity(MobileActivity.class, mainIntent).setup();
        startService();

        // the app goes to the background and comes back
        main.pause().stop();
        // Stopping and restarting the main activity is the background-and-return that should start
        // the trial check again.
        main.start().resume();
        Intent trial = AppRun.nextStarted(main.get(), 30000);
        assertEquals(PaymentActivity.class.getName(), trial.getComponent().getClassName());
        // The trial page is started from outside an activity context in this path, so it must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, trial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // the system ends the service: its timer and its next check end with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        service.onDestroy();
        assertFalse(service.handler.hasCallbacks(service.mStatusChecker));
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which proves
        // onDestroy cancelled it.
        assertThrows(IllegalStateException.class, () -> service.refreshTokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
