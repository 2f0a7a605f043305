/*
 * Checks the remaining converter screens using helpers shared with the main converter tests
 * together with the screen driver. The height, base and battery screens are started directly and
 * driven by typing. No test here taps a button: each result is read straight after a value is
 * typed or a unit is picked.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ConvertersTest.convert;
import static com.bribevan.androidapp_free.ConvertersTest.partialsReadAsEmpty;
import static com.bribevan.androidapp_free.ConvertersTest.pick;
import static com.bribevan.androidapp_free.ConvertersTest.row;
import static com.bribevan.androidapp_free.ScreenDriver.start;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temperature and Main's group 7: currency, height, number names, bases, data, batteries. */
@RunWith(RobolectricTestRunner.class)
public class OtherConvertersTest {

    @Test
    public void temperature() {
        // The three rows match 100 read as Celsius: 212.0 °F, 100.0 °C and 373.15 K.
        Activity a = convert(Temperature.class, 1, "100");
        assertEquals("212.0", row(a, R.id.res0));
        assertEquals("100.0", row(a, R.id.res1));
        assertEquals("373.15", row(a, R.id.res2));
    }

    @Test
    public void currencyThroughTheEuroTable() {
        Activity a = convert(CurrencyConverter.class, 1, "100");
        assertEquals("93.77", row(a, 1));
        assertEquals("82.45", row(a, 7));
        assertEquals("8,278.65", row(a, 23));
        // The results layout holds 31 child rows.
        assertEquals(31, ((LinearLayout) a.findViewById(R.id.linearLayout)).getChildCount());
    }

    @Test
    public void heightCarriesTwelveInchesIntoFeet() {
        Activity a = start(HeightConverter.class);
        // 180 / 2.54 = 70.87 in, rounded to 71 = 5 ft 11 in. 182.6 / 2.54 = 71.89, rounded to 72,
        // so the 12 inches carry into a sixth foot.
        type(a, R.id.txt_h, "180");
        assertEquals("5 ft 11 in", row(a, R.id.tv_out));
        type(a, R.id.txt_h, "182.6");
        assertEquals("6 ft 0 in", row(a, R.id.tv_out));
        partialsReadAsEmpty(a, R.id.txt_h, 0, null, R.id.tv_out);
        ((RadioButton) a.findViewById(R.id.rb_i)).setChecked(true);
        // Choosing imperial shows the feet and inches fields.
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_imperial).getVisibility());
        type(a, R.id.txt_hft, "5");
        type(a, R.id.txt_hin, "10");
        // 5 ft 10 in = 70 in × 2.54 = 177.8, shown rounded as 178 cm.
        assertEquals("178 cm", row(a, R.id.tv_out));
        // Each imperial field is checked while the other one holds its earlier value.
        partialsReadAsEmpty(a, R.id.txt_hft, R.id.txt_hin, "10", R.id.tv_out);
        partialsReadAsEmpty(a, R.id.txt_hin, R.id.txt_hft, "5", R.id.tv_out);
    }

    @Test
    public void numberNames() {
        Activity a = convert(NumberConverter.class, 4, "1");
        assertEquals("Number Converter", a.getTitle().toString());
        assertEquals("10", row(a, 1));
        assertEquals("10,000", row(a, 3));
        assertEquals("100", row(a, 4));
    }

    @Test
    public void baseConverterBases() {
        Activity a = start(BaseConverter.class);
        type(a, R.id.txt_dv, "255");
        // 255 is 11111111 in binary, 377 in octal and ff in hexadecimal.
        assertEquals("11111111", row(a, R.id.res1));
        assertEquals("377", row(a, R.id.res2));
        assertEquals("ff", row(a, R.id.res3));
        pick(a, 3);
        // Switching the input to position 3 swaps the decimal field for the hexadecimal one, which
        // arrives holding the current value.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_hv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txt_dv).getVisibility());
        assertEquals("ff", row(a, R.id.txt_hv));
        type(a, R.id.txt_hv, "1A");
        // Hex 1A = 16 + 10 = 26.
        assertEquals("26", row(a, R.id.res0));
        pick(a, 2);
        type(a, R.id.txt_ov, "17");
        // 8 is not an octal digit, so the field keeps 17, which is 8 + 7 = 15 in decimal.
        type(a, R.id.txt_ov, "178");
        assertEquals("17", row(a, R.id.txt_ov));
        assertEquals("15", row(a, R.id.res0));
        pick(a, 1);
        type(a, R.id.txt_bv, "101");
        // Binary 101 = 4 + 1 = 5.
        assertEquals("5", row(a, R.id.res0));
    }

    @Test
    public void dataRate() {
        Activity a = convert(DataRate.class, 4, "1");
        assertEquals("8,000", row(a, 1));
        assertEquals("7.8125", row(a, 4));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    @Test
    public void dataStorage() {
        Activity a = convert(DataStorage.class, 3, "2");
        assertEquals("16,384", row(a, 1));
        assertEquals("2.048", row(a, 3));
        partialsReadAsEmpty(a, R.id.txt_v, 0, null, 1);
    }

    @Test
    public void ampereHoursToWattHours() {
        Activity a = start(AhKwh.class);
        type(a, R.id.txt_i, "50");
        // Only the capacity was typed, so 600 implies the voltage field starts at 12: 50 × 12 =
        // 600. With 24 V the capacity becomes 1,200.
        assertEquals("Battery capacity: 600.00 watt-hours (wh)", row(a, R.id.tv_out));
        type(a, R.id.txt_v, "24");
        assertEquals("Battery capacity: 1,200.00 watt-hours (wh)", row(a, R.id.tv_out));
    }

    @Test
    public void wattHoursToAmpereHours() {
        Activity a = start(KwhAh.class);
        type(a, R.id.txt_w, "1200");
        // 1200 Wh / 12 V = 100 Ah, again using the starting voltage. A zero voltage is reported as
        // invalid instead of being divided by.
        assertEquals("Battery capacity: 100 ampere-hours (Ah)", row(a, R.id.tv_out));
        type(a, R.id.txt_v, "0");
        assertEquals("Invalid input", row(a, R.id.tv_out));
    }
}
