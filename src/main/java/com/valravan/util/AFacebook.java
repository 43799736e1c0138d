/*
 * Starts the Facebook SDK and reports app activation and purchases to its event logger.
 * initFacebook must run first, because it stores the context that sendPurchase reuses. It also
 * forwards any deferred app link target to GameAnalytics.
 */
package com.valravan.util;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.toast.android.analytics.GameAnalytics;

import java.math.BigDecimal;
import java.util.Currency;

public class AFacebook {
    /**
     * This field is set only by initFacebook. sendPurchase reads it, so a purchase sent before
     * init uses a null context.
     */
    static Context mContext;
    public static void initFacebook(final Context _context) {
        ATrace.trace("initFacebook");
        mContext = _context;

        FacebookSdk.sdkInitialize(_context);
        FacebookSdk.setIsDebugEnabled(false);

        AppLinkData.fetchDeferredAppLinkData(_context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null)
                {
//回傳 Marketing Tag
                    GameAnalytics.traceFacebookInstall(_context,
                            String.valueOf(appLinkData.getTargetUri()));
                }

            }
        });
        AppEventsLogger.activateApp(_context, AKey.getApiKeyFromManifest(_context, "com.facebook.sdk.ApplicationId"));
    }

    public static void sendPurchase(String _col_value1) {
        AppEventsLogger.activateApp(mContext, AKey.getApiKeyFromManifest(mContext, "com.facebook.sdk.ApplicationId"));
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext,
                AKey.getApiKeyFromManifest(mContext, "com.facebook.sdk.ApplicationId"));

        try {
            // The amount must be a whole-number string counted as Korean won, so "3300" logs 3300
            // KRW. Text such as "3.300" hits the empty catch, and no purchase is logged.
            logger.logPurchase(BigDecimal.valueOf(Long.parseLong(_col_value1)), Currency.getInstance("KRW"));
        } catch (NumberFormatException e) {

        }
    }

}
