/*
 * Shared setup for the back-end tests. start gives the device an ANDROID_ID and resets the
 * back-end server. showing and await find open dialogs, settle waits a fixed time, and logs turns
 * posted log forms into strings.
 */
package com.valravan;

import android.app.Dialog;
import android.provider.Settings;

import com.fenbetra.mbzj.Waits;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Test helper: a clean back-end stand-in, shown dialogs, and logs as "col_type|value1|value2...". */
public class Backend {
    public static final String LOG = "/mobile/api/collect_log.php";

    /** Starts the stand-in clean; the device gets an ANDROID_ID (Robolectric has none). */
    public static void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        // Calling reset after start drops requests and data left by an earlier test, so checks on
        // received requests see only this test's traffic.
        BackendServer.start();
        BackendServer.reset();
    }

    public static <T extends Dialog> List<T> showing(Class<T> type) {
        List<T> list = new ArrayList<>();
        // The shown-dialogs list includes dialogs already dismissed, hence the isShowing filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) list.add(type.cast(d));
        }
        return list;
    }

    public static <T extends Dialog> T await(Class<T> type) {
        Waits.until(() -> !showing(type).isEmpty());
        // The last match is the most recently shown dialog of that type.
        return showing(type).get(showing(type).size() - 1);
    }

    /** Lets answers still on their way arrive (for checks that something did not happen). */
    public static void settle() {
        // This is a fixed 700 ms, so a later check only covers answers that arrived within that
        // time.
        long end = System.currentTimeMillis() + 700;
        Waits.until(() -> System.currentTimeMillis() > end);
    }

    public static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> p : BackendServer.received(LOG)) {
            StringBuilder s = new StringBuilder(p.get("col_type"));
            // Values are read from col_value1 upward and stop at the first missing index. For
            // example, col_type "4", col_value1 "12" and col_value2 "80/20/100" give
            // "4|12|80/20/100".
            for (int i = 1; p.containsKey("col_value" + i); i++) s.append('|').append(p.get("col_value" + i));
            out.add(s.toString());
        }
        return out;
    }
}
