/*
 * Fetches a fixed web page on a background thread and stores the server's Date header as the
 * "server" last boot time in Config. init must run first, because it sets the static Config that
 * the thread writes to and loads both stored boot times into the volatile fields.
 */
package jp.valdefen.wcatkr;

import android.app.Activity;
import android.text.format.DateUtils;

import java.io.IOException;

import jp.valdefen.util.Util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
    private static final String TAG = "jp.valdefen.wcatkr.HttpHelper";
    private static final String url = "http://www.google.com";
    private static Activity activity = null;
    private static long checkSpan;
    private static Config config = null;
    /**
     * Loaded from Config only in init. The background check writes to Config but does not update
     * these fields.
     */
    public static volatile String lastBootTimeLocal;
    public static volatile String lastBootTimeServer;

    public static void init(Activity act, Config devConf) {
        activity = act;
        config = devConf;
        lastBootTimeLocal = config.getLastBootTime(true);
        lastBootTimeServer = config.getLastBootTime(false);
        checkSpan = DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Starts a new thread on each call and returns at once. Failures are only logged, and the
     * stored time changes only when a Date header arrives.
     */
    public static void runDailyPresentChecker() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpGet get = new HttpGet(url);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    String result = client.execute(get, new ResponseHandler<String>() {
                        // Returns the server's Date header, or "Failed"
                        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                            // Any status other than 200, and a 200 response without a Date header,
                            // all give "Failed", which the caller skips.
                            switch (response.getStatusLine().getStatusCode()) {
                                case 200:
                                    for (Header h : response.getAllHeaders()) {
                                        if (h.getName().equals("Date")) {
                                            return h.getValue();
                                        }
                                    }
                                    return "Failed";
                                case 404:
                                    return "Failed";
                                default:
                                    return "Failed";
                            }
                        }
                    });
                    if (!result.equals("Failed")) {
                        config.setLastBootTime(false, result);
                    }
                } catch (ClientProtocolException e) {
                    Util.dLog(TAG, e.getMessage());
                } catch (IOException e) {
                    Util.dLog(TAG, e.getMessage());
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections whether the request succeeds or fails.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
