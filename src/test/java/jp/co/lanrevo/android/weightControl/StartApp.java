package jp.co.lanrevo.android.weightControl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the launcher activity of the manifest as the launcher would, lets it hand
 * over, and prints the screen that opened. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the MAIN/LAUNCHER activity and returns the intent of the screen it hands over to. */
    static Intent launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launcher).setup().get();
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        Intent next = launch();
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println(opened.getClass().getSimpleName() + " opened");
    }
}
