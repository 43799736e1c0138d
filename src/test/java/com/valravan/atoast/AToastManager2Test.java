/*
 * Before each test, a game-start log names u7 as the user and the promotion is run; native call
 * 102 then opens the promotion page. Completed missions are posted to toast.php. The answer comes
 * back asynchronously, so tests wait for its ATrace log line. An install reward shows its popup at
 * once, while a click reward waits until the promotion closes.
 */
package com.valravan.atoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeCalls;
import com.fenbetra.mbzj.Waits;
import com.toast.android.analytics.GameAnalytics;
import com.toast.android.analytics.GameAnalytics.Promotion;
import com.valravan.Backend;
import com.valravan.alog.ALogManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.BackendServer;

/** The promotion page, its missions posted to toast.php, and the reward popups. */
@RunWith(RobolectricTestRunner.class)
public class AToastManager2Test {
    @Before
    public void start() throws Exception {
        Backend.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ALogManager.sendALog(activity, "u7", "1", "a1", "1.0", "12/777/3", "500/0/500", "80/20/100");
        Promotion.run(true);
    }

    private static List<String> popups() {
        return Backend.showing(AlertDialog.class).stream().map(d -> String.valueOf(shadowOf(d).getMessage())).toList();
    }

    private static long answers() {
        // Counts the answers already logged, so a caller can wait for one more.
        return ShadowLog.getLogsForTag("ATrace").stream().filter(l -> l.msg.startsWith("onMissionComplete response:")).count();
    }

    private static void missionAnswered(String... missions) {
        long before = answers();
        Promotion.completeMissions(missions);
        Waits.until(() -> answers() > before);
    }

    @Test
    public void promotionOpensAndInstallMissionIsRewardedAtOnce() {
        NativeCalls.submit(102, null);
        assertTrue(GameAnalytics.isPromotionPageVisible());
        BackendServer.setMission("install", "100", "");
        // The mission message is empty, so the popup below shows the default reward text.
        missionAnswered("install");
        Map<String, String> sent = BackendServer.received("/mobile/api/toast.php").get(0);
        // The user ID comes from the game-start log, and the missions are sent as a bracketed
        // list.
        assertEquals(List.of("u7", "[install]"), List.of(sent.get("kakao_id"), sent.get("mission")));
        assertEquals(List.of("제휴 프로모션 보상으로 선물을 드립니다!"), popups());
    }

    @Test
    public void clickRewardShowsOnlyWhenThePromotionCloses() {
        NativeCalls.submit(102, null);
        // No share mission is set on the server, so closing the page shows nothing.
        missionAnswered("share");
        Promotion.close();
        assertEquals(List.of(), popups());

        BackendServer.setMission("click", "50", "click reward");
        NativeCalls.submit(102, null);
        missionAnswered("click");
        // The click reward has been answered but is held while the page is open.
        assertEquals(List.of(), popups());
        Promotion.close();
        assertEquals(List.of("click reward"), popups());

        Backend.showing(AlertDialog.class).get(0).dismiss();
        NativeCalls.submit(102, null);
        Promotion.close();
        // Once the popup is dismissed, opening and closing the page again does not show the reward
        // a second time.
        assertEquals(List.of(), popups());
    }
}
