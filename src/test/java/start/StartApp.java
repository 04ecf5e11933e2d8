package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.midatia.calribex.player.launcher.InitializationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import testing.AppRun;

/**
 * The README's start command: launches the app's launcher activity under Robolectric and writes what the
 * screen shows (visible texts and a PNG) to target/screen/. With -Dsubscriber and -Dpassword it also logs
 * in through the portal stand-in's login page and writes the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.portal();
        File dir = new File("target/screen");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.midatia.calribex.player.launcher", InitializationActivity.class.getName());
        Activity login = Robolectric.buildActivity(InitializationActivity.class, launcher).setup().get();
        System.out.println("wrote " + AppRun.capture(login, dir, "login"));
    }
}
