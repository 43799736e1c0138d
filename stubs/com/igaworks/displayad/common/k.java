// Stand-in for IGAW display-ad's logger (obfuscated name k kept): logs a message at the given priority.
package com.igaworks.displayad.common;

import android.content.Context;
import android.util.Log;

public class k {
    public static void a(Context context, String message, int priority, boolean always) {
        Log.println(priority, "IGAW_DA", message);
    }
}
