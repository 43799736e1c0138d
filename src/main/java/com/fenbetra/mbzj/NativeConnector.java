/*
 * Declares the static native methods through which Java calls into the game's native library:
 * events, user info, the back key, exit, the resource-loading state and login. The native library
 * must already be loaded when any of them is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.fenbetra.mbzj;

/**
 * Calls into the native game. Events go to native code through onEventFromJava with one of the
 * EventType values and a JSON string.
 */
public class NativeConnector {

    public static native void onEventFromJava(int eventType, String data);

    public static native String getUserInfo();

    public static native boolean onBackKeyDown();

    public static native void exitApplication();

    public static native String getIsFinishLoadingRes();

    /**
     * Hands one account's login to native code. Every value except sdkType travels as a string.
     */
    public static native void callLogin(String uid, String loginType, String session, String deviceId,
            String platform, String serverType, String channel, int sdkType, String uuid, String sdkVersion,
            String token);

    /**
     * kEventTypeSDKPaySucc and kEventTypeSDKInitSucc have the values of GooglePay.EventType.
     */
    public static class EventType {
        public static final int kEventTypeSDKPaySucc = 0;
        public static final int kEventTypeSDKInitSucc = 1;
        public static final int kEventTypeShareResult = 2;
        public static final int kEventTypeTOASTIMG = 3;
        public static final int kEventTypeVideoBack = 4;
        public static final int kEventTypeSDKActivityChanged = 5;
        public static final int kEventTypeSDKIsViewAppearOrDisappear = 6;
        public static final int kEventTypeSDKSoundStartOrStop = 7;
        public static final int kEventTypeSDKAvailabilityChanged = 8;
    }
}
