/*
 * The launcher activity builds the Unity player view in onCreate and fills the static AppConsts
 * fields. It then creates the notification channel and initialises the companion-app, permission
 * and HTTP helpers in that order, ending with the daily check. Later, permission answers reach the
 * engine as the string "true" or "false", and configuration changes are passed on to the player.
 */
package jp.valdefen.wcatkr;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: shows the Unity player and sets up the Java side for the engine.
 */
public class StartActivity extends Activity {
    public UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity, so the static field never holds the
        // activity itself.
        AppConsts.appContext = getApplicationContext();
        try {
            // If the package lookup fails, the version keeps its earlier value and start-up goes
            // on.
            AppConsts.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The player view must exist before setContentView; requestFocus lets it take key input at
        // once.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Notification channels exist only from API 26. Creating one again with an existing id
        // updates it rather than adding a second, so every start can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                    getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        KumaInstallChecker.Init(this);
        PermissionCheckerForUnity.Init(this);
        // Config only uses the activity to open its shared preferences.
        HttpHelper.init(this, new Config(this));
        HttpHelper.runDailyPresentChecker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to requests with any other code are left to the superclass alone.
        if (requestCode == PermissionCheckerForUnity.REQUEST_PERMISSION_UNITY) {
            PermissionCheckerForUnity.CallbackPermissionForUnity(
                    PermissionCheckerForUnity.checkResponsePermissions(grantResults) ? "true" : "false");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity declares it handles; for any other
        // change it recreates the activity and runs onCreate again.
        mUnityPlayer.configurationChanged(newConfig);
    }
}
