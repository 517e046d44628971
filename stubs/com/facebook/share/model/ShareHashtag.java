/*
 * Stand-in for the Facebook SDK's ShareHashtag (Facebook sharing needs the Facebook app).
 */
package com.facebook.share.model;

public final class ShareHashtag {
    private ShareHashtag() {
    }

    public static final class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
