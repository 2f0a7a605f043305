/*
 * Stand-in for Answers of the Fabric Answers SDK, so the app builds and runs without it.
 * It does no network work: logContentView only logs the event.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/** Logs content views. */
public class Answers {

    private static final String TAG = "AnswersStub";
    private static final Answers INSTANCE = new Answers();


    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, "logContentView " + event);
    }
}
