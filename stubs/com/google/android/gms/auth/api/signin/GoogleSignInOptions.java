// Stand-in for Google sign-in options: whether the e-mail and an id token (for which server client id) are requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    public final boolean requestEmail;
    public final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean email;
        private String clientId;

        public Builder(GoogleSignInOptions base) { email = base.requestEmail; clientId = base.serverClientId; }

        public Builder requestEmail() { email = true; return this; }

        /**
         * A later call replaces the id; the library rejects a second, different server client id.
         */
        public Builder requestIdToken(String serverClientId) { clientId = serverClientId; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(email, clientId); }
    }
}
