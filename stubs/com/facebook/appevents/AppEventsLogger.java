// Stand-in for Facebook app events: records app activations and purchases (events) per application id.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /**
     * Events only land in this list; the SDK uploads them.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final String appId;

    private AppEventsLogger(String appId) { this.appId = appId; }

    public static void activateApp(Context context, String appId) { events.add("activateApp " + appId); }

    public static AppEventsLogger newLogger(Context context, String appId) { return new AppEventsLogger(appId); }

    public void logPurchase(BigDecimal amount, Currency currency) {
        events.add("purchase " + appId + " " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
