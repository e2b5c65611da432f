/*
 * Passes each call from the page's script to the Unity method CallFromJS on the game object named
 * at construction, with the message unchanged.
 */
package jp.valdefen.wcatkr;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The web page's "Unity" object: passes its messages on to a Unity game object.
 */
public class WebViewPluginInterface {
    private final String gameObject;

    public WebViewPluginInterface(String gameObject) {
        this.gameObject = gameObject;
    }

    /**
     * From API 17 only methods with this annotation are visible to page scripts.
     */
    @JavascriptInterface
    public void call(String message) {
        UnityPlayer.UnitySendMessage(gameObject, "CallFromJS", message);
    }
}
