/*
 * Robolectric tests of the Speed converter. enter() picks a unit in the opt_u spinner and types a
 * value into txt_v, then result rows are read by view id through ScreenDriver. start() can write
 * the default "format" preference before building the activity.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.Spinner;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /**
     * Captured when JUnit creates the test instance, so restoreLocale can undo the Locale.GERMANY
     * set by one test.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * A null format leaves the preference unchanged.
     */
    private Speed start(String format) {
        if (format != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("format", format).commit();
        }
        return Robolectric.buildActivity(Speed.class).setup().get();
    }

    private static String row(Speed activity, int id) {
        return text(activity, id);
    }

    private static void enter(Speed activity, int unit, String value) {
        pick(activity, R.id.opt_u, unit);
        type(activity, R.id.txt_v, value);
    }

    @Test
    public void convertsKilometresPerHourIntoEveryUnit() {
        Speed activity = start(null);
        // 100 in unit 8 gives 100 / 3.6 = 27.77778 in row 1, the input unchanged in row 9, and 100
        // / 1.609344 = 62.13712 in row 12, each with at most five decimals.
        enter(activity, 8, "100");
        assertEquals("27.77778", row(activity, 1));
        assertEquals("100", row(activity, 9));
        assertEquals("62.13712", row(activity, 12));
        assertEquals(17, ((android.widget.LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());
    }

    @Test
    public void lastUnitPickedComesBack() {
        // The unit picked in one activity is expected to be selected again in the next one built.
        enter(start(null), 11, "1");
        Speed again = start(null);
        assertEquals(11, ((Spinner) again.findViewById(R.id.opt_u)).getSelectedItemPosition());
    }

    @Test
    public void numberStylesFollowTheFormatPreference() {
        // Row 1 repeats the unit-0 input, so only grouping and the decimal sign change. Format "0"
        // follows the German locale (1.234.567,5), "1" groups in twos after the last three digits
        // (12,34,567.5), and "2" uses US style.
        Locale.setDefault(Locale.GERMANY);
        Speed device = start("0");
        enter(device, 0, "1234567.5");
        assertEquals("1.234.567,5", row(device, 1));

        Speed indian = start("1");
        enter(indian, 0, "1234567.5");
        assertEquals("12,34,567.5", row(indian, 1));

        Speed us = start("2");
        enter(us, 0, "1234567.5");
        assertEquals("1,234,567.5", row(us, 1));
    }
}
