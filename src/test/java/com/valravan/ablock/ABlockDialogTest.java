/*
 * For each manifest cp_id and cp_os pair, a fresh ABlockDialog shows a customer-service address.
 * Its name part depends on cp_id, and on cp_os only for 1387874931. An unknown or absent cp_id
 * gives google.
 */
package com.valravan.ablock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The block dialog's CS address follows the manifest's cp_id (and cp_os for one cp_id). */
@RunWith(RobolectricTestRunner.class)
public class ABlockDialogTest {
    @Test
    public void csAddressFollowsCpIdAndCpOs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity's own manifest meta-data bundle is edited in place, so each new dialog
        // reads that case's values.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Each case holds cp_id, cp_os and the expected name part.
        String[][] cases = {{null, "1", "google"}, {"1387874931", "3", "naver"}, {"1387874931", "1", "kakao"},
                {"1414046566", "1", "kakao"}, {"1427155918", "1", "sg"}, {"42", "1", "google"}};
        for (String[] c : cases) {
            // A null cp_id leaves the key unset, and later cases overwrite it, so the order of
            // cases matters.
            if (c[0] != null) meta.putString("com.valravan.cp_id", c[0]);
            meta.putString("com.valravan.cp_os", c[1]);
            ABlockDialog dialog = new ABlockDialog(activity);
            dialog.showABlock();
            TextView address = dialog.findViewById(activity.getResources().getIdentifier("tv_cs_address", "id", activity.getPackageName()));
            assertEquals(c[2] + ".cs@support.example", address.getText().toString());
        }
    }
}
