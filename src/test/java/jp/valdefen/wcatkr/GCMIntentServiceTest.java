/*
 * Drives GCMIntentService with the intents GCM would deliver and checks what reaches Unity, the
 * broadcast that passes each push on, and the notifications it shows. A local HTTP server makes
 * PNG images whose size is named in the path, so layouts that download a picture can be checked by
 * their dimensions. Each test first starts StartActivity. It delivers intents through a started
 * service and idles every looper, so work posted to any thread finishes before the asserts.
 * Notifications are looked up by tag together with the app_name id.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * The action the service's broadcast must carry; its extra_jsonstr extra holds the message
     * JSON.
     */
    private static final String RECEIVED = "jp.valdefen.dino.RECEIVED_NOTIFICATION";
    private HttpServer server;
    private String images;
    /**
     * Paths the image server was asked for. The list is copy-on-write because the server's handler
     * thread adds to it while the test thread reads it.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Images of the given size, e.g. /90x30.png
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // Slashes, lowercase letters and dots all become spaces; for "/90x30.png" that gives "
            // 90 30    ", which trims and splits into "90" and "30".
            String[] size = path.replaceAll("[/a-z.]", " ").trim().split(" ");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An empty transparent image; only its size matters to the tests.
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_ARGB), "png", png);
            // The length is known before sending, so the response goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        images = "http://localhost:" + server.getAddress().getPort() + "/";
        // Starting the launcher first fills AppConsts.appContext and creates the notification
        // channel, as at a real launch.
        Robolectric.buildActivity(StartActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private GCMIntentService deliver(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1; an IntentService handles the intent on its worker looper, so nothing has been
        // handled yet when this returns.
        ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Idles the worker looper as well as the main one, so onHandleIntent and anything it posts
        // back have run before the test looks.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return controller.get();
    }

    private void push(String message, String option) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (message != null) {
            // Extras are sent URL-encoded; the broadcast check below shows the service passes on
            // the decoded text.
            intent.putExtra("message", URLEncoder.encode(message, "utf-8"));
        }
        if (option != null) {
            intent.putExtra("option", URLEncoder.encode(option, "utf-8"));
        }
        deliver(intent);
    }

    private Notification notification(String tag) {
        // Pushes are posted with the app_name id and the option's tag, or the empty tag when there
        // is no option.
        return shadowOf(nm).getNotification(tag, R.string.app_name);
    }

    // Pushes, apart from the service's foreground notification
    private long pushes() {
        // Each tag under the same id is a separate notification, so this counts the tags in use.
        return Arrays.stream(nm.getActiveNotifications()).filter(sbn -> sbn.getId() == R.string.app_name).count();
    }

    private static String text(Notification n, String key) {
        // A missing key throws NullPointerException, so the test fails instead of comparing
        // against null.
        return n.extras.getCharSequence(key).toString();
    }

    private static float aspect(Notification n) {
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Width over height as a float; a 90x30 picture would give 3.0.
        return (float) picture.getWidth() / picture.getHeight();
    }

    @Test
    public void registrationChangesReachUnity() {
        // A registration_id extra must reach Unity's NativeReceiver and must have put the service
        // in the foreground.
        GCMIntentService service = deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertTrue(UnityLog.calls().contains("NativeReceiver.setGCMRegistrationId(reg-1)"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The unregistered extra holds the package name; Unity is told to delete the id, with no
        // argument.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "jp.valdefen.wcatkr"));
        assertTrue(UnityLog.calls().contains("NativeReceiver.deleteGCMRegistrationId()"));
    }

    @Test
    public void pushIsBroadcastAndShownAndOpensTheApp() throws Exception {
        String json = "{\"subject\":\"News\",\"message\":\"Hello\",\"url\":\"http://example.com/news?id=1\"}";
        // With no option the plain notification is used.
        push(json, null);

        Intent received = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(RECEIVED, received.getAction());
        // The broadcast carries the decoded JSON, equal to the text before encoding.
        assertEquals(json, received.getStringExtra("extra_jsonstr"));

        // Without an option the tag is empty, and the title is notification_title, not the JSON
        // subject; the text is the JSON message.
        Notification n = notification("");
        assertEquals(app.getString(R.string.notification_title), text(n, Notification.EXTRA_TITLE));
        assertEquals("Hello", text(n, Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The push URL keeps its host, path and id=1, gains an rt parameter, and has the http
        // scheme swapped for the app's own scheme.
        assertTrue(open.getDataString(), open.getDataString().startsWith("coloplwcatkr://example.com/news?id=1&rt="));
        // Tapping it opens the app
        assertEquals(StartActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void optionLayoutsChooseTitleTextAndImages() throws Exception {
        String json = "{\"subject\":\"News\",\"message\":\"Hello\",\"url\":\"http://example.com/\"}";
        // Layout 1 takes the option's title and message and uses the downloaded image only as the
        // large icon, with no big picture.
        push(json, "{\"layout\":1,\"tag\":\"one\",\"title\":\"T1\",\"message\":\"M1\",\"img\":\"" + images + "200x100.png\"}");
        push(json, "{\"layout\":3,\"tag\":\"three\",\"title\":\"T3\",\"message\":\"M3\",\"img\":\"" + images + "40x30.png\"}");
        // Layout 4 gives no title or message, so the default title and the push's own text are
        // used, with the image as the big picture.
        push(json, "{\"layout\":4,\"tag\":\"four\",\"img\":\"" + images + "90x30.png\"}");

        Notification one = notification("one");
        assertEquals("T1", text(one, Notification.EXTRA_TITLE));
        assertEquals("M1", text(one, Notification.EXTRA_TEXT));
        assertNotNull(one.getLargeIcon());
        // Shows the icon came from the server, not from a default.
        assertTrue(requested.contains("/200x100.png"));
        assertNull(one.extras.getParcelable(Notification.EXTRA_PICTURE));

        Notification three = notification("three");
        assertEquals("T3", text(three, Notification.EXTRA_TITLE));
        assertEquals("M3", text(three, Notification.EXTRA_TEXT));
        // A 40x30 source gives 1.33, and a 90x30 source 3.0 in the layout-4 case, yet both must
        // come out at 1.8, so the service reshapes the picture to that ratio.
        assertEquals(1.8f, aspect(three), 0.01f);

        Notification four = notification("four");
        assertEquals(app.getString(R.string.notification_title), text(four, Notification.EXTRA_TITLE));
        assertEquals("Hello", text(four, Notification.EXTRA_TEXT));
        // A wider tolerance than for layout 3.
        assertEquals(1.8f, aspect(four), 0.02f);
    }

    @Test
    public void tagReplacesOrAdds() throws Exception {
        // The same tag twice: the second notify replaces the first under the same tag and id.
        push("{\"message\":\"first\"}", "{\"tag\":\"a\"}");
        push("{\"message\":\"second\"}", "{\"tag\":\"a\"}");
        assertEquals(1, pushes());
        assertEquals("second", text(notification("a"), Notification.EXTRA_TEXT));
        // A new tag adds a notification alongside the first.
        push("{\"message\":\"third\"}", "{\"tag\":\"b\"}");
        assertEquals(2, pushes());
    }

    @Test
    public void badOptionsGiveThePlainNotification() throws Exception {
        // The option "%zz" is not valid URL encoding, so decoding it fails; the push must still
        // show as if it had no option.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "%7B%22message%22%3A%22Hi%22%7D").putExtra("option", "%zz"));
        assertEquals("Hi", text(notification(""), Notification.EXTRA_TEXT));

        // Before API 16 the option's layout is used, keeping its own background for a bad colour
        int sdk = Build.VERSION.SDK_INT;
        // The finally block restores SDK_INT, so later tests in the same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            push("{\"message\":\"Hi\"}", "{\"layout\":1,\"tag\":\"old\",\"img\":\"" + images + "10x10.png\",\"bgcolor\":\"zz\"}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A non-null contentView shows that a custom RemoteViews layout was built.
        assertNotNull(notification("old").contentView);
    }

    @Test
    public void badPushShowsNothing() throws Exception {
        // Text that isn't JSON and a push with no message extra must both be dropped.
        push("not json", null);
        push(null, null);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // No push notification may be posted for either of them.
        assertEquals(0, shadowOf(nm).size());
    }
}
