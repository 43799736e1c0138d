// Stand-in for the Supersonic mediation agent: rewarded video available once initialised for a user, shows play
// through the listeners; offerwall and interstitial init, load and show. A listener is told only when one is set. calls
// records what it was told.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Supersonic {
    public static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private RewardedVideoListener videoListener = nobody(RewardedVideoListener.class);
    private OfferwallListener offerwallListener = nobody(OfferwallListener.class);
    private InterstitialListener interstitialListener = nobody(InterstitialListener.class);
    private String videoUser, offerwallUser, interstitialUser;
    private boolean interstitialReady;

    Supersonic() { }

    /** Stands for a listener until one is set: hears everything, does nothing. */
    @SuppressWarnings("unchecked")
    private static <T> T nobody(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null);
    }

    private static boolean valid(String appKey, String userId) {
        return appKey != null && !appKey.isEmpty() && userId != null && !userId.isEmpty();
    }

    public void setRewardedVideoListener(RewardedVideoListener l) { videoListener = l; }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        calls.add("initRewardedVideo " + userId);
        // Init succeeds at once for any non-empty key and user, and video is available right away,
        // unlike Supersonic, which asks its servers and reports availability only once ads have
        // loaded.
        if (!valid(appKey, userId)) { videoListener.onRewardedVideoInitFail(new SupersonicError()); return; }
        videoUser = userId;
        videoListener.onRewardedVideoInitSuccess();
        videoListener.onVideoAvailabilityChanged(true);
    }

    public boolean isRewardedVideoAvailable() { return videoUser != null; }

    public void showRewardedVideo() { showRewardedVideo(DEFAULT_PLACEMENT); }

    public void showRewardedVideo(String placementName) {
        calls.add("showRewardedVideo " + placementName);
        if (!isRewardedVideoAvailable()) { videoListener.onRewardedVideoShowFail(new SupersonicError()); return; }
        // These callbacks all run at once on the calling thread, while Supersonic's come as the
        // real video plays.
        videoListener.onRewardedVideoAdOpened();
        videoListener.onVideoStart();
        videoListener.onVideoEnd();
        // The reward is always one "Virtual Item", unlike Supersonic, which gives the reward set
        // for the placement.
        videoListener.onRewardedVideoAdRewarded(new Placement(placementName, "Virtual Item", 1));
        videoListener.onRewardedVideoAdClosed();
    }

    public void setOfferwallListener(OfferwallListener l) { offerwallListener = l; }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        calls.add("initOfferwall " + userId);
        if (!valid(appKey, userId)) { offerwallListener.onOfferwallInitFail(new SupersonicError()); return; }
        offerwallUser = userId;
        offerwallListener.onOfferwallInitSuccess();
    }

    public boolean isOfferwallAvailable() { return offerwallUser != null; }

    public void showOfferwall() { showOfferwall("DefaultOfferwall"); }

    public void showOfferwall(String placementName) {
        calls.add("showOfferwall " + placementName);
        if (!isOfferwallAvailable()) { offerwallListener.onOfferwallShowFail(new SupersonicError()); return; }
        // The offerwall opens and closes at once and never calls onOfferwallAdCredited, unlike
        // Supersonic, which credits offers as the user completes them.
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }

    public void setInterstitialListener(InterstitialListener l) { interstitialListener = l; }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        calls.add("initInterstitial " + userId);
        if (!valid(appKey, userId)) { interstitialListener.onInterstitialInitFailed(new SupersonicError()); return; }
        interstitialUser = userId;
        interstitialListener.onInterstitialInitSuccess();
    }

    public void loadInterstitial() {
        calls.add("loadInterstitial");
        if (interstitialUser == null) { interstitialListener.onInterstitialLoadFailed(new SupersonicError()); return; }
        interstitialReady = true;
        interstitialListener.onInterstitialReady();
    }

    public boolean isInterstitialReady() { return interstitialReady; }

    public void showInterstitial() {
        calls.add("showInterstitial");
        if (!interstitialReady) { interstitialListener.onInterstitialShowFailed(new SupersonicError()); return; }
        interstitialReady = false;
        interstitialListener.onInterstitialOpen();
        interstitialListener.onInterstitialShowSuccess();
        interstitialListener.onInterstitialClose();
    }

    public void onResume(Activity activity) { calls.add("onResume"); }

    public void onPause(Activity activity) { calls.add("onPause"); }
}
