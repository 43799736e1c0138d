// Stand-in for IGAW's common tracker: application start, sessions and the tracked user id; calls records them.
package com.igaworks;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {
    /**
     * Calls are only recorded here; nothing is sent to a tracking server.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static boolean started, inSession;
    static String userId;

    public static void startApplication(Context context) { calls.add("startApplication"); started = true; }

    public static void startSession(Context context) { calls.add("startSession"); inSession = true; }

    public static void endSession() { calls.add("endSession"); inSession = false; }

    public static void setUserId(String id) { calls.add("setUserId " + id); userId = id; }

    public static String getUserId() { return userId; }

    public static boolean isStarted() { return started; }
}
