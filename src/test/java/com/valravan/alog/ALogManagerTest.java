/*
 * Each test sends a type "4" log for a new user and checks what the back-end server's answer
 * opens. A blocked user gets a block dialog plus a notice popup, and a plain answer opens nothing.
 * A server version code higher than the installed one opens an update dialog, and a missing
 * network opens a block dialog straight away. The before step restarts the server clean and
 * creates the activity.
 */
package com.valravan.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.fenbetra.mbzj.Waits;
import com.valravan.Backend;
import com.valravan.ablock.ABlockDialog;
import com.valravan.util.AValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** What the server's answer to a log opens (block, notice, update) and the network check. */
@RunWith(RobolectricTestRunner.class)
public class ALogManagerTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void blockedUserGetsBlockDialogAndNoticePopup() {
        BackendServer.block("u1");
        BackendServer.setNotice("notice 1");
        // A single answer carries both the block and the notice, so both the block dialog and the
        // popup appear.
        ALogManager.sendALog(activity, "u1", "4", "12", "80/20/100");
        ABlockDialog block = Backend.await(ABlockDialog.class);
        // With no cp_id in the manifest, the address falls back to google.
        assertEquals("google.cs@support.example", ((TextView) block.findViewById(id("tv_cs_address"))).getText().toString());
        assertTrue(AValue.getBlock());
        Waits.until(() -> !Backend.showing(AlertDialog.class).isEmpty());
        assertEquals("notice 1", shadowOf(Backend.showing(AlertDialog.class).get(0)).getMessage().toString());
    }

    @Test
    public void plainAnswerClearsBlockFlagAndOpensNothing() {
        AValue.setBlock(true);
        BackendServer.setVersionCode(1); // the installed version
        ALogManager.sendALog(activity, "u2", "4", "12", "80/20/100");
        // The plain answer clears the block flag that was set above.
        Waits.until(() -> !AValue.getBlock());
        // Settling lets any late answer arrive, so the checks below also cover a dialog that could
        // open later.
        Backend.settle();
        // Exactly one version-code request is made for the log.
        assertTrue(BackendServer.received("/mobile/api/get_versioncode.php").size() == 1);
        assertTrue(Backend.showing(Dialog.class).isEmpty());
    }

    @Test
    public void higherVersionCodeOpensUpdateDialogToTheStore() {
        BackendServer.setVersionCode(2);
        ALogManager.sendALog(activity, "u3", "4", "12", "80/20/100");
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(id("btnAUpdate")).performClick();
        // The update button opens the store page for the app's package.
        assertEquals("market://details?id=com.valravan.mbzj", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());
        // The update dialog stays open after the click and cannot be cancelled.
        assertFalse(shadowOf(update).isCancelable());
    }

    @Test
    public void noNetworkOpensBlockDialog() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ALogManager.sendALog(activity, "u4", "4", "12", "80/20/100");
        // No waiting is needed, because the block dialog is already showing when sendALog returns.
        assertEquals(1, Backend.showing(ABlockDialog.class).size());
    }
}
