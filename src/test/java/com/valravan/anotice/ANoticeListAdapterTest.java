/*
 * Loads six notice rows from the back-end server and clicks each row's banner image in turn,
 * checking what its TARGET does. A webview target opens a WebView dialog, and a browser target
 * opens the second field with kakao_id appended. A URL target with a big image opens
 * ABannerDialog2, an empty target does nothing, and a crossshock target fetches the game list.
 */
package com.valravan.anotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenbetra.mbzj.Waits;
import com.valravan.Backend;
import com.valravan.abanner2.ABannerDialog2;
import com.valravan.util.AValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** A notice row's click acts on its TARGET. */
@RunWith(RobolectricTestRunner.class)
public class ANoticeListAdapterTest {
    private Activity activity;
    private ListView list;

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Builds a fresh row view with no view to reuse and clicks its image. It returns the data of
     * the activity that click started, or null when none started.
     */
    private String click(int row) {
        list.getAdapter().getView(row, null, list).findViewById(id("ivAnoticeBanner")).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @Test
    public void rowClickActsOnTarget() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AValue.setUniqueUserID("u9");
        String img = "http://api.example/img/";
        BackendServer.addBanner("1", img + "b1.jpg", img + "s1.png", "webview", "http://api.example/page", "");
        BackendServer.addBanner("2", "", img + "s2.png", "browser", "http://api.example/go", "");
        BackendServer.addBanner("3", "", img + "s3.png", "browser", "http://api.example/go?a=1", "");
        BackendServer.addBanner("4", img + "b4.jpg", img + "s4.png", "http://api.example/t?x=1", "", "");
        BackendServer.addBanner("5", "", img + "s5.png", "", "", "");
        BackendServer.addBanner("6", "", img + "s6.png", "crossshock", "", "");
        ANoticeManager.showANotice(activity);
        // Row positions 0 to 5 follow the banners in the order they were added.
        list = Backend.await(ANoticeDialog.class).findViewById(id("aNoticelistView"));

        assertNull(click(0));
        Dialog web = ShadowDialog.getLatestDialog();
        // The WebView loads the row's second field, not its big image.
        assertEquals("http://api.example/page", shadowOf((WebView) web.findViewById(id("AWebview"))).getLastLoadedUrl());
        web.findViewById(id("btnCloseAWebview")).performClick();
        assertFalse(web.isShowing());

        assertEquals("http://api.example/go?k=1&kakao_id=u9", click(1));
        // When a query is already present, only "&kakao_id=u9" is added.
        assertEquals("http://api.example/go?a=1&kakao_id=u9", click(2));

        assertNull(click(3));
        ABannerDialog2 banner = Backend.await(ABannerDialog2.class);
        Waits.until(() -> !BackendServer.received("/img/b4.jpg").isEmpty());
        banner.findViewById(id("ibtnTarget")).performClick();
        // The banner dialog uses the row's own TARGET as its first target.
        assertEquals("http://api.example/t?x=1&kakao_id=u9", shadowOf(activity).getNextStartedActivity().getDataString());

        assertNull(click(4));
        // An empty TARGET opens no new dialog, so the banner dialog is still the latest one.
        assertEquals(banner, ShadowDialog.getLatestDialog());

        assertNull(click(5));
        // The crossshock target requests the game list exactly once.
        Waits.until(() -> BackendServer.received("/Client/GetList.aspx").size() == 1);
    }
}
