/*
 * Keeps two boot-time strings in the private "config" shared preferences, the flag choosing the
 * local or the server one. A value that was never set reads as an empty string.
 */
package jp.valdefen.wcatkr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last boot times, local and server-side, from one start to the next.
 */
public class Config {
    private static final String PREFS_NAME = "config";
    private static final String KEY_LAST_BOOT_TIME_LOCAL = "lastBootTimeLocal";
    private static final String KEY_LAST_BOOT_TIME_SERVER = "lastBootTimeServer";
    private final SharedPreferences prefs;

    public Config(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getLastBootTime(boolean local) {
        return prefs.getString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, "");
    }

    public void setLastBootTime(boolean local, String time) {
        // commit() writes before it returns, so any Config made right after, even a new instance,
        // reads the new value.
        prefs.edit().putString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, time).commit();
    }
}
