/*
 * Robolectric test helper for the billing flow. install resets StoreBillingService's owned
 * purchases and payment choice, then makes binding the billing intent on the given app return that
 * service's binder. answerBuy replays the buy intent the game last launched in
 * StoreBillingService.BuyActivity and, when toGame is set, hands that activity's result to the
 * game under the original request code.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** Puts the stand-in store on the Robolectric device as a device has its store, and plays its user. */
public final class StoreInstaller {
    public static void install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", StoreBillingService.class.getName());
        // Registering the service and its intent filter lets queryIntentServices in
        // IabHelper.startSetup find a match. Without them, setup reports billing as unavailable.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        StoreBillingService.owned.clear();
        StoreBillingService.payWith(null);
        // The bind is answered with the binder of a service set up directly, so no real bind takes
        // place.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(StoreBillingService.class).onBind(bind));
    }

    /** The user goes through the buy screen the game launched; its answer reaches the game if toGame. */
    public static void answerBuy(Activity game, boolean toGame) {
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(StoreBillingService.BuyActivity.class, buy).create().get());
        // With toGame false the game never hears back, and IabHelper's purchase listener stays
        // set.
        if (toGame) {
            shadowOf(game).callOnActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
        }
    }
}
