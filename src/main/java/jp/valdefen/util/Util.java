/*
 * Writes debug log lines; a null message is logged as the text "null", through
 * String.valueOf(Object).
 */
package jp.valdefen.util;

import android.util.Log;

public class Util {
    /**
     * Debug log
     */
    public static void dLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
