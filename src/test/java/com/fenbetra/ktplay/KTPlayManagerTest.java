/*
 * Checks that the KTPlay community bridge answers native parameter queries and turns community
 * callbacks into native events. Each test makes the community available, clears the recorded
 * native traffic and builds GameActivity, so SDKManager is ready before returnJsonParamToCPP or
 * NativeCalls.submit is called. Events are read back from ShadowNativeConnector by event type.
 */
package com.fenbetra.ktplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeCalls;
import com.fenbetra.mbzj.NativeConnector.EventType;
import com.fenbetra.mbzj.SDKManager;
import com.fenbetra.mbzj.ShadowNativeConnector;
import com.fenbetra.mbzj.Waits;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTPlay.Community;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTPlayManagerTest {
    @Before
    public void start() {
        // Availability is set before the activity is built, so every test starts from the
        // available state that the first param answer expects.
        Community.setAvailable(true);
        ShadowNativeConnector.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static List<String> events(int type) {
        return ShadowNativeConnector.events(type);
    }

    @Test
    public void openSdkViewShowsTheCommunity() {
        assertEquals("{\"is_avilable\":true}", SDKManager.getInstance().returnJsonParamToCPP("{\"param_type\":1}"));
        // Submission type 11 opens the community view, which produces the appear event checked
        // below.
        NativeCalls.submit(11, null);
        assertTrue(KTPlay.isShowing());
        assertEquals(List.of("{\"is_appear\":true}"), events(EventType.kEventTypeSDKIsViewAppearOrDisappear));
    }

    @Test
    public void communityCallbacksReachNativeAsTheirEvents() {
        NativeCalls.submit(11, null);
        Community.close();
        Community.sound(true);
        Community.sound(false);
        Community.setAvailable(false);
        Community.newActivity(true);
        // Each callback is recorded under its own event type, in the order the callbacks ran.
        assertEquals(List.of("{\"is_appear\":true}", "{\"is_appear\":false}"), events(EventType.kEventTypeSDKIsViewAppearOrDisappear));
        assertEquals(List.of("{\"is_sound_start\":true}", "{\"is_sound_start\":false}"), events(EventType.kEventTypeSDKSoundStartOrStop));
        assertEquals(List.of("{\"is_avilable\":false}"), events(EventType.kEventTypeSDKAvailabilityChanged));
        // Only the activity-changed event arrives later, so it needs a wait; the three events
        // above are already recorded when they are asserted.
        Waits.until(() -> !events(EventType.kEventTypeSDKActivityChanged).isEmpty());
        assertEquals(List.of("{\"has_msg\":true}"), events(EventType.kEventTypeSDKActivityChanged));
    }

    @Test
    public void paramAnswersFollowTheParamType() {
        Community.setAvailable(false);
        assertEquals("{\"is_avilable\":false}", SDKManager.getInstance().returnJsonParamToCPP("{\"param_type\":1}"));
        // A param_type with no answer gives an empty JSON object, while JSON with no param_type at
        // all gives an empty string.
        assertEquals("{}", SDKManager.getInstance().returnJsonParamToCPP("{\"param_type\":7}"));
        assertEquals("", SDKManager.getInstance().returnJsonParamToCPP("{}"));
    }
}
