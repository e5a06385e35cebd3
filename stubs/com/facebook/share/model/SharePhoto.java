// Stand-in for the Facebook SDK's shared photo.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    private final String caption;

    private SharePhoto(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public static class Builder {
        private String caption;

        // The bitmap is not kept: nothing reads it.
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(caption);
        }
    }
}
