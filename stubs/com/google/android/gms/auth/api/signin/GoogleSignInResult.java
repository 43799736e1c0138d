// Stand-in for a Google sign-in result: the chooser's status and the chosen account, if any.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final int status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(int status, GoogleSignInAccount account) { this.status = status; this.account = account; }

    public boolean isSuccess() { return status == GoogleSignInApi.SUCCESS && account != null; }

    public GoogleSignInAccount getSignInAccount() { return account; }
}
