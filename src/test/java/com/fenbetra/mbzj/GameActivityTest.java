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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final List<String> calls = ShadowNativeConnector.calls;
    private ActivityController<GameActivity> controller;
    private Integer exitStatus;

    @Before
    public void start() {
        ShadowNativeConnector.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        Waits.until(() -> !ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKInitSucc).isEmpty());
        // System.exit would end the test JVM: record the attempt instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void startShowsEngineViewInitsSdksAndForwardsLifecycle() {
        GameActivity activity = controller.get();
        assertTrue(GameActivity.instance == activity);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LuaGLSurfaceView);
        assertEquals(List.of("{\"platForm\":\"ANDROID-KOREA\"}"),
                ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKInitSucc));
        assertEquals(PushService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(1, ShadowLog.getLogsForTag("====GoogleLoginSign").size()); // onStart
        assertEquals(1, ShadowLog.getLogsForTag("SDKManager").stream().filter(l -> l.msg.equals("onResume")).count());

        controller.pause().stop().restart().resume();
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        assertEquals(List.of("onResume", "onPause", "onResume", "onActivityResult", "onPause"),
                ShadowLog.getLogsForTag("SDKManager").stream().map(l -> l.msg).toList());
        assertEquals(2, ShadowLog.getLogsForTag("====GoogleLoginSign").size()); // restart starts again
        assertEquals(1, ShadowLog.getLogsForTag("====SDKManager").size()); // onDestroy
    }

    @Test
    public void backKeyAsksNativeThenOkTellsNativeFinishesAndExits() {
        back();
        AlertDialog exitDialog = exitDialog();
        assertTrue(calls.contains("onBackKeyDown"));
        okExits(exitDialog);
        assertTrue(ShadowNativeConnector.exited);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backKeyDoesNothingBeforeLoadingOrWithoutNativeConsent() {
        ShadowNativeConnector.loadingFinished = false;
        back();
        assertFalse(calls.contains("onBackKeyDown"));

        ShadowNativeConnector.loadingFinished = true;
        ShadowNativeConnector.backAgreed = false;
        back();
        Waits.until(() -> calls.contains("onBackKeyDown"));
        Waits.until(() -> true);
        assertEquals(null, findExitDialog());
    }

    @Test
    public void sdkManagerBackDialogExitsOnOk() {
        ShadowNativeConnector.backAgreed = false;
        assertTrue(SDKManager.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        okExits(confirm);
        assertFalse(ShadowNativeConnector.exited);
    }

    private void back() {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The native exit dialog is the one without a title; SDKManager's confirm dialog has one. */
    private AlertDialog findExitDialog() {
        return Backend.showing(AlertDialog.class).stream()
                .filter(d -> TextUtils.isEmpty(shadowOf(d).getTitle())).findFirst().orElse(null);
    }

    private AlertDialog exitDialog() {
        Waits.until(() -> findExitDialog() != null);
        return findExitDialog();
    }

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
