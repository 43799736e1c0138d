// Stand-in for loopj's SmartImageView (android-smart-image-view, not on Maven Central): an ImageView
// that downloads its URL on a background thread and shows the decoded bitmap.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private String url;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the image in the background; a later call wins over a load still running. */
    public void setImageUrl(final String _url) {
        url = _url;
        // Every call downloads the image again, unlike loopj's SmartImageView, which first looks
        // in its memory and disk cache.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(_url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && _url.equals(url)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
