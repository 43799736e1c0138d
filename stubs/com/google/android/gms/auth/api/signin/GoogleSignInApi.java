// Stand-in for Google sign-in: makes the sign-in intent, reads the account chooser's answer, keeps and forgets
// the signed-in account. chooseAccount/cancel act as the user at the chooser; calls records what it was told.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final int SUCCESS = 0, SIGN_IN_CANCELLED = 12501;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        calls.add("getSignInIntent");
        GoogleSignInOptions o = client.signInOptions;
        if (o == null) throw new IllegalStateException("Auth.GOOGLE_SIGN_IN_API was not added to the client");
        return new Intent(ACTION_SIGN_IN).setPackage(client.context.getPackageName())
                .putExtra("serverClientId", o.serverClientId).putExtra("requestEmail", o.requestEmail);
    }

    /**
     * Clears the account at once and returns nothing, where the library's signOut returns a
     * PendingResult completed later.
     */
    public void signOut(GoogleApiClient client) { calls.add("signOut"); signedIn = null; }

    public void revokeAccess(GoogleApiClient client) { calls.add("revokeAccess"); signedIn = null; }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        String id = data.getStringExtra("id");
        GoogleSignInAccount account = id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("idToken"));
        int status = data.getIntExtra("status", SIGN_IN_CANCELLED);
        if (status == SUCCESS && account != null) signedIn = account;
        return new GoogleSignInResult(status, account);
    }

    public GoogleSignInAccount signedIn() { return signedIn; }

    /** The user picks the account with this id on the chooser the sign-in intent opened: the result data. */
    public static Intent chooseAccount(Intent signInIntent, String id) {
        String audience = signInIntent.getStringExtra("serverClientId");
        // The id token is plain text naming audience and subject, not a signed token as the
        // library issues.
        return new Intent().putExtra("status", SUCCESS).putExtra("id", id)
                .putExtra("idToken", audience == null ? null : "aud=" + audience + ";sub=" + id);
    }

    /** The user backs out of the chooser: the result data. */
    public static Intent cancel() { return new Intent().putExtra("status", SIGN_IN_CANCELLED); }
}
