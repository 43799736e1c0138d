// Stand-in for a signed-in Google account: its id and the id token issued for the requested server client id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, idToken;

    GoogleSignInAccount(String id, String idToken) { this.id = id; this.idToken = idToken; }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }
}
