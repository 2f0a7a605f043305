/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK, so the app builds and runs without it.
 * It does no network work: a request only carries the content URL it was given.
 */
package com.google.android.gms.ads;

/** An ad request; holds the optional content URL set on its builder. */
public final class AdRequest {

    private final String contentUrl;

    private AdRequest(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** The content URL given to the builder, or null when none was set. */
    public String getContentUrl() {
        return contentUrl;
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(contentUrl);
        }
    }
}
