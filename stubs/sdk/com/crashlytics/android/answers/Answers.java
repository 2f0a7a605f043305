/*
 * Stand-in for Answers of the Fabric Answers SDK, so the app builds and runs without it.
 * It does no network work: logContentView only logs the event and keeps the last one.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/** Records content views. */
public class Answers {

    private static final String TAG = "AnswersStub";
    private static final Answers INSTANCE = new Answers();

    private ContentViewEvent lastContentView;

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logContentView(ContentViewEvent event) {
        lastContentView = event;
        Log.d(TAG, "logContentView " + event);
    }

    /** The event last passed to {@link #logContentView}, or null. */
    public synchronized ContentViewEvent getLastContentView() {
        return lastContentView;
    }

    /** The content name of the last logged event, or null. */
    public synchronized String getLastContentName() {
        return lastContentView == null ? null : lastContentView.getContentName();
    }
}
