// Stand-in for Supersonic's integration check: logs whether an activity was handed over.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Checks only that an activity was given; Supersonic's helper also checks adapters,
        // permissions and manifest entries.
        Log.i("IntegrationHelper", "Supersonic integration " + (activity != null ? "VERIFIED" : "NOT VERIFIED: no activity"));
    }
}
