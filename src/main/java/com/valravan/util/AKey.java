/*
 * Looks up one entry of the application's manifest meta-data by name.
 */
package com.valravan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AKey {
    /**
     * Returns the application's meta-data value as a String, or "" when it is absent. Numeric
     * values come back from the Bundle as numbers and are turned into their string form.
     */
    public static String getApiKeyFromManifest(Context _context, String _name) {
        try {
            ApplicationInfo info = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(_name);
            // For example, an integer entry 123 comes back as "123". A failed lookup and a missing
            // entry both give "", so callers cannot tell the two apart.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
