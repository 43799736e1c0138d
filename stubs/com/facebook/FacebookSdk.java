// Stand-in for the Facebook SDK's entry point: remembers that it was initialised, and for which application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context appContext;
    private static boolean debug;

    /**
     * Only keeps the context; the SDK also loads settings.
     */
    public static synchronized void sdkInitialize(Context context) { appContext = context.getApplicationContext(); }

    public static synchronized boolean isInitialized() { return appContext != null; }

    public static void setIsDebugEnabled(boolean enabled) { debug = enabled; }

    public static boolean isDebugEnabled() { return debug; }
}
