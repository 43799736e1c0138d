/*
 * Checks the back-end traffic that the native game triggers through submitDataFromCpp. This covers
 * the log each game event posts, the game-start log at login followed by a banner and a toast
 * image, and the notice list. Backend.start brings up the server that records requests before the
 * activity is built. Posts run on other threads, so each test waits on what the server has
 * received and then compares Backend.logs entries with pipe-joined strings.
 */
package com.fenbetra.mbzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import com.loopj.android.image.SmartImageView;
import com.valravan.Backend;
import com.valravan.abanner2.ABannerDialog2;
import com.valravan.anotice.ANoticeDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.BackendServer;

/** Game event logs, the notice list and the banners after login, as the native game starts them through SDKManager.submitDataFromCpp. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerBackendTest {
    /**
     * role_data for game events, holding the item, mail, pass and friend fields that the log
     * values draw from.
     */
    private static final String DATA = "{\"item_id\":\"1001\",\"item_sub_id\":\"2\",\"item_ui_name\":\"Gem\",\"item_desc\":\"d\","
            + "\"item_flag\":\"F\",\"item_amount\":5,\"item_cost\":30,\"mail_title\":\"T\",\"mail_content\":\"C\","
            + "\"pass_id\":3,\"pass_star\":2,\"friend_id\":\"f9\"}";
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        ShadowNativeConnector.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Submits as the native game does, without the field drop when one is named. */
    private static void submit(int type, String roleData, String drop) {
        String json = NativeCalls.json(type, roleData);
        SDKManager.getInstance().submitDataFromCpp(drop == null ? json : json.replaceFirst("\"" + drop + "\":[^,}]*,?", ""));
    }

    @Test
    public void gameEventsPostTheirColValues() {
        // Eight event types, one log each. The wait counts logs because the posts finish on other
        // threads.
        for (int type : new int[]{4, 7, 8, 9, 14, 15, 16, 21}) submit(type, DATA, null);
        Waits.until(() -> Backend.logs().size() == 8);
        // Sorting makes the comparison independent of which post finishes first.
        assertEquals(List.of("10|f9|-/5|12", "3|F|Gem|1001_2/5/-|80/-30/50", "4|12|80/20/100", "5|3/2|80/20/100",
                "6|a1|12|80/20/100", "7|T|C|1001_2/5/-|80/20/100", "9|F|1001_2/5/-|80/20/100", "9|F|1001_2/5/500|80/20/100"),
                Backend.logs().stream().sorted().toList());
        Map<String, String> p = BackendServer.received(Backend.LOG).get(0);
        // Every log request also carries fixed identity fields; the first one received is checked
        // for them.
        assertEquals(List.of("r1", "1437702017", "CP_KEY_PLACEHOLDER", "1"),
                List.of(p.get("kakao_id"), p.get("cp_id"), p.get("cp_key"), p.get("cp_os")));
    }

    @Test
    public void jsonMissingAFieldPostsNothing() {
        submit(4, null, "role_coin");
        submit(7, DATA, "pass_star");
        submit(9, DATA, "item_cost");
        submit(8, null, null);
        submit(14, null, null);
        // Of the five submissions only one posts. Settling after the first log gives any other
        // post time to arrive before the list is checked.
        Waits.until(() -> !Backend.logs().isEmpty());
        Backend.settle();
        assertEquals(List.of("6|a1|12|80/20/100"), Backend.logs());
    }

    @Test
    public void userInfoReplyLogsGameStartThenBannerAndToastImage() {
        BackendServer.addBanner("7", "http://api.example/img/b7.jpg", "http://api.example/img/s7.png", "", "", "");
        submit(13, null, null);
        Waits.until(() -> Backend.logs().size() == 1);
        // Type 13 posts the game-start log, built from the role's level, experience, vip, coin and
        // ingot fields.
        assertEquals("1|a1|1.0|12/777/3|500/0/500|80/20/100", Backend.logs().get(0));
        assertTrue(BackendServer.received(Backend.LOG).get(0).containsKey("android_id"));
        Backend.await(ABannerDialog2.class);
        Waits.until(() -> !BackendServer.received("/Client/GameStart.aspx").isEmpty());
        assertTrue(ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeTOASTIMG).isEmpty());
        // The toast image is not sent until the main looper's clock moves on four seconds.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Waits.until(() -> !ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeTOASTIMG).isEmpty());
    }

    @Test
    public void eventShowsNoticeListWithSmallImages() {
        String img = "http://api.example/img/";
        BackendServer.addBanner("1", img + "b1.jpg", img + "s1.png", "webview", "http://api.example/p", "");
        BackendServer.addBanner("2", img + "b2.jpg", "", "browser", "http://api.example/p", "");
        BackendServer.addBanner("3", img + "b3.jpg", img + "s3.png", "crossshock", "", "");
        // Three banners are offered; the list built for event 101 holds two of them.
        submit(101, null, null);
        ANoticeDialog dialog = Backend.await(ANoticeDialog.class);
        ListView list = dialog.findViewById(activity.getResources().getIdentifier("aNoticelistView", "id", activity.getPackageName()));
        assertEquals(2, list.getAdapter().getCount());
        // Building the row at index 1 starts its small image download, and the server then records
        // a request for s3.png.
        SmartImageView image = list.getAdapter().getView(1, null, list).findViewById(
                activity.getResources().getIdentifier("ivAnoticeBanner", "id", activity.getPackageName()));
        Waits.until(() -> image.getDrawable() != null);
        assertFalse(BackendServer.received("/img/s3.png").isEmpty());
    }
}
