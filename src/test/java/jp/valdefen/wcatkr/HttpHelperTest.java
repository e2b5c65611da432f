/*
 * Checks that the daily check at start-up stores the server-side boot time through Config on a 200
 * answer, and that the next start reads it back into HttpHelper. Any other answer must leave the
 * stored value alone. The local server answers every request with the status the test sets and no
 * body, then counts down a latch so the test knows a request arrived.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daily check's www.google.com is this machine (src/test/resources/hosts), served here on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    /**
     * Read on the server's handler thread; each test sets it before starting the activity that
     * sends the request.
     */
    private int status;
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh latch with one count.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            answered.countDown();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // The checker stores the answer on its own thread: wait a while for a change
    private String storedServerTime() throws Exception {
        // After 10 seconds the wait simply ends, and the stored value is read anyway.
        answered.await(10, TimeUnit.SECONDS);
        Config config = new Config(app);
        String before = config.getLastBootTime(false);
        // Polls up to 20 times at 50 ms, about one second, and stops early once the value differs
        // from the one read after the answer; on a 500 it never changes, so the whole second
        // passes.
        for (int i = 0; i < 20 && config.getLastBootTime(false).equals(before); i++) {
            Thread.sleep(50);
        }
        return config.getLastBootTime(false);
    }

    @Test
    public void serverDateIsKeptForTheNextStart() throws Exception {
        status = 200;
        Robolectric.buildActivity(StartActivity.class).setup();
        String date = storedServerTime();
        // A 200 answer must leave a non-empty server time in Config.
        assertFalse(date.isEmpty());
        // The second start loads the stored value into HttpHelper.lastBootTimeServer.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(date, HttpHelper.lastBootTimeServer);
    }

    @Test
    public void otherAnswersLeaveConfigAsItWas() throws Exception {
        // Seeded with a non-empty value, so an unchanged value can't be mistaken for one that was
        // never written.
        new Config(app).setLastBootTime(false, "Tue, 15 Dec 2026 10:00:00 GMT");
        status = 500;
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", storedServerTime());
    }
}
