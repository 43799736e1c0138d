/*
 * Tests cross-promotion against the back-end server. At game start, a reward held for this device
 * is checked, sent to the user as crystals and then cleared. The game list shows one row per game,
 * and its install button reports a click and opens the store. An empty list shows a popup instead
 * of the list dialog.
 */
package com.valravan.crossshock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetra.mbzj.Waits;
import com.loopj.android.image.SmartImageView;
import com.valravan.Backend;
import com.valravan.util.AValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Game start -> reward check -> crystal gift -> reward clear; the game list and its install click. */
@RunWith(RobolectricTestRunner.class)
public class CrossShockManagerTest {
    private Activity activity;
    /**
     * Read back after Backend.start, so reward records are keyed by the same ANDROID_ID the code
     * sends.
     */
    private String device;

    @Before
    public void start() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void gameStartTurnsRewardIntoCrystalsAndClearsIt() {
        AValue.setUniqueUserID("u7");
        // A reward of 100 for this device, with an empty first key.
        BackendServer.addReward("", device, 100);
        CrossShockManager.gameStartCrossShock(activity);
        // Two checks are expected: the first reads the reward and the second clears it.
        Waits.until(() -> BackendServer.received("/Client/RewardCheck.aspx").size() == 2);
        List<Map<String, String>> checks = BackendServer.received("/Client/RewardCheck.aspx");
        // RewardClear is "0" on the check and "1" on the clear.
        assertEquals(List.of("0", "1"), List.of(checks.get(0).get("RewardClear"), checks.get(1).get("RewardClear")));
        // The clear request sends only these three fields.
        assertEquals(Set.of("AppKey", "UserKey", "RewardClear"), checks.get(1).keySet());
        Map<String, String> gift = BackendServer.received("/mobile/api/fm_event_gift_crystal.php").get(0);
        // The reward of 100 is sent as crystal "5", and the user's total becomes 5.
        assertEquals("5", gift.get("crystal"));
        // The gift request carries none of the reward-check fields.
        assertFalse(gift.containsKey("AppKey") || gift.containsKey("RewardClear"));
        assertEquals(5, BackendServer.crystals("u7"));
        // After the clear, the device's reward is 0.
        assertEquals(0, BackendServer.reward("", device));
    }

    @Test
    public void listShowsGamesAndInstallOpensTheStore() {
        // The row's title, info text, icon and store link below all come from these fields.
        BackendServer.addGame("GX", "Game X", "gx.png", "Play X", "http://store.example/gx", 100);
        CrossShockManager.showCrossShock(activity);
        CrossShockDialog dialog = Backend.await(CrossShockDialog.class);
        ListView list = dialog.findViewById(id("crossshocklistView"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Game X", ((TextView) row.findViewById(id("tvCrossShockGameTitle"))).getText().toString());
        assertEquals("Play X", ((TextView) row.findViewById(id("tvCrossShockGameInfo"))).getText().toString());
        // The icon loads asynchronously from the server's /Icon/ path.
        Waits.until(() -> ((SmartImageView) row.findViewById(id("ivCrossShockGameIcon"))).getDrawable() != null);
        assertFalse(BackendServer.received("/Icon/gx.png").isEmpty());
        row.findViewById(id("btnCrossShockInstall")).performClick();
        Waits.until(() -> BackendServer.received("/Client/Click.aspx").size() == 1);
        // The click is reported with the game's key as DestAppKey.
        assertEquals("GX", BackendServer.received("/Client/Click.aspx").get(0).get("DestAppKey"));
        // The store activity may start after the click returns, so the test waits for it before
        // reading it.
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://store.example/gx", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyListShowsPopupInstead() {
        CrossShockManager.showCrossShock(activity);
        Waits.until(() -> !Backend.showing(AlertDialog.class).isEmpty());
        // An empty list shows a popup and no game-list dialog, although the list was still
        // requested.
        assertTrue(Backend.showing(CrossShockDialog.class).isEmpty());
        assertFalse(BackendServer.received("/Client/GetList.aspx").isEmpty());
    }
}
