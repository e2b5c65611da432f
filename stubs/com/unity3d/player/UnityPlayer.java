/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here. It keeps the activity
 * that created it and logs each message sent to the engine under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * This class only logs the call, where the Unity engine delivers the message to that method of
     * the named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i("Unity", "configurationChanged(" + newConfig + ")");
    }
}
