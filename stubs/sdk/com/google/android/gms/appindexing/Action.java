/*
 * Stand-in for Action of the Google App Indexing API, so the app builds and runs without it.
 * It does no network work; it only holds a type, an object and a status.
 */
package com.google.android.gms.appindexing;

/** A user action on a {@link Thing}, such as viewing it. */
public final class Action {

    private final String type;
    private final Thing object;
    private final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    @Override
    public String toString() {
        return type + " " + object + " " + actionStatus;
    }

    /** Builds an {@link Action}. */
    public static final class Builder {

        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
