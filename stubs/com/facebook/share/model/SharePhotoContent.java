// Stand-in for the Facebook SDK's photo share content.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder {
        private List<SharePhoto> photos;

        public Builder setPhotos(List<SharePhoto> photos) {
            this.photos = photos;
            return this;
        }

        // The content URL is not kept: nothing reads it.
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
