/*
 * Drives every unit-converter screen under Robolectric through the ScreenDriver helpers and checks
 * the formatted rows they show. Most tests start a screen, pick a unit in the opt_u spinner, type
 * a value and read numbered rows; the feet-and-inches, stone-and-pound, degree-minute-second and
 * hour-minute-second units swap in two or three input fields instead of txt_v. partialsReadAsEmpty
 * checks that half-typed numbers are read like an empty field. The last two tests loop over the
 * SCREENS list: one checks that the chosen unit is restored on a fresh start, the other that the
 * favourite menu item adds and then removes the screen's name in the "favorites" preferences.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.start;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unit converters (Main's group 6): one unit typed, every unit in the rows; restored unit and star on all. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /**
     * Every converter screen keeps its unit spinner under the same id, opt_u, so one helper serves
     * them all.
     */
    static void pick(Activity a, int unit) {
        ScreenDriver.pick(a, R.id.opt_u, unit);
    }

    static String row(Activity a, int id) {
        return text(a, id);
    }

    /** Starts c, picks unit, types value into txt_v. */
    static <T extends Activity> T convert(Class<T> c, int unit, String value) {
        // The unit is picked before the value is typed, so the rows are computed for the chosen
        // unit when the text arrives.
        T a = start(c);
        pick(a, unit);
        type(a, R.id.txt_v, value);
        return a;
    }

    /** Types each partial number over a whole one in field, then value into next unless next is 0:
     *  the row reads as with field left empty. */
    static void partialsReadAsEmpty(Activity a, int field, int next, String value, int row) {
        // The first pass types "" and stores that row as the reference, so the later "-", "." and
        // "1e" passes must match what an empty field shows.
        String empty = null;
        for (String text : new String[] {"", "-", ".", "1e"}) {
            // Typing 7 first puts a real number in the field, so a partial that left the old value
            // in use would give a different row and fail.
            type(a, field, "7");
            type(a, field, text);
            if (next != 0) {
                // Retyping the companion field after each partial puts back a full number beside
                // it, so only the partial field is empty-like.
                type(a, next, value);
            }
            if (empty == null) {
                empty = row(a, row);
            }
            // The partial text is the assertion message, so a failure names which partial broke.
            assertEquals(text, empty, row(a, row));
        }
    }

    @Test
    public void acceleration() {
        Activity a = convert(Acceleration.class, 13, "1");
        // 32.17405 is about 9.80665 / 0.3048, so rows 1 and 6 differ by the metre-to-foot factor.
        assertEquals("9.80665", row(a, 1));
        assertEquals("32.17405", row(a, 6));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    @Test
    public void area() {
        Activity a = convert(Area.class, 5, "1");
        // 0.40469 is 4,046.85642 / 10,000, so rows 1 and 7 are the same area in square metres and
        // hectares.
        assertEquals("4,046.85642", row(a, 1));
        assertEquals("0.40469", row(a, 7));
    }

    @Test
    public void volume() {
        Activity a = convert(Volume.class, 13, "1");
        assertEquals("3.78541", row(a, 2));
        assertEquals("128", row(a, 17));
        assertEquals("0.03175", row(a, 6));
    }

    @Test
    public void density() {
        Activity a = convert(Density.class, 0, "1");
        assertEquals("1,000", row(a, 2));
        assertEquals("62.42796", row(a, 8));
    }

    @Test
    public void pressure() {
        Activity a = convert(Pressure.class, 0, "1");
        assertEquals("101,325", row(a, 3));
        assertEquals("14.69595", row(a, 4));
    }

    @Test
    public void energy() {
        Activity a = convert(Energy.class, 5, "1");
        assertEquals("3,600,000", row(a, 1));
        assertEquals("860.42065", row(a, 4));
    }

    @Test
    public void fuelEconomy() {
        // Typing 8: row 1 expects 100 / 8 = 12.5, and row 5 expects 100 / 29.40182 = 3.40115, the
        // reciprocal of row 2 scaled by 100.
        Activity a = convert(FuelEconomy.class, 3, "8");
        assertEquals("12.5", row(a, 1));
        assertEquals("29.40182", row(a, 2));
        assertEquals("3.40115", row(a, 5));
    }

    @Test
    public void volumeFlow() {
        Activity a = convert(VolumeFlow.class, 13, "1");
        assertEquals("3.78541", row(a, 17));
        assertEquals("0.13368", row(a, 5));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    @Test
    public void paceAndSpeed() {
        Activity a = convert(Pace.class, 5, "5");
        assertEquals("30", row(a, 4));
        assertEquals("12", row(a, 8));
        // The field is cleared before the unit changes, so the 12 typed next is the only value in
        // play.
        type(a, R.id.txt_v, "");
        pick(a, 7);
        type(a, R.id.txt_v, "12");
        assertEquals("5", row(a, 6));
    }

    @Test
    public void lengthFeetAndInches() {
        Activity a = start(Length.class);
        pick(a, 1);
        // Unit 1 hides the single field and shows the two-field layout, so the value goes into
        // txt_v1 and txt_v2.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.unit_double).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.unit_single).getVisibility());
        type(a, R.id.txt_v1, "5");
        type(a, R.id.txt_v2, "6");
        // 5 and 6 in the two fields give 5 × 12 + 6 = 66 in row 6, and 66 × 0.0254 = 1.6764 in row
        // 1.
        assertEquals("1.6764", row(a, 1));
        assertEquals("66", row(a, 6));
        // Each field is checked on its own while the other holds its full value.
        partialsReadAsEmpty(a, R.id.txt_v2, R.id.txt_v1, "5", 1);
        partialsReadAsEmpty(a, R.id.txt_v1, R.id.txt_v2, "6", 1);
        pick(a, 0);
        type(a, R.id.txt_v, "1");
        assertEquals("3 - 3 2/4", row(a, 2));
        assertEquals("1.09361", row(a, 7));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 7);
    }

    @Test
    public void weightStonesAndPounds() {
        Activity a = start(Weight.class);
        pick(a, 2);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.unit_double).getVisibility());
        type(a, R.id.txt_v1, "10");
        type(a, R.id.txt_v2, "7");
        assertEquals("66.67808", row(a, 1));
        // 10 and 7 give 10 × 14 + 7 = 147 in row 2.
        assertEquals("147", row(a, 2));
        partialsReadAsEmpty(a, R.id.txt_v2, R.id.txt_v1, "10", 1);
        partialsReadAsEmpty(a, R.id.txt_v1, R.id.txt_v2, "7", 1);
        pick(a, 0);
        type(a, R.id.txt_v, "100");
        // 100 typed shows 15 in the first part and 10 in the second: 15 × 14 = 210, leaving about
        // 10.46, which reads as 10.
        assertEquals("15 - 10", row(a, 3));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 3);
    }

    @Test
    public void angleDegreesMinutesSeconds() {
        Activity a = start(Angle.class);
        pick(a, 1);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.unit_triple).getVisibility());
        type(a, R.id.txt_v31, "10");
        type(a, R.id.txt_v32, "30");
        type(a, R.id.txt_v33, "36");
        // 10, 30 and 36 give 10 + 30/60 + 36/3600 = 10.51.
        assertEquals("10.51", row(a, 1));
        partialsReadAsEmpty(a, R.id.txt_v32, R.id.txt_v31, "10", 1);
        partialsReadAsEmpty(a, R.id.txt_v31, R.id.txt_v32, "30", 1);
        pick(a, 10);
        type(a, R.id.txt_v, "1");
        assertEquals("57.29578", row(a, 1));
        // The same 57.29578 is split into parts: 0.29578 × 60 = 17.7468, and 0.7468 × 60 ≈ 45.
        assertEquals("57° 17′ 45″", row(a, 2));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    @Test
    public void timeHoursMinutesSeconds() {
        Activity a = start(Time.class);
        pick(a, 0);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.unit_hms).getVisibility());
        type(a, R.id.txt_vt1, "1");
        type(a, R.id.txt_vt2, "30");
        type(a, R.id.txt_vt3, "15");
        // 1, 30 and 15 give 3600 + 1800 + 15 = 5,415.
        assertEquals("5,415", row(a, 5));
        partialsReadAsEmpty(a, R.id.txt_vt1, R.id.txt_vt2, "30", 5);
        partialsReadAsEmpty(a, R.id.txt_vt2, R.id.txt_vt3, "15", 5);
        partialsReadAsEmpty(a, R.id.txt_vt3, R.id.txt_vt1, "1", 5);
        pick(a, 4);
        type(a, R.id.txt_v, "5399.99");
        // 5399.99 is 1 : 29 : 59.99, so the expected 1 : 30 : 0 has the rounded seconds carried
        // into the minutes instead of showing 60.
        assertEquals("1 : 30 : 0", row(a, 1));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    /**
     * Screens that use the opt_u spinner; the favourite test adds three more that are kept out of
     * the restore check.
     */
    static final Class<?>[] SCREENS = {Acceleration.class, Area.class, Volume.class, Density.class,
            Pressure.class, Energy.class, FuelEconomy.class, VolumeFlow.class, Pace.class,
            Length.class, Weight.class, Angle.class, Time.class, Temperature.class,
            CurrencyConverter.class, NumberConverter.class, BaseConverter.class, DataRate.class,
            DataStorage.class};

    @Test
    public void lastUnitComesBackOnEveryScreen() {
        for (Class<?> c : SCREENS) {
            Activity a = start((Class<? extends Activity>) c);
            // The last position is used because it differs from position 0, which is where a fresh
            // spinner starts.
            int last = ((Spinner) a.findViewById(R.id.opt_u)).getCount() - 1;
            pick(a, last);
            // A second, separate start of the same class must show the saved selection, so the
            // unit has to be stored outside the first instance.
            Spinner again = start((Class<? extends Activity>) c).findViewById(R.id.opt_u);
            // The screen's simple name is the message, so a failure names the screen.
            assertEquals(c.getSimpleName(), last, again.getSelectedItemPosition());
        }
    }

    @Test
    public void favouriteStarTogglesOnEveryScreen() {
        android.content.SharedPreferences fav = RuntimeEnvironment.getApplication()
                .getSharedPreferences("favorites", Context.MODE_PRIVATE);
        java.util.List<Class<?>> all = new java.util.ArrayList<>(Arrays.asList(SCREENS));
        all.addAll(Arrays.asList(HeightConverter.class, AhKwh.class, KwhAh.class));
        for (Class<?> c : all) {
            Activity a = start((Class<? extends Activity>) c);
            // clickMenuItem returns true only when the menu item was found and handled.
            assertTrue(shadowOf(a).clickMenuItem(R.id.action_fav));
            // The check is a substring test on the stored string, read from the preferences after
            // each click.
            assertTrue(c.getSimpleName(), fav.getString("fav_list_debug", "").contains(c.getSimpleName()));
            // The second click must take the name out again, so each screen is left unstarred for
            // the screens that follow.
            shadowOf(a).clickMenuItem(R.id.action_fav);
            assertFalse(c.getSimpleName(), fav.getString("fav_list_debug", "").contains(c.getSimpleName()));
        }
    }
}
