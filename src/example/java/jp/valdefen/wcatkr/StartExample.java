/*
 * A JUnit test that takes StartActivity through create, start and resume under Robolectric, then
 * prints the activity's class, its player view's class and the version name that onCreate stored
 * in AppConsts. It asserts nothing, so it fails only if start-up throws.
 */
package jp.valdefen.wcatkr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does at launch and prints what it did. Run it with
 * mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // The app's log, Unity calls among them, goes to the console
        ShadowLog.stream = System.out;
        // setup() runs onCreate, onStart and onResume in order, so AppConsts.versionName is
        // already filled when the next line reads it.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName()
                + " showing " + activity.mUnityPlayer.getClass().getName()
                + ", version " + AppConsts.versionName);
    }
}
