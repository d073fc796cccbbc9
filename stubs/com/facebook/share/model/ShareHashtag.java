/*
 * Stand-in for the Facebook SDK's ShareHashtag (not rebuilt here).
 */
package com.facebook.share.model;

public class ShareHashtag {

    /**
     * The SDK's ShareHashtag exposes the tag through getHashtag(); this stub uses a public field
     * instead.
     */
    public final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
