// Stand-in for Google Play services' GoogleApiClient: holds the activity, the failure listener and the
// sign-in options it was built with; the sign-in stand-in (Auth.GoogleSignInApi) reads them.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    public Activity managedBy;
    public OnConnectionFailedListener failureListener;
    public GoogleSignInOptions signInOptions;

    private GoogleApiClient(Context context) { this.context = context; }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) { client = new GoogleApiClient(context); }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            client.managedBy = activity;
            client.failureListener = listener;
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            if (api.equals(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API)) client.signInOptions = options;
            return this;
        }

        /**
         * Returns the client unconnected and nothing calls the failure listener, where an
         * auto-managed client connects with the activity's lifecycle.
         */
        public GoogleApiClient build() { return client; }
    }
}
