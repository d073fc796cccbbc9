/*
 * Stand-in for the Facebook SDK's SharePhoto (not rebuilt here).
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    /**
     * These are public fields here; the SDK class reads them through getBitmap() and getCaption().
     */
    public final Bitmap bitmap;
    public final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    public static class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
