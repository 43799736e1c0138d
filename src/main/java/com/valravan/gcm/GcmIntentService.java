/*
 * Handles GCM intents from a wakeful broadcast receiver on the IntentService worker thread.
 * onHandleIntent reads the message type. Send errors and deletions are only traced. A regular
 * message has its title, message and optional img_url extras turned into a posted notification.
 * getBitmapFromUrl downloads the optional picture first. sendNotification then builds a custom
 * RemoteViews layout with plain-text fallbacks, and adds a big-picture style when the image
 * loaded. The wake lock is released after handling, whether or not the type matched.
 */
package com.valravan.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.valravan.util.ATrace;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The name passed to super names the worker thread, and intents are handled one at a time on it,
 * so a slow image download delays the next message.
 */
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any message types not handled here are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                ATrace.trace("Send error : " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                ATrace.trace("Deleteed error : " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                ATrace.trace("Success : " + extras.toString());
                // Post notification of received message.
                Object imgUrl = extras.get("img_url");
                // The image is fetched synchronously before the notification is built. A missing
                // img_url becomes null, getBitmapFromUrl returns a null bitmap for it, and the
                // notification then gets no big picture.
                sendNotification(extras.get("title").toString(), extras.get("message").toString(), getBitmapFromUrl(imgUrl != null ? imgUrl.toString() : null), intent);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String _htmlTitle, String _htmlMsg, Bitmap _gcm_image, Intent _intent) {
        // Icons are looked up by resource name at runtime, so drawables named gcm_icon and
        // gcm_noti_icon must exist in this package. gcm_icon serves both as the large icon and as
        // the image inside the custom layout.
        int icon = getResources().getIdentifier("gcm_icon", "drawable", this.getPackageName());
        int smallIcon = getResources().getIdentifier("gcm_noti_icon", "drawable", this.getPackageName());

        // Non-greedy tag stripping for the plain-text fields, so "<b>Sale</b> today" becomes "Sale
        // today". The raw HTML is kept for the custom layout, which renders it through
        // Html.fromHtml.
        String textTitle = _htmlTitle.replaceAll("\\<.*?>","");
        String textMsg = _htmlMsg.replaceAll("\\<.*?>","");

        NotificationManager openManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PackageManager pm = getApplicationContext().getPackageManager();
        // Tapping the notification only opens the app's launcher activity, and none of the message
        // extras are passed along.
        Intent openIntent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, 0);

        Bitmap largeIcon =  BitmapFactory.decodeResource(getApplicationContext().getResources(), icon);

        // The layout named push must hold views with ids push_basebackground, push_background,
        // push_title, push_message and push_icon, all resolved by name below.
        RemoteViews root_view = new RemoteViews(getPackageName(), getApplicationContext().getResources().getIdentifier("push", "layout", getApplicationContext().getPackageName()));
        // On API 19 and below the layout is painted black with white text, and on later versions
        // white with black text.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_basebackground", "id", this.getPackageName()), "setBackgroundColor", Color.BLACK);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_background", "id", this.getPackageName()), "setBackgroundColor", Color.BLACK);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_title", "id", this.getPackageName()), "setTextColor", Color.WHITE);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_message", "id", this.getPackageName()), "setTextColor", Color.WHITE);
        } else {
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_basebackground", "id", this.getPackageName()), "setBackgroundColor", Color.WHITE);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_background", "id", this.getPackageName()), "setBackgroundColor", Color.WHITE);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_title", "id", this.getPackageName()), "setTextColor", Color.BLACK);
            root_view.setInt(getApplicationContext().getResources().getIdentifier("push_message", "id", this.getPackageName()), "setTextColor", Color.BLACK);
        }
        root_view.setImageViewResource(getApplicationContext().getResources().getIdentifier("push_icon", "id", this.getPackageName()), icon);
        root_view.setTextViewText(getApplicationContext().getResources().getIdentifier("push_title", "id", this.getPackageName()), Html.fromHtml(_htmlTitle));
        root_view.setTextViewText(getApplicationContext().getResources().getIdentifier("push_message", "id", this.getPackageName()), Html.fromHtml(_htmlMsg));

        // setContent swaps the standard collapsed view for root_view, while the title and text
        // still feed the ticker and other standard fields. Auto-cancel removes the notification
        // once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setTicker(textTitle)
                .setContentTitle(textTitle)
                .setContentText(textMsg)
                .setContent(root_view)
                .setAutoCancel(true);
        // Only a successfully decoded image adds the expanded big-picture view, which uses the
        // stripped title and message as its heading and summary.
        if(_gcm_image != null) {
            NotificationCompat.BigPictureStyle styleBP = new NotificationCompat.BigPictureStyle();
            styleBP.setBigContentTitle(textTitle);
            styleBP.setSummaryText(textMsg);
            styleBP.bigPicture(_gcm_image);
            builder.setStyle(styleBP);
        }
        builder.setContentIntent(contentIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        // With the fixed id 1, each new message replaces the previous notification instead of
        // stacking beside it.
        openManager.notify(1, builder.build());

        ATrace.trace("builder ok");
    }
    /**
     * Returns null for a null or empty URL and for any exception during connect, read or decode,
     * so the caller needs only a null check.
     */
    private Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        if(url == null || url.isEmpty()) {
            return bitmap;
        }
        try {
            URL mUrl = new URL(url);
            URLConnection conn = mUrl.openConnection();
            // The timeouts bound the blocking download to 5 seconds to connect and 10 seconds per
            // read. Past either limit, the exception path returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);

            // Try-with-resources closes the stream even if decoding throws. decodeStream itself
            // yields null for data it cannot decode.
            try (InputStream in = (InputStream)conn.getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
