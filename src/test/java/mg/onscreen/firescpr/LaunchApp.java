/*
 * Runs the app's start path under Robolectric, taking the launcher activity from the package
 * manager instead of naming it, so the test follows the manifest's launcher entry. The splash is
 * built, the main looper is moved on five seconds, and the activity the splash started is built
 * from the very intent it sent, which must be the settings screen.
 */
package mg.onscreen.firescpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its launcher does: the manifest's launcher activity, five seconds of splash,
 * then the screen that the splash started, and prints which activity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Null here means the manifest declares no launcher activity for this package, and the
        // next line would then fail on getComponent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mg.onscreen.firescpr");
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Showing: " + splash.getClass().getSimpleName());

        // Posted work only runs when the test moves the looper's clock, so the splash's delayed
        // start happens inside this call; a shorter idle leaves getNextStartedActivity null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Activity shown = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        assertEquals(AnimalScreen_MainActivity.class, shown.getClass());
        System.out.println("Showing: " + shown.getClass().getSimpleName());
    }
}
