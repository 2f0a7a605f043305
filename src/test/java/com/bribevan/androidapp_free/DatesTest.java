/*
 * Checks the date and time screens under Robolectric by setting pickers and fields through
 * ScreenDriver and comparing the output text. It covers intervals in years, months, weeks and
 * days, month addition at a month's end, a countdown from today, a duration past midnight,
 * twelve-hour time addition and subtraction, and lunar age and month. Two tests change the JVM
 * default time zone and restore it in a finally block, since the default is shared by every later
 * test.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DatesTest {

    @Test
    public void intervalInYearsMonthsWeeksAndDays() {
        DateInterval activity = Robolectric.buildActivity(DateInterval.class).setup().get();
        pick(activity, R.id.dp1, 2023, Calendar.JANUARY, 15);
        pick(activity, R.id.dp2, 2024, Calendar.MARCH, 20);
        // Jan 15 2023 to Mar 20 2024: 365 days to Jan 15 2024, 31 more to Feb 15, 29 to Mar 15 in
        // the leap year, plus 5, gives 430, which is 61 weeks and 3 days.
        assertEquals("Date Interval: 1 years 2 months 5 days\nMonths: 14 months 5 days\n"
                + "Weeks: 61 weeks 3 days\nDays: 430\n", text(activity, R.id.textView2));

        // the days borrowed come from the whole month before the later date, never below zero
        pick(activity, R.id.dp1, 2023, Calendar.JANUARY, 31);
        // Jan 31 to Mar 1 2023 is 29 days, or 4 weeks and 1 day.
        pick(activity, R.id.dp2, 2023, Calendar.MARCH, 1);
        assertEquals("Date Interval: 0 years 1 months 1 days\nMonths: 1 months 1 days\n"
                + "Weeks: 4 weeks 1 days\nDays: 29\n", text(activity, R.id.textView2));
        pick(activity, R.id.dp1, 2022, Calendar.MARCH, 30);
        // Mar 30 2022 to Mar 29 2023 falls one day short of a year, so the years stay at 0.
        pick(activity, R.id.dp2, 2023, Calendar.MARCH, 29);
        assertTrue(text(activity, R.id.textView2).startsWith("Date Interval: 0 years 11 months 29 days\n"));

        // a spring daylight-saving change loses no day
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // A new activity is built after the zone change, so the screen runs in New York time.
            activity = Robolectric.buildActivity(DateInterval.class).setup().get();
            pick(activity, R.id.dp1, 2024, Calendar.MARCH, 1);
            pick(activity, R.id.dp2, 2024, Calendar.APRIL, 1);
            // March 10 2024 falls in this range, so the span is an hour short of 31 full days in
            // elapsed time; the test still expects 31 days.
            assertTrue(text(activity, R.id.textView2).endsWith("Weeks: 4 weeks 3 days\nDays: 31\n"));
        } finally {
            // The default zone is global to the JVM, so it is put back even when an assertion
            // throws.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addingAMonthToTheLastOfJanuaryEndsFebruary() {
        DaysFromDate activity = Robolectric.buildActivity(DaysFromDate.class).setup().get();
        pick(activity, R.id.dp1, 2024, Calendar.JANUARY, 31);
        pick(activity, R.id.opt_t, 2);
        type(activity, R.id.editText5, "1");
        // Jan 31 plus one month has no Feb 31, so it is expected to fall on the last day of
        // February, the 29th in leap year 2024.
        assertEquals("Feb 29, 2024", text(activity, R.id.textView2));
    }

    @Test
    public void countdownCountsDaysToTheDatePicked() {
        DaysCountdown activity = Robolectric.buildActivity(DaysCountdown.class).setup().get();
        // The target is read from the current clock, the same one the screen uses for today, so 10
        // days ahead must show 10 days.
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, 10);
        pick(activity, R.id.dp1, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        assertEquals("10 days to go", text(activity, R.id.textView2));
    }

    @Test
    public void durationRunsPastMidnight() {
        TimeDuration activity = Robolectric.buildActivity(TimeDuration.class).setup().get();
        type(activity, R.id.txt_th, "10");
        type(activity, R.id.txt_tm, "0");
        // Only the first time's opt_t is set to 1; 3 hours 30 minutes fits 10:00 in the evening to
        // 1:30 after midnight.
        pick(activity, R.id.opt_t, 1);
        type(activity, R.id.txt_th2, "1");
        type(activity, R.id.txt_tm2, "30");
        activity.findViewById(R.id.btn_calculate).performClick();
        assertEquals("Time Duration: 3 hours 30 minutes", text(activity, R.id.tv_out));
    }

    /**
     * Every field is retyped on each call, so results do not carry over when one activity is
     * reused; pm and op are spinner positions.
     */
    private static String timeAddition(TimeAddition activity, String h, String m, int pm, int op, String ah, String am) {
        type(activity, R.id.txt_th, h);
        type(activity, R.id.txt_tm, m);
        pick(activity, R.id.opt_t, pm);
        pick(activity, R.id.opt_c, op);
        type(activity, R.id.txt_hh, ah);
        type(activity, R.id.txt_mm, am);
        tap(activity, R.id.btn_calculate);
        return text(activity, R.id.tv_out);
    }

    @Test
    public void timeAdditionCrossesNoonAndMidnightBothWays() {
        TimeAddition activity = Robolectric.buildActivity(TimeAddition.class).setup().get();
        // 11:30 AM plus 1 hour is 12:30 PM; the empty minute field is expected to count as zero.
        assertEquals("12:30 PM", timeAddition(activity, "11", "30", 0, 0, "1", ""));
        // 11:50 PM plus 20 minutes crosses midnight into 12:10 AM.
        assertEquals("12:10 AM", timeAddition(activity, "11", "50", 1, 0, "", "20"));
        // op 1 subtracts: 12:10 PM less 20 minutes is 11:50 AM.
        assertEquals("11:50 AM", timeAddition(activity, "12", "10", 1, 1, "", "20"));
        // 12:10 AM less 90 minutes goes back past midnight to 10:40 PM.
        assertEquals("10:40 PM", timeAddition(activity, "12", "10", 0, 1, "", "90"));
        // More than an hour of minutes borrows more than one hour.
        assertEquals("03:40 PM", timeAddition(activity, "5", "10", 1, 1, "0", "90"));
    }

    private static int lunarAge(LunarAge activity, int y, int m, int d) {
        pick(activity, R.id.dp1, y, m, d);
        // matches() requires the whole output to be this one line, so any extra text fails the
        // assertion below, which shows the text.
        Matcher age = Pattern.compile("Lunar age: (\\d+) years").matcher(text(activity, R.id.textView2));
        assertTrue(text(activity, R.id.textView2), age.matches());
        return Integer.parseInt(age.group(1));
    }

    @Test
    public void lunarAgeCountsBirthsBeforeTheNewYearInTheYearBefore() {
        LunarAge activity = Robolectric.buildActivity(LunarAge.class).setup().get();
        int age = lunarAge(activity, 2000, Calendar.JULY, 1);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The age is one more than the year difference, less one while the lunar year lags.
        assertTrue(age == year - 2000 + 1 || age == year - 2000);
        // The 2001 new year fell on January 24.
        assertEquals(age, lunarAge(activity, 2001, Calendar.JANUARY, 10));
        // Jan 30 2001 is after that new year, so the lunar birth year is one later and the age one
        // less than for Jan 10.
        assertEquals(age - 1, lunarAge(activity, 2001, Calendar.JANUARY, 30));
    }

    @Test
    public void lunarMonthNamesTheLunarMonth() {
        LunarMonth activity = Robolectric.buildActivity(LunarMonth.class).setup().get();
        // The 2024 new year fell on February 10.
        pick(activity, R.id.dp1, 2024, Calendar.FEBRUARY, 10);
        // Feb 10 is the first day of lunar month 1.
        assertEquals("Lunar month: 1 (Zheng Yue (1st))", text(activity, R.id.textView2));
        pick(activity, R.id.dp1, 2024, Calendar.FEBRUARY, 9);
        // One day earlier is still the 12th month of the lunar year before.
        assertEquals("Lunar month: 12 (Shier Yue (12th))", text(activity, R.id.textView2));
    }
}
