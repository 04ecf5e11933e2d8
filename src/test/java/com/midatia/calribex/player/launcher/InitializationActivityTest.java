/*
 * Starts InitializationActivity in Robolectric from the resolved launcher intent and checks three
 * starts: the plain login screen with no dialog open, a deep link delivered through branchCallback
 * while no network is active, and a device with rooted-looking build tags, whose blocking popup
 * finishes the activity. Build.TAGS is static and one test overwrites it, so each instance
 * captures it and restoreTags writes it back after every test.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import org.calribex.mobile.Global;
import org.json.JSONObject;

import testing.AppRun;

@RunWith(AppTestRunner.class)
public class InitializationActivityTest {

    /**
     * JUnit makes a new instance for each test, so this holds the tags from before that test ran.
     */
    private final String buildTags = Build.TAGS;

    @After
    public void restoreTags() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", buildTags);
    }

    /**
     * Exactly one launcher activity of this package must resolve. Its package and class become the
     * explicit component, so buildActivity and the class-name check both get a fully resolved
     * intent.
     */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @Test
    public void launcherShowsLoginScreen() {
        Intent intent = launcherIntent();
        assertEquals(InitializationActivity.class.getName(), intent.getComponent().getClassName());
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, intent).setup().get();

        List<String> texts = AppRun.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_button)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.register_button)));
        assertTrue(texts.toString(), texts.contains("14.0.5 build 4"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deepLinkArrivingAfterLaunchWithoutNetworkKeepsTheAppOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, launcherIntent()).setup().get();

        // The payload marks a clicked link that carries a VOD deep link. It arrives after setup,
        // on an activity that has already started, and the null second argument means no error.
        activity.branchCallback.onInitFinished(new JSONObject().put("+clicked_branch_link", true).put("vodDeepLink", "7"), null);
        // The redirect type is static, so it is set back to 0 for the tests that run after this
        // one in the same process.
        Global.REDIRECTTYPE = 0;
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rootedDeviceGetsBlockingPopupWhoseOkClosesTheApp() {
        // The tags include test-keys, which this test relies on to present a rooted device;
        // restoreTags puts the old value back afterwards.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, launcherIntent())
                .setup().get();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup is not cancelable, so only OK closes it, and OK must finish the activity.
        assertTrue(!shadowOf(popup).isCancelable());
        popup.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }
}
