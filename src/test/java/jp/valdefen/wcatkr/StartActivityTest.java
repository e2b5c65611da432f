/*
 * Checks what one start of StartActivity leaves behind: the player view as content and as Unity's
 * current activity, the application context and version name in AppConsts, the notification
 * channel, and both boot times read from Config into HttpHelper.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void startSetsUpTheJavaSide() throws Exception {
        Config config = new Config(RuntimeEnvironment.getApplication());
        // Seeded before the start, so the values checked below can only have come from Config.
        config.setLastBootTime(true, "Mon, 14 Dec 2026 09:00:00 GMT");
        config.setLastBootTime(false, "Tue, 15 Dec 2026 10:00:00 GMT");

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        // setContentView makes the player the only child of the content frame.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.getApplicationContext(), AppConsts.appContext);
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, AppConsts.versionName);
        // The fixed value also catches the case where both sides of the check above are null.
        assertEquals("1.0.0", AppConsts.versionName);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getString(R.string.notification_channel_id)));
        assertEquals("Mon, 14 Dec 2026 09:00:00 GMT", HttpHelper.lastBootTimeLocal);
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", HttpHelper.lastBootTimeServer);
    }
}
