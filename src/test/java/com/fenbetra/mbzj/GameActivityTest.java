/*
 * Drives GameActivity under Robolectric through startup, lifecycle forwarding to SDKManager and
 * the two back-key confirmation paths. Setup waits for the SDK init event, so the engine thread
 * has finished starting, and then installs a SecurityManager. That manager turns System.exit into
 * a recorded status plus a SecurityException, and allowExit removes it after each test. The tests
 * assert on log tags, on the calls and flags in ShadowNativeConnector, and on the dialogs Backend
 * reports as showing.
 */
package com.fenbetra.mbzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.valravan.Backend;

import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// start... destroys the activity, and GooglePay.onDestroy closes the order database for the rest of the process:
// it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Alias of the static list of native calls that ShadowNativeConnector records.
     */
    private final List<String> calls = ShadowNativeConnector.calls;
    private ActivityController<GameActivity> controller;
    /**
     * Status passed to System.exit, written by the security manager; it stays null until an exit
     * is attempted.
     */
    private Integer exitStatus;

    @Before
    public void start() {
        ShadowNativeConnector.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        Waits.until(() -> !ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKInitSucc).isEmpty());
        // System.exit would end the test JVM: record the attempt instead.
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows every other permission, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing stops the JVM from exiting, and okExits expects this exception.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        // Without removing the manager, every later exit in the process would still be blocked.
        System.setSecurityManager(null);
    }

    @Test
    public void startShowsEngineViewInitsSdksAndForwardsLifecycle() {
        GameActivity activity = controller.get();
        assertTrue(GameActivity.instance == activity);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LuaGLSurfaceView);
        // The init event carries the platform string that native receives.
        assertEquals(List.of("{\"platForm\":\"ANDROID-KOREA\"}"),
                ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKInitSucc));
        assertEquals(PushService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(1, ShadowLog.getLogsForTag("====GoogleLoginSign").size()); // onStart
        assertEquals(1, ShadowLog.getLogsForTag("SDKManager").stream().filter(l -> l.msg.equals("onResume")).count());

        // One full pause, stop, restart and resume cycle, then a result and destroy. In the
        // expected SDKManager log, stop, restart and destroy add no entry under that tag.
        controller.pause().stop().restart().resume();
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        assertEquals(List.of("onResume", "onPause", "onResume", "onActivityResult", "onPause"),
                ShadowLog.getLogsForTag("SDKManager").stream().map(l -> l.msg).toList());
        assertEquals(2, ShadowLog.getLogsForTag("====GoogleLoginSign").size()); // restart starts again
        // onDestroy logs under its own tag, once.
        assertEquals(1, ShadowLog.getLogsForTag("====SDKManager").size()); // onDestroy
    }

    @Test
    public void backKeyAsksNativeThenOkTellsNativeFinishesAndExits() {
        back();
        // The prompt appears only after native answers on another thread. Settling before the
        // count lets a second dialog show too, if one were posted.
        Waits.until(() -> !Backend.showing(AlertDialog.class).isEmpty());
        Backend.settle();
        List<AlertDialog> shown = Backend.showing(AlertDialog.class);
        assertEquals(1, shown.size()); // LuaGLSurfaceView's prompt alone, without a title
        assertTrue(TextUtils.isEmpty(shadowOf(shown.get(0)).getTitle()));
        assertTrue(calls.contains("onBackKeyDown"));
        okExits(shown.get(0));
        assertTrue(ShadowNativeConnector.exited);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backKeyShowsNothingBeforeLoadingOrWithoutNativeConsent() {
        // While loading is unfinished, the key is never passed to native.
        ShadowNativeConnector.loadingFinished = false;
        back();
        Backend.settle();
        assertFalse(calls.contains("onBackKeyDown"));
        assertEquals(List.of(), Backend.showing(AlertDialog.class));

        ShadowNativeConnector.loadingFinished = true;
        // Native is asked this time but declines, so no dialog follows.
        ShadowNativeConnector.backAgreed = false;
        back();
        Waits.until(() -> calls.contains("onBackKeyDown"));
        Backend.settle();
        assertEquals(List.of(), Backend.showing(AlertDialog.class));
    }

    @Test
    public void sdkManagerBackDialogExitsOnOk() {
        ShadowNativeConnector.backAgreed = false;
        // Calling onKeyDown directly takes SDKManager's own confirmation rather than native's. Its
        // OK exits with status 0 without telling native, so exited stays false.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        okExits(confirm);
        assertFalse(ShadowNativeConnector.exited);
    }

    private void back() {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Clicks OK and expects System.exit(0). The exit may run inside the click or in work posted to
     * the main looper, which Waits.until drains. Reaching fail means no exit happened.
     */
    private void okExits(AlertDialog dialog) {
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.until(() -> true);
            fail("System.exit expected");
        } catch (SecurityException expected) {
        }
        assertEquals(Integer.valueOf(0), exitStatus);
    }
}
