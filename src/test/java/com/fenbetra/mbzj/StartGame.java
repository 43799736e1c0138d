/*
 * Launches the app under Robolectric as a runnable entry point rather than a check. The back-end
 * server and the store are installed first so that GameActivity finds them during setup. The wait
 * for the init event lets startup finish before the closing message is printed.
 */
package com.fenbetra.mbzj;

import com.android.vending.billing.StoreInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Starts the app the way Android does, with the back-end and store stand-ins on this machine, and
 * prints what the native game receives ("native <- ..."). Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        BackendServer.start();
        StoreInstaller.install(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class).setup();
        Waits.until(() -> !ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKInitSucc).isEmpty());
        System.out.println("GameActivity started");
    }
}
