/*
 * Opens WebViewActivity after StartActivity with an intent that carries cookies, a URL, a Unity
 * game object name and four margins, then checks the web view they produce. That means cookies set
 * for the host, the URL loaded, the margins on its layout parameters and a "Unity" script
 * interface that forwards to the game object. A second test checks that a configuration change
 * reaches Unity, and that Back tells the game object to close and finishes the activity.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The query string is kept, so the URL must load exactly as given.
     */
    private static final String URL = "https://example.com/help/opinion?id=1";

    private ActivityController<WebViewActivity> open() {
        // Starting the launcher first fills AppConsts and UnityPlayer.currentActivity, as in the
        // app.
        Robolectric.buildActivity(StartActivity.class).setup();
        // The cookie extra holds two pairs joined by ';', and both must end up set. The margins 1
        // to 4 go left, top, right, bottom, so a swapped pair shows in the asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("cookie", "a=1;b=2")
                .putExtra("url", URL)
                .putExtra("gameobject", "WebViewObject")
                .putExtra("margin_left", 1).putExtra("margin_top", 2)
                .putExtra("margin_right", 3).putExtra("margin_bottom", 4);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * A depth-first search of the view tree that returns the first WebView found, or null; it
     * finds the view without knowing the activity's fields.
     */
    private static WebView webView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            // Only view groups are searched further, and a null from a branch moves on to the next
            // sibling.
            WebView found = child instanceof ViewGroup ? webView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensThePageWithCookiesMarginsAndInterface() {
        WebViewActivity activity = open().get();
        WebView web = webView((ViewGroup) activity.getWindow().getDecorView());

        // Cookies are read for the host alone, and their order isn't fixed, so each pair is
        // checked with contains.
        String cookies = CookieManager.getInstance().getCookie("example.com");
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(1, margins.leftMargin);
        assertEquals(2, margins.topMargin);
        assertEquals(3, margins.rightMargin);
        assertEquals(4, margins.bottomMargin);

        ((WebViewPluginInterface) shadowOf(web).getJavascriptInterface("Unity")).call("hello");
        assertTrue(UnityLog.calls().contains("WebViewObject.CallFromJS(hello)"));
    }

    @Test
    public void backClosesAndConfigurationReachesUnity() {
        ActivityController<WebViewActivity> controller = open();
        // A copy of the current configuration, so orientation is the only difference.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The player logs the whole printed configuration, so only the prefix is matched.
        assertTrue(UnityLog.calls().stream().anyMatch(call -> call.startsWith("configurationChanged(")));

        // Back is sent straight to onKeyDown; it must both send closewindow to the game object and
        // finish the activity.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(UnityLog.calls().contains("WebViewObject.CallFromJS(closewindow)"));
        assertTrue(controller.get().isFinishing());
    }
}
