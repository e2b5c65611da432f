/*
 * Checks the companion-app helpers against Robolectric's package manager. The companion counts as
 * installed only once a non-system package of its name exists. Launching it starts its news-tab
 * activity, and the store link opens as a VIEW intent on its market details URI.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KumaInstallCheckerTest {
    /**
     * Built anew for every test; starting it runs KumaInstallChecker.Init with this activity,
     * which the static helpers then use for lookups and launches.
     */
    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

    private void installCompanion(int flags) {
        PackageInfo ktb = new PackageInfo();
        ktb.packageName = "jp.valdefen.ktbnews";
        ktb.applicationInfo = new ApplicationInfo();
        ktb.applicationInfo.packageName = ktb.packageName;
        ktb.applicationInfo.flags = flags;
        // Registered with the shadow package manager, so lookups by package name find it.
        shadowOf(activity.getPackageManager()).installPackage(ktb);
    }

    @Test
    public void findsAndLaunchesTheCompanionApp() {
        // No package of that name exists before the install.
        assertFalse(KumaInstallChecker.checkInstallKumaHome());
        installCompanion(0);
        assertTrue(KumaInstallChecker.checkInstallKumaHome());

        KumaInstallChecker.launchKumaHomeApp();
        // The launch is recorded by the shadow rather than performed, so the started intent is
        // read back.
        assertEquals("jp.valdefen.ktbnews.KtbNewsTabActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        KumaInstallChecker.launchKumaHomeMarket();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=jp.valdefen.ktbnews", market.getDataString());
    }

    @Test
    public void systemPackageDoesNotCount() {
        // A package flagged as a system app is not counted as installed.
        installCompanion(ApplicationInfo.FLAG_SYSTEM);
        assertFalse(KumaInstallChecker.checkInstallKumaHome());
    }
}
