/*
 * Runs the camera and storage permission round trip that the engine's scripts use. A checker is
 * initialised after StartActivity, asked whether the permissions are held and made to request
 * them. The activity's onRequestPermissionsResult is then fed the answers, which must reach
 * AndroidPermissionChecker as true only when every result is granted. A third test checks the
 * rationale query.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerForUnityTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private StartActivity activity;
    private PermissionCheckerForUnity checker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // As the engine's scripts do
        checker = new PermissionCheckerForUnity();
        checker.Init();
    }

    private void requestAndAnswer(int... grantResults) {
        // Nothing is granted at first, so GetPermission starts false.
        assertFalse(checker.GetPermission());
        checker.RequestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must use code 2 and ask for camera, then storage; grant results line up with
        // the permissions by position.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {CAMERA, STORAGE}, request.requestedPermissions);
        // Robolectric records the request but never answers it, so the test calls the callback as
        // Android would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }

    @Test
    public void allGrantedReachesUnityAsTrue() {
        requestAndAnswer(GRANTED, GRANTED);
        // The last Unity call is the answer, so calls made during start-up don't matter.
        assertEquals("AndroidPermissionChecker.onPermissionAllow(true)", UnityLog.calls().get(UnityLog.calls().size() - 1));

        // The callback grants nothing itself; GetPermission turns true only once both permissions
        // are granted.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, STORAGE);
        assertTrue(checker.GetPermission());
    }

    @Test
    public void anyDeniedReachesUnityAsFalse() {
        // One denied result among granted ones is enough for false.
        requestAndAnswer(GRANTED, DENIED);
        assertEquals("AndroidPermissionChecker.onPermissionAllow(false)", UnityLog.calls().get(UnityLog.calls().size() - 1));
    }

    @Test
    public void rationaleAnswersForTheMissingOnes() {
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setShouldShowRequestPermissionRationale(CAMERA, true);
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, false);
        // Camera asks for a rationale, but storage doesn't and isn't granted, so the answer is
        // false.
        assertFalse(PermissionCheckerForUnity.checkRationalePermissions());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With storage granted, only camera is missing, and it asks for a rationale, so the answer
        // is true.
        assertTrue(PermissionCheckerForUnity.checkRationalePermissions());
    }
}
