package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.midatia.calribex.player.launcher.InitializationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import testing.AppRun;
import testing.AppTestRunner;

/**
 * The README's start command: launches the app's launcher activity under Robolectric and writes what the
 * screen shows (visible texts and a PNG) to target/screen/. With -Dsubscriber and -Dpassword it also logs
 * in through the portal stand-in's login page and writes the main screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.portal();
        File dir = new File("target/screen");
        InitializationActivity login = AppRun.launch();
        System.out.println("wrote " + AppRun.capture(login, dir, "login"));
        String subscriber = System.getProperty("subscriber");
        if (subscriber == null || subscriber.isEmpty())
            return;
        Intent next = AppRun.login(login, subscriber, System.getProperty("password", ""));
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        AppRun.settle(Long.getLong("settle", 8000));
        // the screen's delayed work (Home asks for its banners two seconds after its rows)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.settle(3000);
        System.out.println("wrote " + AppRun.capture(screen, dir, "main"));
    }
}
