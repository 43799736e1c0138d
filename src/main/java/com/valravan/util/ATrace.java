/*
 * Writes every message at debug level under the tag "ATrace".
 */
package com.valravan.util;

import android.util.Log;

public class ATrace {
    public static void trace(String _message) {
        Log.d("ATrace", _message);
    }
}
