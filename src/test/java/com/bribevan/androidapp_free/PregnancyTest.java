/*
 * Checks the date-based pregnancy and cycle screens, comparing the result text line for line.
 * Dates arrive in one of two ways: through a real date dialog, or by the driver handing the date
 * straight to the screen's date-chosen callback. The gender predictor is checked at the corners of
 * its chart and just outside it.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PregnancyTest {

    @Test
    public void dueDateFollowsTheDatePickedInTheDialog() {
        BabyDueDate activity = Robolectric.buildActivity(BabyDueDate.class).setup().get();
        // The looper is idled after the click so the dialog exists before it is fetched. After the
        // positive button, a second idle lets the chosen date reach the screen.
        activity.findViewById(R.id.dp1).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2020, Calendar.JANUARY, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Jan 1, 2020", text(activity, R.id.editText));
        // Conception is shown 14 days after the picked date.
        assertEquals("Conception Date: Jan 15, 2020\nPregnancy Due Date: Oct 8, 2020\n",
                text(activity, R.id.textView2));
    }

    @Test
    public void conceptionIsThirtyEightWeeksBeforeTheDueDate() {
        BabyConceptionDate activity = Robolectric.buildActivity(BabyConceptionDate.class).setup().get();
        // Oct 8, 2021 less 266 days, which is 38 weeks, is Jan 15, 2021.
        pick(activity, R.id.dp1, 2021, Calendar.OCTOBER, 8);
        assertEquals("Conception Date: Jan 15, 2021\n", text(activity, R.id.textView2));
    }

    @Test
    public void fertileDaysRunFromDaySevenToDayEighteen() {
        Ovulation activity = Robolectric.buildActivity(Ovulation.class).setup().get();
        pick(activity, R.id.dp1, 2024, Calendar.JANUARY, 1);
        // Jan 1 + 7 days = Jan 8, and Jan 1 + 18 days = Jan 19.
        assertEquals("Ovulation Calendar: Jan 8, 2024 - Jan 19, 2024", text(activity, R.id.textView2));
    }

    @Test
    public void twelvePeriodsFollowOneCycleApart() {
        MenstrualCycle activity = Robolectric.buildActivity(MenstrualCycle.class).setup().get();
        pick(activity, R.id.dp1, 2023, Calendar.JANUARY, 20);
        ((EditText) activity.findViewById(R.id.editText4)).setText("28");
        // The cycle length is typed before the calculate tap, because the driver has already
        // handed over the date.
        activity.findViewById(R.id.btn_calculate).performClick();
        String[] lines = text(activity, R.id.textView2).split("\n");
        assertEquals(13, lines.length);
        assertEquals("Feb 17, 2023", lines[1]);
        assertEquals("Dec 22, 2023", lines[12]);
    }

    /**
     * The result refreshes as text is typed, so it is read right after the month is typed, with no
     * tap.
     */
    private static String gender(ChineseGenderPredictor activity, String age, String month) {
        type(activity, R.id.editText, age);
        type(activity, R.id.editText2, month);
        return text(activity, R.id.textView2);
    }

    @Test
    public void genderChartCornersAndOutside() {
        ChineseGenderPredictor activity = Robolectric.buildActivity(ChineseGenderPredictor.class).setup().get();
        // Ages 18 and 45 with months 1 and 12 are the chart's four corners, and the loop below
        // steps one past each edge.
        assertEquals("Predicted gender: Girl", gender(activity, "18", "1"));
        assertEquals("Predicted gender: Boy", gender(activity, "18", "12"));
        assertEquals("Predicted gender: Girl", gender(activity, "45", "1"));
        assertEquals("Predicted gender: Boy", gender(activity, "45", "12"));
        assertEquals("Predicted gender: Girl", gender(activity, "23", "3"));
        assertEquals("Predicted gender: Boy", gender(activity, "35", "4"));
        for (String[] bad : new String[][] {{"17", "1"}, {"46", "12"}, {"30", "0"}, {"30", "13"}}) {
            assertEquals("Invalid input", gender(activity, bad[0], bad[1]));
        }
        // 28 rows is one per age from 18 to 45 inclusive.
        assertTrue(activity.getResources().getStringArray(R.array.chinese_gender_chart).length == 28);
    }
}
