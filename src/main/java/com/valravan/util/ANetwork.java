/*
 * Asks ConnectivityManager whether the active network is connected. Connected does not mean the
 * internet is reachable.
 */
package com.valravan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ANetwork {
    /**
     * True when the device has a connected network.
     */
    public static boolean getConnectivityStatus(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
