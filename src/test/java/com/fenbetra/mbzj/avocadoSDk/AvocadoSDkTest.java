/*
 * Checks sharing started by native submission type 12. Platform 3 opens the Facebook ShareDialog
 * as an activity for result, and its result goes back to native as a share-result event. That
 * event carries share_result plus the share type, platform and title. Other platforms start no
 * activity at all.
 */
package com.fenbetra.mbzj.avocadoSDk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.share.widget.ShareDialog;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeCalls;
import com.fenbetra.mbzj.NativeConnector.EventType;
import com.fenbetra.mbzj.ShadowNativeConnector;
import com.fenbetra.mbzj.Waits;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AvocadoSDkTest {
    private GameActivity activity;

    @Before
    public void start() {
        ShadowNativeConnector.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * share_type is sent as the string "2" and comes back as the number 2 in the result.
     */
    private IntentForResult share(int platform) {
        NativeCalls.submit(12, "{\"share_platform\":" + platform + ",\"share_type\":\"2\",\"share_content\":\"c\","
                + "\"share_title\":\"t\",\"share_imgurl\":\"http://i.example/a.png\",\"share_contenturl\":\"http://u.example/\"}");
        // This is null when the submission started no activity.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static List<String> results() {
        return ShadowNativeConnector.events(EventType.kEventTypeShareResult);
    }

    @Test
    public void facebookShareResultReachesNative() throws Exception {
        IntentForResult shown = share(3);
        assertEquals(List.of(ShareDialog.ACTION_SHARE, "t", "c", "http://u.example/", "http://i.example/a.png"),
                List.of(shown.intent.getAction(), shown.intent.getStringExtra("title"), shown.intent.getStringExtra("quote"),
                        shown.intent.getStringExtra("contentUrl"), shown.intent.getStringExtra("imageUrl")));
        // An OK result with a post id is the only case reported as a successful share.
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, ShareDialog.posted("post1"));
        Waits.until(() -> !results().isEmpty());
        JSONObject result = new JSONObject(results().get(0));
        assertEquals(true, result.getBoolean("share_result"));
        assertEquals(List.of(2, 3, "t"), List.of(result.getInt("share_type"), result.getInt("share_platform"), result.getString("share_title")));
    }

    @Test
    public void cancelledOrFailedShareIsFalseAndOtherPlatformsShareNothing() throws Exception {
        // Platform 2 starts nothing.
        assertEquals(null, share(2));
        IntentForResult shown = share(3);
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        // A cancel and an OK carrying an error are both reported with share_result false, one
        // event each.
        shadowOf(activity).receiveResult(share(3).intent, Activity.RESULT_OK, ShareDialog.failed("network"));
        Waits.until(() -> results().size() == 2);
        for (String r : results()) assertEquals(false, new JSONObject(r).getBoolean("share_result"));
    }
}
