/*
 * Sends logs through ALogManager and checks what the Toast, ADBrix and Facebook classes recorded.
 * A type "1" log sets the user ID and records the login and an app activation. A type "2" log with
 * amount 1100 records one purchase in each, and a type "4" log adds no purchase.
 */
package com.valravan.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.fenbetra.mbzj.GameActivity;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.toast.android.analytics.GameAnalytics;
import com.valravan.Backend;
import com.valravan.util.AKey;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Game start and purchase logs reach Toast, ADBrix and Facebook; other logs do not. */
@RunWith(RobolectricTestRunner.class)
public class ALogManagerAnalyticsTest {
    @Test
    public void gameStartAndPurchaseLogsReachToastAdbrixAndFacebook() throws Exception {
        Backend.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The Facebook app ID is read from the manifest so the expected events use the same value.
        String fb = AKey.getApiKeyFromManifest(activity, "com.facebook.sdk.ApplicationId");
        ALogManager.sendALog(activity, "u7", "1", "a1", "1.0", "12/777/3", "500/0/500", "80/20/100");
        assertTrue(GameAnalytics.calls.contains("setUserId u7"));
        assertTrue(IgawCommon.calls.contains("setUserId u7"));
        assertEquals(List.of("fte LoginSuccess u7"), IgawAdbrix.events);
        assertEquals(List.of("activateApp " + fb), AppEventsLogger.events);

        ALogManager.sendALog(activity, "u7", "2", "1100", "p1", "o1", "1100", "12", "80/20/100");
        ALogManager.sendALog(activity, "u7", "4", "12", "80/20/100");
        assertEquals(1, GameAnalytics.calls.stream().filter(c -> c.startsWith("tracePurchase")).count());
        // The amount 1100 gives the item name item_1100, both prices as 1100.0, currency KRW and
        // quantity 1.
        assertTrue(GameAnalytics.calls.contains("tracePurchase item_1100 1100.0 1100.0 KRW 1"));
        assertEquals(List.of("fte LoginSuccess u7", "buy item_1100 u7"), IgawAdbrix.events);
        // The two later logs add one more activateApp between them, and the purchase carries 1100
        // KRW.
        assertEquals(List.of("activateApp " + fb, "activateApp " + fb, "purchase " + fb + " 1100 KRW"), AppEventsLogger.events);
    }
}
