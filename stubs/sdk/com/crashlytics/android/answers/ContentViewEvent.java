/*
 * Stand-in for ContentViewEvent of the Fabric Answers SDK, so the app builds and runs without it.
 * It does no network work; it only holds the content name.
 */
package com.crashlytics.android.answers;

/** A content view to log with {@link Answers#logContentView}. */
public class ContentViewEvent {

    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent{contentName=" + contentName + "}";
    }
}
