/*
 * Forwards a banner request for the given context straight to ABannerManager2.showABanner.
 */
package com.valravan.util;

import android.content.Context;

import com.valravan.abanner2.ABannerManager2;

public class ABanner {
    public static void showABanner(Context _context) {
        ABannerManager2.showABanner(_context);
    }
}
