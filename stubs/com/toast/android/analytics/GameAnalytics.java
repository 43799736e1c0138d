// Stand-in for Toast GameAnalytics: keeps initialisation, user id and the promotion page's state, records the traces
// it gets (calls), and tells the campaign listener. GameAnalytics.Promotion acts as the Toast promotion itself.
package com.toast.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.toast.android.analytics.exception.CampaignException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {
    public interface CampaignListener {
        void onCampaignLoadSuccess(String adSpaceName);
        void onCampaignLoadFail(String adSpaceName, CampaignException exception);
        void onCampaignVisibilityChanged(String adSpaceName, boolean isVisible);
        void onMissionComplete(List<String> completedMissions);
        void onCampaignClick(String adSpaceName);
        void onPromotionVisibilityChanged(boolean isVisible);
    }

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static Context context;
    static String userId;
    static boolean debug, running, visible;
    static CampaignListener listener;

    public static void initializeSdk(Context c, String appKey, String companyId, String appVersion, boolean useLoggingUserId) {
        calls.add("initializeSdk " + appKey + " " + companyId + " " + appVersion);
        context = c.getApplicationContext();
        visible = false;
    }

    public static void setDebugMode(boolean on) { debug = on; }

    public static void setCampaignListener(CampaignListener l) { listener = l; }

    public static void setUserId(String id, boolean useCampaignOrPromotion) { calls.add("setUserId " + id); userId = id; }

    public static void traceActivation(Activity activity) { calls.add("traceActivation"); }

    public static void traceDeactivation(Activity activity) { calls.add("traceDeactivation"); }

    public static void tracePurchase(String itemCode, float payment, float unitCost, String currency, int level) {
        // Only recorded in calls; Toast sends purchase traces to its analytics server.
        calls.add("tracePurchase " + itemCode + " " + payment + " " + unitCost + " " + currency + " " + level);
    }

    public static void traceFacebookInstall(Context c, String marketingTag) { calls.add("traceFacebookInstall " + marketingTag); }

    /** A promotion runs for this app, the SDK is initialised and knows the user. */
    public static boolean isPromotionAvailable() { return running && context != null && userId != null; }

    /** The promotion button image, kept in the cache directory; null without a promotion. */
    public static String getPromotionButtonImagePath() {
        if (!isPromotionAvailable()) return null;
        File file = new File(context.getCacheDir(), "toast_promotion_button.png");
        // Draws a plain yellow 120x40 image, unlike Toast, which gives the button image of the
        // running promotion.
        Bitmap button = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        button.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(file)) {
            button.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void launchPromotionPage(Activity activity) {
        calls.add("launchPromotionPage");
        if (!isPromotionAvailable() || visible) return;
        visible = true;
        if (listener != null) listener.onPromotionVisibilityChanged(true);
    }

    public static boolean isPromotionPageVisible() { return visible; }

    /** What the Toast promotion does on its own. */
    public static class Promotion {
        public static void run(boolean on) { running = on; }

        public static void completeMissions(String... missions) {
            if (listener != null) listener.onMissionComplete(new ArrayList<String>(Arrays.asList(missions)));
        }

        public static void close() {
            if (!visible) return;
            visible = false;
            if (listener != null) listener.onPromotionVisibilityChanged(false);
        }
    }
}
