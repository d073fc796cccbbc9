/*
 * Stand-in for the Facebook SDK's SharePhotoContent (not rebuilt here).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {

    /**
     * These public fields stand in for the SDK's getPhotos() and getShareHashtag() accessors.
     */
    public final List<SharePhoto> photos;
    public final ShareHashtag hashtag;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
        hashtag = builder.hashtag;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
