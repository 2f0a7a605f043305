/*
 * Stand-in for Thing of the Google App Indexing API, so the app builds and runs without it.
 * It does no network work; it only holds a name, URL and description.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/** The object an {@link Action} is about. */
public final class Thing {

    private final String name;
    private final Uri url;
    private final String description;

    private Thing(String name, Uri url, String description) {
        this.name = name;
        this.url = url;
        this.description = description;
    }

    @Override
    public String toString() {
        return name + " <" + url + "> " + description;
    }

    /** Builds a {@link Thing}. */
    public static final class Builder {

        private String name;
        private Uri url;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Thing build() {
            return new Thing(name, url, description);
        }
    }
}
