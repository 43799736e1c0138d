// Stand-in for the Facebook SDK's link share content: title, quote, content URL and image URL.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    /**
     * Public here; the SDK's class instead offers getters such as getQuote() and getContentUrl().
     */
    public final String contentTitle, quote;
    public final Uri contentUrl, imageUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.title; quote = b.quote; contentUrl = b.contentUrl; imageUrl = b.imageUrl;
    }

    public static class Builder {
        private String title, quote;
        private Uri contentUrl, imageUrl;

        public Builder setContentTitle(String title) { this.title = title; return this; }
        public Builder setQuote(String quote) { this.quote = quote; return this; }
        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }
        public Builder setImageUrl(Uri url) { imageUrl = url; return this; }
        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
