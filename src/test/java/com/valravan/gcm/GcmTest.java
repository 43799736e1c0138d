/*
 * Checks the app's push path under Robolectric: receive() fires a GCM RECEIVE broadcast and idles
 * the main looper so the receiver runs and starts GcmIntentService. It then checks that start,
 * runs the service's onHandleIntent on the test thread and returns the notification posted under
 * id 1. startServer runs once before all tests, and the last test waits for a stored registration
 * id.
 */
package com.valravan.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fenbetra.mbzj.Waits;
import com.valravan.mbzj.R;
import com.valravan.util.AValue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLConnection;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        // As on Android, URLConnection.getContent() gives the stream for images (the JDK's
        // desktop module would hand back an ImageProducer).
        URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new java.net.ContentHandler() {
            @Override
            public Object getContent(URLConnection c) throws java.io.IOException {
                return c.getInputStream();
            }
        } : null);
    }

    /** Delivers a GCM broadcast as Android does and runs the service it started; the posted notification. */
    private Notification receive(String type, String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // With no type the extra is absent, which GoogleCloudMessaging.getMessageType reads as an
        // ordinary "gcm" message.
        if (type != null) intent.putExtra("message_type", type);
        // Extras come as key, value pairs: ("title", "t", "message", "m") puts two extras.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Starting a service only records the intent here, so the service is built and its
        // onHandleIntent called directly; the notification exists when this returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Null when nothing was posted under id 1, which the error-type checks below rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void messageBecomesNotificationWithViewAndPicture() {
        Notification n = receive(null, "title", "<b>Event</b> today", "message", "Get <font color='red'>10</font> gems",
                "img_url", "http://www.crossshock.com/Icon/gcm.png");
        // Markup in the extras is dropped: "<b>Event</b> today" ends as "Event today".
        assertEquals("Event today", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Get 10 gems", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.push, n.contentView.getLayoutId());
        assertTrue(n.extras.getParcelable(Notification.EXTRA_PICTURE) instanceof Bitmap);
    }

    @Test
    public void noPictureWhenImageFailsAndNothingForErrors() {
        Notification n = receive(null, "title", "t", "message", "m", "img_url", "http://localhost:9/none.png");
        assertEquals("m", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertNull(receive("send_error", "error", "SERVICE_NOT_AVAILABLE"));
        assertNull(receive("deleted_messages", "total_deleted", "3"));
    }

    @Test
    public void initGcmStoresRegistrationId() {
        GcmManager.initGCM(app);
        Waits.until(() -> !AValue.getGcmRegID().isEmpty());
    }
}
