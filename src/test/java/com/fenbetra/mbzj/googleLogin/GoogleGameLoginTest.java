/*
 * Covers Google sign-in through SDKManager. doLogin starts the sign-in intent with request code
 * 9001. Its result shows a toast and, on success, calls native callLogin with the account id, the
 * device id and token fields. switchAccount signs out before signing in again, which
 * Auth.GoogleSignInApi.calls records.
 */
package com.fenbetra.mbzj.googleLogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.SDKManager;
import com.fenbetra.mbzj.ShadowNativeConnector;
import com.fenbetra.mbzj.Waits;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.valravan.mbzj.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameLoginTest {
    private GameActivity activity;

    @Before
    public void start() {
        ShadowNativeConnector.reset();
        // Set before the activity is built, so that d1e2 appears in the callLogin arguments.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1e2");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private IntentForResult signInStarted() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(9001, started.requestCode);
        return started;
    }

    private static List<String> logins() {
        // Native calls are recorded as the name followed by the arguments; only the logins are
        // kept.
        return ShadowNativeConnector.calls.stream().filter(c -> c.startsWith("callLogin ")).toList();
    }

    @Test
    public void chosenAccountLogsNativeIn() {
        SDKManager.getInstance().doLogin();
        Intent signIn = signInStarted().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInApi.chooseAccount(signIn, "g42"));
        // This is the success toast text.
        assertEquals("로그인 성공", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> !logins().isEmpty());
        assertEquals("callLogin g42,1,111111111,d1e2,ANDROID-KOREA,1,google,1,U,4.14.1,aud="
                + activity.getString(R.string.server_client_id) + ";sub=g42", logins().get(0).replaceFirst(",[0-9a-f-]{36},", ",U,"));
    }

    @Test
    public void cancelledSignInShowsFailureToast() {
        SDKManager.getInstance().doLogin();
        shadowOf(activity).receiveResult(signInStarted().intent, Activity.RESULT_CANCELED, GoogleSignInApi.cancel());
        assertEquals("로그인 실패", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> true);
        assertEquals(List.of(), logins());
    }

    @Test
    public void switchAccountSignsOutBeforeTheNewSignIn() {
        SDKManager.getInstance().doLogin();
        Intent signIn = signInStarted().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInApi.chooseAccount(signIn, "g42"));
        // Cleared so that only the switch's calls remain.
        Auth.GoogleSignInApi.calls.clear();
        SDKManager.getInstance().switchAccount();
        signInStarted();
        // signOut runs before the new sign-in intent, and afterwards no account is signed in.
        assertEquals(List.of("signOut", "getSignInIntent"), Auth.GoogleSignInApi.calls);
        assertEquals(null, Auth.GoogleSignInApi.signedIn());
    }

    @Test
    public void resultsOfOtherRequestsAreNotSignIns() {
        SDKManager.getInstance().doLogin();
        Intent signIn = signInStarted().intent;
        // Request code 9002 is not the sign-in code, so the result is ignored: no toast and no
        // login.
        GoogleGameLogin.getInstance().onActivityResult(9002, Activity.RESULT_OK, GoogleSignInApi.chooseAccount(signIn, "g42"));
        Waits.until(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), logins());
    }
}
