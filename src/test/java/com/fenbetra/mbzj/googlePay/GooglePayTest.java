/*
 * Tests the purchase flow from SDKManager.doPay through the store and the order database to
 * delivery to native. start resets the GooglePay and DatabaseHelper singletons by reflection,
 * optionally installs the store and logs role r7 in. payingStore makes the store sign purchases
 * with a new RSA key; when trusted, GooglePay also gets the public half so that signatures verify.
 * Order rows go from state 0 at launch to 1 once paid, and native learns of each delivery through
 * the pay-success event. Submission type 10 reports whether native delivered the purchase.
 */
package com.fenbetra.mbzj.googlePay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreInstaller;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;
import com.fenbetra.mbzj.SDKManager;
import com.fenbetra.mbzj.ShadowNativeConnector;
import com.fenbetra.mbzj.Waits;
import com.valravan.Backend;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private final SDKManager sdk = SDKManager.getInstance();
    private GameActivity game;

    /** Starts the game afresh, on a device with or without the store; with it, role r7 logs in. */
    private void start(boolean store) {
        // Clearing both static fields makes the next start build them anew, against this activity
        // and without an earlier test's key.
        ReflectionHelpers.setStaticField(GooglePay.class, "googlePay", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
        ShadowNativeConnector.reset();
        if (store) {
            StoreInstaller.install(RuntimeEnvironment.getApplication());
        }
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        if (store) {
            // Logging in waits for an inventory query, which only a device with the store
            // finishes.
            login("r7");
        }
    }

    /** The store charges from now on, signing with a key of this test's; GooglePay gets its public half if trusted. */
    private void payingStore(boolean trusted) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        StoreBillingService.payWith(key.getPrivate());
        if (trusted) {
            GooglePay.getInstance().init(game, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
            // init finishes its setup through the main looper, which is idled here before any
            // purchase.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void login(String role) {
        // Counts the inventory queries finished so far and waits for one more, so the query this
        // login starts has completed.
        int queries = queries();
        sdk.setLoginDataFromCpp("u1", role, "a", "s", "n", "12", "1", "h", "0", "t");
        Waits.until(() -> queries() > queries);
    }

    private static int queries() {
        return (int) ShadowLog.getLogsForTag("====GooglyPay").stream()
                .filter(l -> l.msg.equals("Query inventory finished.")).count();
    }

    private void pay(String orderId) {
        // The product id is gem. plus the order id, at price 1200.
        sdk.doPay("gem." + orderId, orderId, "desc", "etc", "1200", "", "1", "0");
    }

    private List<Order> rows() {
        return DatabaseHelper.getInstance(game).query(new HashMap<>());
    }

    private Order row(String orderId) {
        return DatabaseHelper.getInstance(game).query(new HashMap<>(Collections.singletonMap("orderId", orderId))).get(0);
    }

    private static List<String> paid() {
        return ShadowNativeConnector.events(NativeConnector.EventType.kEventTypeSDKPaySucc);
    }

    /** A submission of the game's role r7 (level 12, ingot 100 -> 160), type 10 with this result for orderId. */
    private static String submit(int type, String orderId, int retCode) throws Exception {
        // org.json accepts this relaxed syntax. role_data holds ret_code and uses the order id as
        // a key.
        return new JSONObject("{triggle_type:" + type + ",role_id:r7,account_id:u1,role_level:'12',role_coin:'5',"
                + "role_ingot:160,server_id:'1',server_name:s,role_name:n,role_vip:'0',role_last_ingot:100,role_exp:3}")
                .put("role_data", new JSONObject().put("ret_code", retCode).put(orderId, "")).toString();
    }

    @Test
    public void doPaySavesTheOrderAndAVerifiedPurchaseIsConsumedAndReachesNative() throws Exception {
        start(true);
        payingStore(true);
        pay("A1");
        assertEquals(0, row("A1").state);
        StoreInstaller.answerBuy(game, true);
        // The row moves from 0 to 1 once the store's answer is verified.
        assertEquals(1, row("A1").state);
        // Delivery is complete when native has the event and the store no longer owns the
        // purchase, that is, once it is consumed.
        Waits.until(() -> paid().size() == 1 && StoreBillingService.owned.isEmpty());
        JSONObject event = new JSONObject(paid().get(0));
        assertEquals("A1", event.getString("p_id"));
        assertEquals(row("A1").token, event.getString("token"));
        assertTrue(event.getString("sdk_order_id").startsWith("GPA."));
        // The store's order id, beginning with GPA., is stored as g_orderId and sent as
        // sdk_order_id.
        assertEquals(row("A1").g_orderId, event.getString("sdk_order_id"));
    }

    @Test
    public void loginResendsOwnedPurchasesAndDropsTheRolesUnpaidRows() throws Exception {
        start(true);
        payingStore(true);
        pay("A1");
        StoreInstaller.answerBuy(game, false); // paid at the store, but the answer never came back
        // The payload joins order id, role and price with #, which recovery reads back later.
        assertTrue(StoreBillingService.owned.get("gem.A1")[0].contains("\"developerPayload\":\"A1#r7#1200\""));
        pay("A2"); // launched, never paid
        // Login queries the inventory, delivers the owned gem.A1 and removes A2's unpaid row,
        // leaving one row.
        login("r7");
        Waits.until(() -> paid().size() == 1 && StoreBillingService.owned.isEmpty());
        assertEquals("A1", new JSONObject(paid().get(0)).getString("p_id"));
        assertEquals(1, rows().size());
        assertEquals(1, row("A1").state);
        // Login also starts rewarded video for the role.
        assertTrue(SupersonicFactory.getInstance().calls.contains("initRewardedVideo r7"));
    }

    @Test
    public void deliveryResultLogsThePurchaseOrResendsItAfterFourSeconds() throws Exception {
        Backend.start();
        start(true);
        sdk.submitDataFromCpp(submit(13, "-", 0)); // the game's user info at login: its type "1" log
        payingStore(true);
        pay("A1");
        StoreInstaller.answerBuy(game, true);
        Waits.until(() -> paid().size() == 1);
        long failed = System.currentTimeMillis();
        // ret_code -1 is a failed delivery. The same purchase is resent no sooner than four
        // seconds later, with the same p_id, token and sdk_order_id.
        sdk.submitDataFromCpp(submit(10, "A1", -1));
        Waits.until(() -> paid().size() == 2);
        assertTrue(System.currentTimeMillis() - failed >= 4000);
        for (String key : new String[] { "p_id", "token", "sdk_order_id" }) {
            assertEquals(new JSONObject(paid().get(0)).get(key), new JSONObject(paid().get(1)).get(key));
        }
        ShadowNativeConnector.setRole("r7", "13", 160, 100); // the game's user info gives the level
        // Worked values: price 1200, product gem.A1, the store order id, level 13, then last ingot
        // 100, the difference 60 (160 - 100) and ingot 160.
        String log = "2|1200|gem.A1|" + row("A1").g_orderId + "|1200|13|100/60/160";
        // ret_code 1 logs the purchase and removes its row.
        sdk.submitDataFromCpp(submit(10, "A1", 1));
        Waits.until(() -> Backend.logs().contains(log));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void withoutAStoreSetupFailsAndDoPayDoesNothing() {
        start(false);
        pay("A1");
        // Without the store nothing is saved and no purchase intent is launched.
        assertTrue(rows().isEmpty());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }

    @Test
    public void cancelledOrUnverifiedPurchasesDropTheirRowAndAreNeverPaid() throws Exception {
        start(true);
        pay("A1");
        assertEquals(0, row("A1").state);
        StoreInstaller.answerBuy(game, true); // the unpaid store: the user cancels
        // The cancelled purchase's row is removed.
        assertTrue(rows().isEmpty());
        payingStore(false); // GooglePay keeps SDKManager's key, which no test signs with
        pay("A2");
        StoreInstaller.answerBuy(game, true);
        // The signature doesn't verify against the kept key, so the row is dropped.
        assertTrue(rows().isEmpty());
        login("r7");
        // The inventory query at login doesn't recreate a row for the unverified purchase.
        assertTrue(rows().isEmpty());
        Backend.settle();
        // The unverified purchase is still owned at the store.
        assertEquals(1, StoreBillingService.owned.size()); // neither consumed nor delivered
        assertTrue(paid().isEmpty());
    }

    @Test
    public void recoveryTakesOrderRoleAndPriceFromThePayloadAndResendsToThatRoleOnly() throws Exception {
        start(true);
        payingStore(true);
        login("r8");
        pay("B1");
        StoreInstaller.answerBuy(game, false);
        DatabaseHelper.getInstance(game).delete("B1"); // the app's data was lost meanwhile
        login("r7");
        Order o = row("B1");
        // The row is rebuilt from the payload, not from the logged-in role: role r8, price 1200,
        // product gem.B1, state 1, even though r7 is logged in.
        assertEquals("r8/1200/gem.B1/1", o.role_id + "/" + o.price + "/" + o.pId + "/" + o.state);
        login("r8");
        Waits.until(() -> !paid().isEmpty());
        // It is delivered only when r8 logs in, and only once.
        assertEquals(1, paid().size());
    }

    @Test
    public void aFailedDeliveryIsResentAtMostFiveTimes() throws Exception {
        start(true);
        payingStore(true);
        pay("A1");
        StoreInstaller.answerBuy(game, true);
        Waits.until(() -> paid().size() == 1);
        // Six failures give six pay events in all, the first plus five resends. Settling then
        // confirms that no seventh follows.
        for (int i = 0; i < 6; i++) {
            sdk.submitDataFromCpp(submit(10, "A1", -1));
        }
        Waits.until(() -> paid().size() == 6);
        Backend.settle();
        assertEquals(6, paid().size());
    }
}
