package com.bribevan.androidapp_free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The finance calculators of Main's first group, the loan schedule and the payment options. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void pick(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static String calculate(Activity a) {
        a.findViewById(R.id.btn_calculate).performClick();
        return ((TextView) a.findViewById(R.id.tv_out)).getText().toString();
    }

    @Test
    public void simpleInterestAtAYearlyRateForMonths() {
        SimpleInterest a = start(SimpleInterest.class);
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "6");
        pick(a, R.id.opt_t, 1);
        assertEquals("Interest: 60.00\nMaturity amount: 1,060.00", calculate(a));
    }

    @Test
    public void compoundInterestTimeIsGivenInTheChosenUnit() {
        CompoundInterest a = start(CompoundInterest.class);
        pick(a, R.id.opt_s, 3);
        type(a, R.id.txt_a, "1210");
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "10");
        pick(a, R.id.opt_t, 1);
        assertEquals("Time period: 24.00 months", calculate(a));
    }
}
