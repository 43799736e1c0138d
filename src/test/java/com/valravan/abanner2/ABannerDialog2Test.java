/*
 * Runs ABanner against the back-end server's banner list and follows the dialog through its
 * images, which show up as requests under /img/. Banners are registered with a number, a big
 * image, a small image and three targets. A date stored under chkedday_ plus the banner number
 * marks that banner hidden for today. The first test's second pass relies on the date stored in
 * its first pass.
 */
package com.valravan.abanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.fenbetra.mbzj.Waits;
import com.loopj.android.image.SmartImageView;
import com.valravan.Backend;
import com.valravan.util.ABanner;
import com.valravan.util.AValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** JPG banners shown in turn, hidden-today ones skipped, "hide today" kept per UNIQUE_NO. */
@RunWith(RobolectricTestRunner.class)
public class ABannerDialog2Test {
    private Activity activity;

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * An image counts as loaded once its path reaches the server, which shows which banners the
     * dialog moved through.
     */
    private static boolean loaded(String image) {
        return !BackendServer.received("/img/" + image).isEmpty();
    }

    @Test
    public void showsJpgBannersInTurnAndKeepsHideToday() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AValue.setUniqueUserID("u5");
        // Dates are kept as yyyyMMdd, so the value written here matches what the dialog writes.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        SharedPreferences prefs = activity.getSharedPreferences("today_1437702017", Context.MODE_PRIVATE);
        // Banner 3 is hidden for today before the dialog opens.
        prefs.edit().putString("chkedday_3", today).commit();
        String img = "http://api.example/img/";
        BackendServer.addBanner("1", img + "1.png", "", "http://api.example/t1?a=1", "", "");
        BackendServer.addBanner("2", img + "2.jpg", "", "", "http://api.example/t2?a=1", "");
        BackendServer.addBanner("3", img + "3.jpg", "", "", "", "");
        BackendServer.addBanner("4", img + "4.jpg", "", "", "", "http://api.example/t4?a=1");

        ABanner.showABanner(activity);
        ABannerDialog2 dialog = Backend.await(ABannerDialog2.class);
        // Banner 1 is a PNG and is passed over, so the first image fetched is 2.jpg.
        Waits.until(() -> loaded("2.jpg"));
        Waits.until(() -> ((SmartImageView) dialog.findViewById(id("ivABanner"))).getDrawable() != null);
        dialog.findViewById(id("ibtnTarget")).performClick();
        dialog.findViewById(id("ibtnTarget2")).performClick();
        assertEquals("http://api.example/t2?a=1&kakao_id=u5", shadowOf(activity).getNextStartedActivity().getDataString());
        // Banner 2 has no first target, so that click started nothing. Only the second target's
        // activity was queued, with kakao_id appended.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((CheckBox) dialog.findViewById(id("chkToday"))).setChecked(true);
        dialog.findViewById(id("btnCloseABanner")).performClick();
        // Closing with the box checked stores today's date under banner 2's number.
        assertEquals(today, prefs.getString("chkedday_2", ""));
        Waits.until(() -> loaded("4.jpg"));
        // Closing moved on to 4.jpg and skipped hidden banner 3; neither skipped image was ever
        // fetched.
        assertFalse(loaded("1.png") || loaded("3.jpg"));
        dialog.findViewById(id("ibtnTarget3")).performClick();
        assertEquals("http://api.example/t4?a=1&kakao_id=u5", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(id("btnCloseABanner")).performClick();
        assertFalse(dialog.isShowing());
        // Closing the last banner dismisses the dialog, and no date is written for banner 4.
        assertEquals("", prefs.getString("chkedday_4", ""));

        BackendServer.reset();
        BackendServer.addBanner("2", img + "2.jpg", "", "", "", "");
        BackendServer.addBanner("4", img + "4.jpg", "", "", "", "");
        ABanner.showABanner(activity);
        // In this pass banner 2 is hidden for today, so only 4.jpg is loaded.
        Waits.until(() -> loaded("4.jpg"));
        assertFalse(loaded("2.jpg"));
    }

    @Test
    public void listArrivingAfterTheActivityFinishedShowsNothing() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackendServer.addBanner("1", "http://api.example/img/1.jpg", "", "", "", "");
        ABanner.showABanner(activity);
        activity.finish();
        Waits.until(() -> !BackendServer.received("/mobile/api/get_images_banner.php").isEmpty());
        // Waits for the list request, then lets its answer arrive, before checking that the
        // finished activity got no dialog.
        Backend.settle();
        assertEquals(List.of(), Backend.showing(ABannerDialog2.class));
    }
}
