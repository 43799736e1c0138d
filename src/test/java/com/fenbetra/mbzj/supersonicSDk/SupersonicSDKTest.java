/*
 * Checks through native call 103 that the video-back event answers whether a rewarded video was
 * available. It answers false before login data sets up rewarded video and true after. Answers
 * arrive asynchronously, so each step waits on the event count before asserting.
 */
package com.fenbetra.mbzj.supersonicSDk;

import static org.junit.Assert.assertEquals;

import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeCalls;
import com.fenbetra.mbzj.NativeConnector.EventType;
import com.fenbetra.mbzj.SDKManager;
import com.fenbetra.mbzj.ShadowNativeConnector;
import com.fenbetra.mbzj.Waits;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupersonicSDKTest {
    @Test
    public void videoAdAnswersWhetherAVideoWasAvailable() {
        Robolectric.buildActivity(GameActivity.class).setup();
        SupersonicSDK.getInstance().loadInterstitial(); // before initVideo: no listener is set yet
        NativeCalls.submit(103, null);
        // Waiting for exactly one event makes sure the first answer has arrived before the init
        // flag is read.
        Waits.until(() -> ShadowNativeConnector.events(EventType.kEventTypeVideoBack).size() == 1);
        assertEquals(false, SDKManager.isRewardVideaInitSuccess());

        // The second argument "r1" is the one that reaches initRewardedVideo, as the last
        // assertion shows.
        SDKManager.getInstance().setLoginDataFromCpp("u", "r1", "", "", "", "", "", "", "", "");
        assertEquals(true, SDKManager.isRewardVideaInitSuccess());
        NativeCalls.submit(103, null);
        Waits.until(() -> ShadowNativeConnector.events(EventType.kEventTypeVideoBack).size() == 2);
        assertEquals(List.of("{\"result\":false}", "{\"result\":true}"), ShadowNativeConnector.events(EventType.kEventTypeVideoBack));
        // Filtering on "RewardedVideo" drops the interstitial call, and the single show call comes
        // only from the second request.
        assertEquals(List.of("initRewardedVideo r1", "showRewardedVideo DefaultRewardedVideo"),
                SupersonicFactory.getInstance().calls.stream().filter(c -> c.contains("RewardedVideo")).toList());
    }
}
