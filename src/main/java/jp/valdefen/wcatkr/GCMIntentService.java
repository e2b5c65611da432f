/*
 * Receives push messages from the push service, passes the registration ID to the Unity side
 * through UnitySendMessage, and shows each message as a system notification. onMessage URL-decodes
 * the "message" extra as JSON, broadcasts it unchanged, and then passes the text fields and the
 * decoded "option" JSON to sendNotificationV2 on API 16 and later, or to sendNotification below
 * that. Both paths read layout, tag and icon from the options, may fetch images over HTTP, and
 * build a PendingIntent that opens the message URL. Every notification uses R.string.app_name as
 * its ID, so one tag holds one notification at a time. On API 26 and later each posted
 * notification also moves the service to the foreground.
 */
package jp.valdefen.wcatkr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.valdefen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    public static final String NATIVE_RECEIVER = "NativeReceiver";
    public static final int NOTIFICATION_REQUEST_CODE = 100;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Forwards the new registration ID to the Unity object named NATIVE_RECEIVER. An
     * UnsatisfiedLinkError, raised when the Unity native library is not loaded, is only printed,
     * and the rest of the method still runs.
     */
    public void onRegistered(Context context, String registrationId) {
        try {
            UnityPlayer.UnitySendMessage(NATIVE_RECEIVER, "setGCMRegistrationId", registrationId);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Short-lived notification so the service can be moved to the foreground
            NotificationCompat.Builder dummy_builder = new NotificationCompat.Builder(this).setTicker("").setContentTitle(getString(R.string.notification_title)).setContentText("").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon).setTimeoutAfter(1);
            dummy_builder.setChannelId(getString(R.string.notification_channel_id));
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel("", R.string.app_name);
            Notification dummy_notification = dummy_builder.build();
            nm.notify("", R.string.app_name, dummy_notification);
            // The same notification is passed to startForeground, which puts the service in the
            // foreground on API 26 and later.
            startForeground(R.integer.notification_service_id, dummy_notification);
        }
    }

    protected void onUnregistered(Context context, String registrationId) {
        try {
            // An empty string is sent because the Unity side only needs to know that the ID was
            // removed.
            UnityPlayer.UnitySendMessage(NATIVE_RECEIVER, "deleteGCMRegistrationId", "");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public void onError(Context context, String msg) {
    }

    protected void onMessage(Context context, Intent intent) {
        String message = null;
        try {
            // A missing "message" extra makes decode throw. The broad catch then leaves message
            // null, and nothing is shown or broadcast.
            message = URLDecoder.decode(intent.getStringExtra("message"), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.dLog("GCMBaseIntentService", "onMessage: message = " + message);
        if (message != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String subject = "";
                if (jsonObject.has("subject")) {
                    subject = jsonObject.optString("subject");
                }
                String body = "";
                if (jsonObject.has("message")) {
                    body = jsonObject.optString("message");
                }
                String url = jsonObject.optString("url");
                // The raw decoded JSON is broadcast before any notification is built, so receivers
                // get it even if building the notification fails later.
                Intent intentRecv = new Intent("jp.valdefen.dino.RECEIVED_NOTIFICATION");
                intentRecv.putExtra("extra_jsonstr", message);
                sendBroadcast(intentRecv);
                Util.dLog("GCMBaseIntentService", "onMessage: sendBroadcat done.");
                // "option" is URL-decoded separately. A bad encoding turns it into null, so it is
                // treated as if no options were sent.
                String option = intent.getStringExtra("option");
                if (option != null) {
                    try {
                        option = URLDecoder.decode(option, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        option = null;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sendNotificationV2(context, subject, body, url, option);
                } else {
                    sendNotification(context, subject, body, url, option);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Notification path for API levels below 16. A custom RemoteViews layout from getContentView
     * replaces the standard content when the options supply one.
     */
    private void sendNotification(Context context, String subject, String message, String url, String option) {
        Util.dLog("GCMBaseIntentService", "sendNotification: subject = " + subject + ", message = " + message + ", url = " + url + ", option = " + option);
        int id = R.drawable.push_icon;
        String notifyTag = "";
        RemoteViews rv = null;
        if (option != null) {
            JSONObject options = null;
            try {
                options = new JSONObject(option);
            } catch (JSONException e) {
            }
            if (options != null) {
                rv = getContentView(context, options);
                notifyTag = options.optString("tag", "");
                // The icon number picks a drawable by name. For example, "icon": 3 looks up
                // "ic_notification3", and a missing key looks up "ic_notification-1".
                // getIdentifier returns 0 when no drawable has that name, and the default
                // push_icon is used.
                id = getIdentifier(context, "ic_notification" + options.optInt("icon", -1), "drawable");
                if (id == 0) {
                    id = R.drawable.push_icon;
                }
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(id).setTicker(subject).setWhen(System.currentTimeMillis()).setContentTitle(getString(R.string.notification_title)).setContentText(message).setContentIntent(createPendingIntent(url, notifyTag));
        if (rv != null) {
            builder.setContent(rv);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getString(R.string.notification_channel_id));
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first and then notifying with the same tag and ID replaces any earlier
        // notification that has this tag.
        nm.cancel(notifyTag, R.string.app_name);
        Notification notif = builder.build();
        nm.notify(notifyTag, R.string.app_name, notif);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.integer.notification_service_id, notif);
        }
    }

    /**
     * Notification path for API 16 and later. The "layout" option chooses where the text and
     * images come from: 1 and 2 use option text with a downloaded large icon, 3 uses option text
     * with a big picture, 4 and 5 keep the push subject and message with a big picture, and any
     * other value uses only the app icon.
     */
    private void sendNotificationV2(Context context, String subject, String message, String url, String option) {
        Util.dLog("GCMBaseIntentService", "sendNotificationV2: subject = " + subject + ", message = " + message + ", url = " + url + ", option = " + option);
        int layout = 0;
        int id = R.drawable.push_icon;
        String notifyTag = "";
        String title = getString(R.string.notification_title);
        String body = message;
        String tickerText = subject;
        Bitmap largeIcon = null;
        Bitmap bigPicture = null;
        JSONObject options = null;
        if (option != null) {
            try {
                options = new JSONObject(option);
            } catch (JSONException e) {
            }
        }
        if (options != null) {
            layout = options.optInt("layout", 0);
            notifyTag = options.optString("tag", "");
            id = getIdentifier(context, "ic_notification" + options.optInt("icon", -1), "drawable");
            if (id == 0) {
                // Unlike sendNotification, this path falls back to R.drawable.icon rather than
                // push_icon.
                id = R.drawable.icon;
            }
        }
        // layout is nonzero only when options was parsed, so options is never null inside these
        // branches.
        if (layout == 1 || layout == 2) {
            title = options.optString("title", "");
            body = options.optString("message", "");
            String img = options.optString("img", "");
            if (!img.equals("")) {
                largeIcon = getImage(img);
            }
            // If the download fails or "img" is empty, the app icon is used, so largeIcon is never
            // null when it reaches the size check.
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            }
        } else if (layout == 3) {
            title = options.optString("title", "");
            body = options.optString("message", "");
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            String bigPictureUrl = options.optString("img", "");
            if (!bigPictureUrl.equals("")) {
                bigPicture = convertBigPicture(getImage(bigPictureUrl));
            }
        } else if (layout == 4 || layout == 5) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            String bigPictureUrl = options.optString("img", "");
            if (!bigPictureUrl.equals("")) {
                bigPicture = convertBigPicture(getImage(bigPictureUrl));
            }
        } else {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        int large_icon_width = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int large_icon_height = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // An icon larger than the system's large-icon size in either dimension is scaled to
        // exactly that width and height, so its aspect ratio is not kept.
        if (largeIcon.getWidth() > large_icon_width || largeIcon.getHeight() > large_icon_height) {
            largeIcon = Bitmap.createScaledBitmap(largeIcon, large_icon_width, large_icon_height, true);
        }
        Notification notification = createNotification(title, body, tickerText, id, largeIcon, bigPicture, createPendingIntent(url, notifyTag));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyTag, R.string.app_name);
        nm.notify(notifyTag, R.string.app_name, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.integer.notification_service_id, notification);
        }
    }

    /**
     * Returns null whenever the custom layout cannot be filled, and the caller then falls back to
     * the standard content. The layout is inflated once only to test which child views exist,
     * because a RemoteViews cannot be searched.
     */
    private RemoteViews getContentView(Context context, JSONObject options) {
        // For example, "layout": 2 resolves "notification_type2". If that layout does not exist,
        // the ID is 0 and null is returned.
        int layoutId = getIdentifier(context, "notification_type" + options.optInt("layout", -1), "layout");
        if (layoutId == 0) {
            return null;
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), layoutId);
        View tmpView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        // A layout that has an image view needs a downloaded image. Without one, the whole custom
        // view is dropped.
        if (tmpView.findViewById(R.id.img) != null) {
            String imgUrl = options.optString("img", "");
            if (imgUrl.equals("")) {
                return null;
            }
            Bitmap img = getImage(imgUrl);
            if (img == null) {
                return null;
            }
            contentView.setImageViewBitmap(R.id.img, img);
        }
        if (tmpView.findViewById(R.id.title) != null) {
            contentView.setTextViewText(R.id.title, Html.fromHtml(options.optString("title", "")));
        }
        if (tmpView.findViewById(R.id.message) != null) {
            contentView.setTextViewText(R.id.message, Html.fromHtml(options.optString("message", "")));
        }
        if (tmpView.findViewById(R.id.time) != null) {
            if (options.optBoolean("time", true)) {
                // The pattern "kk" runs from 1 to 24, so a time just after midnight shows as
                // "24:05".
                contentView.setTextViewText(R.id.time, new SimpleDateFormat("kk':'mm").format(new Date()));
            } else {
                contentView.setViewVisibility(R.id.time, View.GONE);
            }
        }
        if (tmpView.findViewById(R.id.root) != null && options.has("bgcolor")) {
            // bgcolor is given without '#', e.g. "FF0000" becomes "#FF0000". Text that
            // Color.parseColor can't parse keeps the layout's own background.
            try {
                contentView.setInt(R.id.root, "setBackgroundColor", Color.parseColor("#" + options.optString("bgcolor")));
            } catch (IllegalArgumentException e) {
            }
        }
        return contentView;
    }

    private int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    private PendingIntent createPendingIntent(String url, String notifyTag) {
        String convertedUrl = url.replaceFirst("http://", "coloplwcatkr://");
        long retryTime = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(convertedUrl + (convertedUrl.contains("?") ? "&" : "?") + "rt=" + retryTime));
        // The activity receives the notification ID and tag so that it can cancel this
        // notification.
        intent.putExtra("notifyid", R.string.app_name);
        intent.putExtra("notifytag", notifyTag);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs a blocking HTTP download on the calling thread. It returns null on an IOException or
     * when the data cannot be decoded as an image.
     */
    private Bitmap getImage(String urlStr) {
        Bitmap bm = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            bm = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    // Pads the image to a 1.8:1 aspect ratio, keeping it centered
    private Bitmap convertBigPicture(Bitmap base) {
        if (base == null) {
            return null;
        }
        int orgHeight = base.getHeight();
        int orgWidth = base.getWidth();
        Bitmap.Config conf = base.getConfig();
        int[] pixels = new int[orgWidth * orgHeight];
        base.getPixels(pixels, 0, orgWidth, 0, 0, orgWidth, orgHeight);
        Bitmap newBig;
        // For example, a 900×300 image is wider than 540, so it gets a 900×500 canvas and is
        // placed at y=100. A 400×300 image gets a 540×300 canvas and is placed at x=70. Padding
        // pixels keep the new bitmap's initial contents.
        if (orgWidth > 1.8f * orgHeight) {
            newBig = Bitmap.createBitmap(orgWidth, (int) (orgWidth / 1.8f), conf);
            newBig.setPixels(pixels, 0, orgWidth, 0, (newBig.getHeight() - orgHeight) / 2, orgWidth, orgHeight);
        } else {
            newBig = Bitmap.createBitmap((int) (1.8f * orgHeight), orgHeight, conf);
            newBig.setPixels(pixels, 0, orgWidth, (newBig.getWidth() - orgWidth) / 2, 0, orgWidth, orgHeight);
        }
        return newBig;
    }

    private Notification createNotification(String title, String body, String tickerText, int smallIcon, Bitmap largeIcon, Bitmap bigPicture, PendingIntent pendingIntent) {
        // Title, body and ticker are parsed as HTML, so payload tags such as <b> are rendered.
        // setAutoCancel removes the notification when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(body)).setTicker(Html.fromHtml(tickerText)).setSmallIcon(smallIcon).setLargeIcon(largeIcon).setAutoCancel(true).setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getString(R.string.notification_channel_id));
        }
        Notification notification;
        if (bigPicture == null) {
            notification = builder.build();
        } else {
            // With a big picture, the body is repeated as the summary text shown under the
            // expanded image.
            notification = new NotificationCompat.BigPictureStyle(builder).bigPicture(bigPicture).setSummaryText(Html.fromHtml(body)).build();
        }
        return notification;
    }
}
