package com.bribevan.androidapp_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The unit converters on activity_unit_converter: one unit typed, every unit in the rows. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static void pick(Activity a, int unit) {
        ((Spinner) a.findViewById(R.id.opt_u)).setSelection(unit);
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String row(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts c, picks unit, types value into txt_v. */
    static <T extends Activity> T convert(Class<T> c, int unit, String value) {
        T a = start(c);
        pick(a, unit);
        type(a, R.id.txt_v, value);
        return a;
    }

    @Test
    public void acceleration() {
        Activity a = convert(Acceleration.class, 13, "1");
        assertEquals("9.80665", row(a, 1));
        assertEquals("32.17405", row(a, 6));
    }

    @Test
    public void area() {
        Activity a = convert(Area.class, 5, "1");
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
    }

    @Test
    public void paceAndSpeed() {
        Activity a = convert(Pace.class, 5, "5");
        assertEquals("30", row(a, 4));
        assertEquals("12", row(a, 8));
        type(a, R.id.txt_v, "");
        pick(a, 7);
        type(a, R.id.txt_v, "12");
        assertEquals("5", row(a, 6));
    }
}
