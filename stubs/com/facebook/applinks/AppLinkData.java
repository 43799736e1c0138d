// Stand-in for Facebook's deferred app links: this install came from no link, so the handler gets null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler { void onDeferredAppLinkDataFetched(AppLinkData appLinkData); }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) { this.targetUri = targetUri; }

    public Uri getTargetUri() { return targetUri; }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // Answers synchronously here; the SDK fetches in the background.
        handler.onDeferredAppLinkDataFetched(null);
    }
}
