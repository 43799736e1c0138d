// Stand-in for the native game behind NativeConnector (a Robolectric shadow of its natives): it
// records and prints every call it receives and answers from the game state it holds.
package com.fenbetra.mbzj;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(NativeConnector.class)
public class ShadowNativeConnector {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The game has loaded its resources once the SDK reported init success. */
    public static volatile boolean loadingFinished = false;
    /** Whether the game, asked about the back key, agrees to leave. */
    public static volatile boolean backAgreed = true;
    public static volatile boolean exited = false;
    public static volatile String userInfo = "{}";

    public static void reset() {
        calls.clear();
        loadingFinished = false;
        backAgreed = true;
        exited = false;
        userInfo = "{}";
    }

    public static void setRole(String roleId, String roleLevel, int roleIngot, int roleLastIngot) {
        try {
            userInfo = new JSONObject().put("role_id", roleId).put("role_level", roleLevel)
                    .put("role_ingot", roleIngot).put("role_last_ingot", roleLastIngot).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<String> events(int eventType) {
        List<String> data = new ArrayList<>();
        String prefix = "onEventFromJava " + eventType + " ";
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    data.add(call.substring(prefix.length()));
                }
            }
        }
        return data;
    }

    private static void record(String call) {
        System.out.println("native <- " + call);
        calls.add(call);
    }

    @Implementation
    protected static void onEventFromJava(int eventType, String data) {
        record("onEventFromJava " + eventType + " " + data);
        if (eventType == NativeConnector.EventType.kEventTypeSDKInitSucc) {
            loadingFinished = true;
        }
    }

    @Implementation
    protected static String getUserInfo() {
        record("getUserInfo");
        return userInfo;
    }

    @Implementation
    protected static boolean onBackKeyDown() {
        record("onBackKeyDown");
        return loadingFinished && backAgreed;
    }

    @Implementation
    protected static void exitApplication() {
        record("exitApplication");
        exited = true;
    }

    @Implementation
    protected static String getIsFinishLoadingRes() {
        return loadingFinished ? "1" : "0";
    }

    @Implementation
    protected static void callLogin(String uid, String loginType, String session, String deviceId,
            String platform, String serverType, String channel, int sdkType, String uuid, String sdkVersion,
            String token) {
        record("callLogin " + String.join(",", Arrays.asList(uid, loginType, session, deviceId, platform,
                serverType, channel, String.valueOf(sdkType), uuid, sdkVersion, token)));
    }
}
