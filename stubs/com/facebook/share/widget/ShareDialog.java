// Stand-in for the Facebook share dialog: show() starts Facebook's share screen for a result under the one share
// request code, so the callbacks registered by any dialog get it. posted/failed build Facebook's answer.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
    public static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    /**
     * True whenever the SDK is initialized, where the SDK's check also asks whether any share mode
     * can handle the content.
     */
    public boolean canShow(ShareLinkContent content) { return content != null && FacebookSdk.isInitialized(); }

    public void show(ShareLinkContent content) {
        Intent share = new Intent(ACTION_SHARE).putExtra("title", content.contentTitle).putExtra("quote", content.quote)
                .putExtra("contentUrl", String.valueOf(content.contentUrl)).putExtra("imageUrl", String.valueOf(content.imageUrl));
        activity.startActivityForResult(share, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        manager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) callback.onError(new FacebookException(data.getStringExtra("error")));
                else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("postId"))
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                else callback.onCancel();
            }
        });
    }

    /** Facebook's answer when the user posted the share. */
    public static Intent posted(String postId) { return new Intent().putExtra("postId", postId); }

    /** Facebook's answer when the share failed. */
    public static Intent failed(String message) { return new Intent().putExtra("error", message); }
}
