// Stand-in for the KTPlay community SDK: started with an app key, shows the community, tells its listeners.
// KTPlay.Community acts as the community itself (close, new activity, sound, availability) for runs and tests.
package com.ktplay.open;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KTPlay {
    public interface OnActivityStatusChangedListener { void onActivityChanged(boolean hasMessage); }
    public interface OnAppearListener { void onAppear(); }
    public interface OnDisappearListener { void onDisappear(); }
    public interface OnSoundStartListener { void onSoundStart(); }
    public interface OnSoundStopListener { void onSoundStop(); }
    public interface OnAvailabilityChangedListener { void onAvailabilityChanged(boolean isAvailable); }

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static String appKey;
    static boolean available = true, showing;
    static OnActivityStatusChangedListener activityListener;
    static OnAppearListener appearListener;
    static OnDisappearListener disappearListener;
    static OnSoundStartListener soundStartListener;
    static OnSoundStopListener soundStopListener;
    static OnAvailabilityChangedListener availabilityListener;

    /**
     * The secret is ignored and any key starts the community, unlike KTPlay, which checks key and
     * secret with its server.
     */
    public static void startWithAppKey(Context context, String key, String secret) { calls.add("start " + key); appKey = key; showing = false; }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener l) { activityListener = l; }
    public static void setOnAppearListener(OnAppearListener l) { appearListener = l; }
    public static void setOnDisappearListener(OnDisappearListener l) { disappearListener = l; }
    public static void setOnSoundStartListener(OnSoundStartListener l) { soundStartListener = l; }
    public static void setOnSoundStopListener(OnSoundStopListener l) { soundStopListener = l; }
    public static void setOnAvailabilityChangedListener(OnAvailabilityChangedListener l) { availabilityListener = l; }

    /** Available once started, while the community service is up. */
    public static boolean isEnabled() { return appKey != null && available; }

    public static boolean isShowing() { return showing; }

    public static void show() {
        calls.add("show");
        if (!isEnabled() || showing) return;
        showing = true;
        if (appearListener != null) appearListener.onAppear();
    }

    public static void onResume(Context context) { calls.add("onResume"); }

    public static void onPause(Context context) { calls.add("onPause"); }

    /** What the community does on its own. */
    public static class Community {
        public static void close() {
            if (!showing) return;
            showing = false;
            if (disappearListener != null) disappearListener.onDisappear();
        }

        public static void newActivity(boolean hasMessage) {
            if (activityListener != null) activityListener.onActivityChanged(hasMessage);
        }

        public static void sound(boolean start) {
            if (start && soundStartListener != null) soundStartListener.onSoundStart();
            if (!start && soundStopListener != null) soundStopListener.onSoundStop();
        }

        public static void setAvailable(boolean up) {
            boolean was = isEnabled();
            available = up;
            if (was != isEnabled() && availabilityListener != null) availabilityListener.onAvailabilityChanged(isEnabled());
        }
    }
}
