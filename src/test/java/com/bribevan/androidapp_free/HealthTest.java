/*
 * Checks the health calculators: age from two picked dates, BMI with body fat and BMR in both unit
 * systems, ideal weight, calorie needs, calories burnt and running pace. Age dates go through the
 * real DatePickerFragment dialog, and two cases set the JVM default time zone, which restoreZone
 * puts back after every test.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.start;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/** Health screens (Main group 2). */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /**
     * JUnit makes a new instance for each test, so this holds the zone in force when that test
     * began.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static void chooseDate(Age a, int button, int year, int month, int day) {
        // Tapping the date button shows the fragment tagged "datePicker", which is looked up to
        // reach its dialog.
        tap(a, button);
        DatePickerFragment picker = (DatePickerFragment)
                a.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        // The positive button delivers the date, and idling the main looper runs whatever that
        // click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ageCountsBetweenTwoPickedDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Age a = start(Age.class);
        // Months are zero-based as in Calendar, so 0 is January and 2 is March.
        chooseDate(a, R.id.dp1, 1990, 0, 15);
        chooseDate(a, R.id.dp2, 2020, 2, 20);
        assertEquals("Mar 20, 2020", text(a, R.id.editText2));
        assertTrue(text(a, R.id.textView2).startsWith("Age: 30 years 2 months 5 days\n"
                + "Months: 362 months 5 days\nWeeks: 1,574 weeks 4 days\nDays: 11,022\n"));

        // the days borrowed come from the whole month before the end date, never below zero
        chooseDate(a, R.id.dp1, 2023, 0, 31);
        chooseDate(a, R.id.dp2, 2023, 2, 1);
        assertTrue(text(a, R.id.textView2).startsWith("Age: 0 years 1 months 1 days\n"
                + "Months: 1 months 1 days\nWeeks: 4 weeks 1 days\nDays: 29\n"));
        chooseDate(a, R.id.dp1, 2022, 2, 30);
        chooseDate(a, R.id.dp2, 2023, 2, 29);
        assertTrue(text(a, R.id.textView2).startsWith("Age: 0 years 11 months 29 days\n"));

        // a spring daylight-saving change loses no day
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        a = start(Age.class);
        chooseDate(a, R.id.dp1, 2023, 0, 1);
        chooseDate(a, R.id.dp2, 2023, 6, 1);
        // Jan 1 to Jul 1 2023 is 31 + 28 + 31 + 30 + 31 + 30 = 181 days, though it crosses the
        // spring clock change.
        assertTrue(text(a, R.id.textView2).contains("\nDays: 181\n"));
    }

    private static BMI bmi(boolean imperial, String sex) {
        BMI a = start(BMI.class);
        // rb_i switches to imperial fields before anything is typed.
        if (imperial) tap(a, R.id.rb_i);
        type(a, R.id.txt_a, "30");
        // Sex spinner position 1 is used for "male", 0 for anything else.
        pick(a, R.id.opt_s, sex.equals("male") ? 1 : 0);
        return a;
    }

    @Test
    public void bmiInMetricUnits() {
        BMI a = bmi(false, "male");
        type(a, R.id.txt_h, "175");
        type(a, R.id.txt_w, "70");
        tap(a, R.id.btn_calculate);
        // 70 / 1.75² ≈ 22.86; BMR 10 × 70 + 6.25 × 175 − 5 × 30 + 5 = 1648.75; body fat 1.2 ×
        // 22.86 + 0.23 × 30 − 16.2 ≈ 18.13.
        assertEquals("Body mass index (BMI): 22.86\nBody fat: 18.13%\n"
                + "Basal metabolic rate (BMR): 1,648.75 calories/day", text(a, R.id.tv_out));
    }

    @Test
    public void bmiInImperialUnits() {
        BMI a = bmi(true, "female");
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_imperial).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_metric).getVisibility());
        type(a, R.id.txt_hft, "5");
        type(a, R.id.txt_hin, "9");
        type(a, R.id.txt_wlb, "154");
        tap(a, R.id.btn_calculate);
        // 5 ft 9 in is 69 in: 703 × 154 / 69² ≈ 22.74; body fat 1.2 × 22.74 + 6.9 − 5.4 ≈ 28.79.
        assertEquals("Body mass index (BMI): 22.74\nBody fat: 28.79%\n"
                + "Basal metabolic rate (BMR): 1,482.91 calories/day", text(a, R.id.tv_out));
    }

    @Test
    public void bmiReportsAnEmptyWeight() {
        BMI a = bmi(false, "male");
        type(a, R.id.txt_h, "175");
        tap(a, R.id.btn_calculate);
        // Height is given but weight is left empty.
        assertEquals("Invalid input", text(a, R.id.tv_out));
    }

    @Test
    public void idealWeightForAHeight() {
        IdealWeight a = start(IdealWeight.class);
        type(a, R.id.txt_h, "180");
        tap(a, R.id.btn_calculate);
        // 18.5 × 1.8² = 59.94 and 24.99 × 1.8² ≈ 80.97.
        assertEquals("Healthy weight range: 59.94 kilograms (kg) - 80.97 kilograms (kg)",
                text(a, R.id.tv_out));
    }

    @Test
    public void calorieIntakeForASedentaryWoman() {
        CalorieIntake a = start(CalorieIntake.class);
        type(a, R.id.txt_h, "170");
        type(a, R.id.txt_w, "65");
        type(a, R.id.txt_a, "30");
        tap(a, R.id.btn_calculate);
        // 10 × 65 + 6.25 × 170 − 5 × 30 − 161 = 1401.5, and 1401.5 × 1.4 = 1962.10.
        assertEquals("Daily calorie needs: 1,962.10 calories/day", text(a, R.id.tv_out));
    }

    @Test
    public void calorieBurntWalkingKilometres() {
        CalorieBurnt a = start(CalorieBurnt.class);
        type(a, R.id.txt_d, "3");
        pick(a, R.id.opt_d, 1);
        type(a, R.id.txt_w, "70");
        tap(a, R.id.btn_calculate);
        assertEquals("Calories Burnt: 187.85 kilocalories (kcal)", text(a, R.id.tv_out));
    }

    @Test
    public void runningPacePerKilometre() {
        RunningPace a = start(RunningPace.class);
        type(a, R.id.txt_d, "10");
        pick(a, R.id.opt_d, 1);
        type(a, R.id.txt_m, "50");
        pick(a, R.id.opt_u, 5);
        tap(a, R.id.btn_calculate);
        // 10 at opt_d 1 in 50 minutes gives 50 / 10 = 5 minutes each.
        assertEquals("Pace: 5 Minutes per kilometre (min/km)", text(a, R.id.tv_out));
        // An eleven-digit value, beyond the int range, is expected to yield the invalid message.
        type(a, R.id.txt_s, "99999999999");
        tap(a, R.id.btn_calculate);
        assertEquals("Invalid input", text(a, R.id.tv_out));
    }
}
