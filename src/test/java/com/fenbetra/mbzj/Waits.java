/*
 * Polls a condition for up to 15 s, idling the main looper between checks so that callbacks other
 * threads post there can run.
 */
package com.fenbetra.mbzj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads (engine thread, loopj, timers) while running the main looper. */
public final class Waits {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            // Conditions often depend on main-thread callbacks posted by other threads, which run
            // only while the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This last idle runs whatever was posted by the time the condition held, so
        // Waits.until(() -> true) simply drains the main looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
