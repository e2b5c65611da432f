/*
 * Tracks which permissions from a fixed master list the app still lacks, requests them from the
 * activity, and reports a result to a Unity game object by message. Init stores the activity and
 * resets the shared static pending list. checkAllowPermissions refills that list with the
 * ungranted entries, and RequestPermission and checkResponsePermissions both read it, so a check
 * must run before either of them. checkRationalePermissions ignores the list and re-reads the
 * master list directly.
 */
package jp.valdefen.wcatkr;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

public class PermissionCheckerForUnity  {
    /**
     * Unity game object that receives onPermissionAllow; UnitySendMessage finds it by this name.
     */
    private static String GAMEOBJECT_NAME = "AndroidPermissionChecker";

    public static String PERMISSION_TITLE =  "액세스 권한이 제한되어 있습니다.";
    public static String PERMISSION_DESCRIPTION = "허가가 필요합니다. 애플리케이션 설정 > 허가 항목을 ON으로 변경해 주세요.";
    private static Activity activity;


    // 퍼미션 관련
    public static int REQUEST_PERMISSION = 1;
    public static int REQUEST_PERMISSION_UNITY = 2;

    public static String[] NEED_PERMISSIONS_LIST_MASTER = {
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    // 허가가 필요한 Permission 리스트
    public static LinkedList<String> NEED_PERMISSIONS_LIST;
    /**
     * Copies the pending list into an array in master-list order; the list must already exist,
     * created by Init or by a check.
     */
    public static String[] getNeedPermissionsList() {
        String[] tmpArr = new String[NEED_PERMISSIONS_LIST.size()];
        return NEED_PERMISSIONS_LIST.toArray(tmpArr);
    }


    /**
     * Instance form for calls from Unity: it takes whatever activity Unity is currently showing,
     * while the static overload takes an explicit one.
     */
    public void Init() {
        NEED_PERMISSIONS_LIST = new LinkedList<String>();
        PermissionCheckerForUnity.activity = UnityPlayer.currentActivity;
    }
    public static void Init(Activity activity) {
        NEED_PERMISSIONS_LIST = new LinkedList<String>();
        PermissionCheckerForUnity.activity = activity;
    }

    public boolean GetPermission() {
        return checkAllowPermissions();
    }
    public void RequestPermission() {

        // Requests only when something is pending. The list comes from the last check, so with
        // nothing granted both camera and storage are requested under REQUEST_PERMISSION_UNITY.
        if (getNeedPermissionsList().length > 0) {
            ActivityCompat.requestPermissions(activity, getNeedPermissionsList(), REQUEST_PERMISSION_UNITY);
        }
    }
    /**
     * Passes the string unchanged as the argument of the game object's onPermissionAllow method.
     */
    public static void CallbackPermissionForUnity(String isPermissionAllow) {
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPermissionAllow", isPermissionAllow);
    }



    /**
     * 전체 허용이면 true
     * @return true or false
     */
    public static boolean checkAllowPermissions() {
        if (NEED_PERMISSIONS_LIST == null) {
            NEED_PERMISSIONS_LIST = new LinkedList<String>();
        }
        // Clearing before the rebuild stops entries from an earlier check from staying once they
        // are granted.
        NEED_PERMISSIONS_LIST.clear();

        for (int i = 0; i < NEED_PERMISSIONS_LIST_MASTER.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, NEED_PERMISSIONS_LIST_MASTER[i]) != PackageManager.PERMISSION_GRANTED) {
                NEED_PERMISSIONS_LIST.add(NEED_PERMISSIONS_LIST_MASTER[i]);
            }
        }
        // Example: camera granted and storage not leaves only storage in the list, so the result
        // is false.
        return (NEED_PERMISSIONS_LIST.size() == 0);
    }


    /**
     * Same as the no-argument form, but it checks against the given activity instead of the stored
     * one; it still rewrites the shared list.
     */
    public static boolean checkAllowPermissions(Activity act) {
        if (NEED_PERMISSIONS_LIST == null) {
            NEED_PERMISSIONS_LIST = new LinkedList<String>();
        }
        NEED_PERMISSIONS_LIST.clear();

        for (int i = 0; i < NEED_PERMISSIONS_LIST_MASTER.length; i++) {
            if (ContextCompat.checkSelfPermission(act, NEED_PERMISSIONS_LIST_MASTER[i]) != PackageManager.PERMISSION_GRANTED) {
                NEED_PERMISSIONS_LIST.add(NEED_PERMISSIONS_LIST_MASTER[i]);
            }
        }
        return (NEED_PERMISSIONS_LIST.size() == 0);
    }


    /**
     * 전체 허용이면 true
     * @return true or false
     */
    public static boolean checkResponsePermissions(int[] grantResults) {
        boolean res = false;
        // Results are matched by index against the pending list, so they must come from a request
        // built from that same list. A length mismatch gives false, for example an empty array
        // from an interrupted request, unless the list is empty too.
        if (grantResults.length == NEED_PERMISSIONS_LIST.size()) {
            res = true;
            for (int i = 0; i < NEED_PERMISSIONS_LIST.size(); i++) {
                // AND-accumulates without exiting early, so a single denial makes the whole result
                // false.
                res &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        return res;
    }


    /**
     * 미허가 권한 중 하나라도 설명을 표시할 수 없으면 false
     * @return true or false
     */
    public static boolean checkRationalePermissions() {
        // Starts true, so it stays true when everything is granted; each ungranted permission ANDs
        // in whether the system would show a rationale for it.
        boolean res = true;

        for (int i = 0; i < NEED_PERMISSIONS_LIST_MASTER.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, NEED_PERMISSIONS_LIST_MASTER[i]) != PackageManager.PERMISSION_GRANTED) {
                res &= ActivityCompat.shouldShowRequestPermissionRationale(activity, NEED_PERMISSIONS_LIST_MASTER[i]);
            }
        }

        return res;
    }
}
