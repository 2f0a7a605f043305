package com.bribevan.androidapp_free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;

/** Starts a screen, then types, picks and taps on it the way a user would, for the screen tests. */
final class ScreenDriver {

    /**
     * Only static helpers, so no instances.
     */
    private ScreenDriver() {
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() drives create, start and resume, so views exist and listeners are attached.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * setText runs text watchers at once, so screens that recompute on typing show the result
     * without a looper idle.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so they run only when it
        // idles.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button and hands the screen the date, as the picker does. */
    static void pick(Activity activity, int button, int y, int m, int d) {
        // The click may open a picker, but the date goes straight to the screen's listener. The
        // screen must implement OnDateChosenListener or the cast throws. m is zero-based, as in
        // Calendar.
        activity.findViewById(button).performClick();
        ((DatePickerFragment.OnDateChosenListener) activity).onDateChosen(new GregorianCalendar(y, m, d).getTime());
    }

    /** Clicks the view with this id, so its handler runs. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Handlers may post work to the main looper. Idling runs it before the caller reads the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the button that shows this text, so its android:onClick handler runs. */
    static void tap(Activity activity, String label) {
        // Searches the whole window depth-first. The first button whose text matches exactly is
        // used.
        Button button = find(activity.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no button " + label);
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Button find(View view, String label) {
        // contentEquals compares the characters of any CharSequence, so styled button text still
        // matches.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
