/*
 * Shows which month of the Chinese lunar calendar a picked Gregorian date falls in.
 * showDatePickerDialog records the pressed button and opens a picker. onDateChosen writes the date
 * into the text field as formatted text, and updateResult parses that same text back and passes
 * year, one-based month and day to computeLunarMonth. That method builds a table of new-moon day
 * numbers starting at the last new moon before the sun reaches 270 degrees. It uses sunLongitude
 * to check each new moon against 30-degree solar points and to find a leap month, then locates the
 * date in the table. The lifecycle methods connect an App Indexing client, load an ad and send an
 * analytics screen view.
 */
package com.bribevan.androidapp_free;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LunarMonth extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {
    /**
     * Both views are looked up again in each of onDateChosen and updateResult, so these fields
     * only hold the last lookup.
     */
    EditText dateInput;
    TextView resultView;
    /**
     * Id of the button that opened the date picker, set by showDatePickerDialog and read by
     * onDateChosen to choose the field to fill.
     */
    int viewId;
    /**
     * uri, title and description are set in onCreate and read by buildViewAction, so they are null
     * until onCreate has run.
     */
    private Uri uri;
    private String title;
    private String description;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    private double sinDegrees(double degree){
        // Converts degrees to radians before the sine, since every new-moon term is written in
        // degrees.
        return Math.sin(Math.PI * degree / 180);
    }

    /**
     * Indexed by the zero-based month computeLunarMonth returns; a leap month shares the entry of
     * the month it repeats, so twelve names cover every case.
     */
    private final String[] lunarMonthNames = {"Zheng Yue (1st)", "Er Yue (2nd)", "San Yue (3rd)", "Si Yue (4th)", "Wu Yue (5th)",
                "Liu Yue (6th)", "Qi Yue (7th)", "Ba Yue (8th)", "Jiu Yue (9th)", "Shi Yue (10th)", "Shiyi Yue (11th)",
                "Shier Yue (12th)"};

    // Returns the zero-based lunar month for the given Gregorian date (month is 1-based).
    private int computeLunarMonth(int year, int monthValue, int dayOfMonth) {
        int firstLunarMonthOffset;
        double jdNew;
        double jdNewTemp = 0.0;
        double jd1 = 0.0;
        // Start day of each lunar month: slot 0 is the month before the first new moon past 270
        // degrees, and later slots hold the following new moons, each snapped by the same rule as
        // jdNew.
        double[] jdLunarMonth = new double[15];
        // done turns 1 at the first new moon whose sun longitude is past 270 degrees; months are
        // only stored from then on.
        int done = 0;
        int monthCount = 1;
        // valFlag holds the slot index of the leap month, 0 for none.
        int valFlag = 0;
        int accmodVal = 0;
        int monthValTemp = 9;
        // Index of the first new moon to try, counted from 1900 at 12.3685 lunations a year, minus
        // one. For 2000, 12.3685 * 100 = 1236.85 floors to 1236, so n = 1235 and the loop tries k
        // = 1235 onward.
        long n = Math.round(Math.floor(12.3685 * (year - 1900))) - 1;
        // -1 for months before September, 1 from September on; used only in the day-number formula
        // after the loop.
        int monthRef = monthValue - monthValTemp < 0 ? -1 : 1;
        // Solar point the next stored month is checked against; it advances 30 degrees per stored
        // month and wraps to 0 after 330.
        int valSolar = 270;
        // The loop ends after sixteen new moons or at the break below, whichever comes first.
        for(int i = 0; i < 16; i ++) {
            // Julian day of the k-th new moon counted from 1900
            double k = n + i;
            // T is k divided by 1236.85, so for k = 1235 it is about 0.9985.
            double T = k / 1236.85;
            double T2 = T * T;
            double T3 = T2 * T;
            jdNewTemp = 2415020.75933 + 29.53058868 * k + 0.0001178 * T2 - 0.000000155 * T3 + 0.00033 * sinDegrees(166.56 + 132.87 * T - 0.009173 * T2);
            // sunM, moonM and f are angles in degrees for this k; the periodic sum below uses them
            // to shift the mean new-moon time.
            final double sunM = 359.2242 + 29.10535608 * k - 0.0000333 * T2 - 0.00000347 * T3;
            final double moonM = 306.0253 + 385.81691806 * k + 0.0107306 * T2 + 0.00001236 * T3;
            final double f = 21.2964 + 390.67050646 * k - 0.0016528 * T2 - 0.00000239 * T3;
            jdNewTemp += (0.1734 - 0.000393 * T) * sinDegrees(sunM) + 0.0021 * sinDegrees(2 * sunM) - 0.4068 * sinDegrees(moonM) + 0.0161 * sinDegrees(2.0 * moonM)
                    - 0.0004 * sinDegrees(3 * moonM) + 0.0104 * sinDegrees(2 * f) + -0.0051 * sinDegrees(sunM + moonM) - 0.0074 * sinDegrees(sunM - moonM)
                    + 0.0004 * sinDegrees(2 * f + sunM) - 0.0004 * sinDegrees(2 * f - sunM)
                    - 0.0006 * sinDegrees(2 * f + moonM) + 0.001 * sinDegrees(2 * f - moonM)
                    + 0.0005 * sinDegrees(2 * moonM + sunM);
            // Snaps the moment to a day start: the integer part is kept and the fraction set to
            // exactly 1/6, stepping back a day when the fraction is not past 1/6. For 100.5 this
            // gives 100.1667; for 100.1 it gives 99.1667.
            jdNew = (jdNewTemp - Math.floor(jdNewTemp) > 1 / 6.0) ? Math.floor(jdNewTemp) + 1 / 6.0 : Math.floor(jdNewTemp) - 1 + 1 / 6.0;
            // sunLongitude is evaluated at the snapped day start, not at the exact new-moon
            // moment.
            double sl = sunLongitude(jdNew);

            // Until the start is found, jd1 keeps the latest new moon still before 270 degrees,
            // unsnapped.
            if (done == 0 && sl < 270) {
                jd1 = jdNewTemp;
            }
            // The first new moon past 270 degrees fixes slot 0 from jd1 and restarts the count, so
            // this same new moon lands in slot 1 in this pass.
            if (done == 0 && sl > 270) {
                done = 1;
                monthCount = 1;
                jdLunarMonth[0] = (jd1 - Math.floor(jd1) > 1 / 6.0) ? Math.floor(jd1) + 1 / 6.0 : Math.floor(jd1) - 1 + 1 / 6.0;
            }
            if (done == 1) {
                // The first month after the solstice whose new moon falls before the expected
                // 30-degree solar term has no principal term. Its index becomes valFlag, the leap
                // month, and 0 means no leap month. The term of 0 degrees is reached from above
                // 330, so a new moon still past 330 falls before it.
                if (valFlag == 0 && (valSolar == 0 ? sl > 330 : sl < valSolar)) {
                    firstLunarMonthOffset = monthCount - 1;
                    valFlag = firstLunarMonthOffset;
                }

                // A leap month is dropped when the thirteenth stored new moon already lies past
                // 270 degrees, so the mapping after the loop falls back to the plain numbering.
                if (valFlag > 0 && monthCount == 13 && sl > 270) {
                    valFlag = 0;
                }

                if (sl > 330) {
                    accmodVal = monthCount - 1;
                }
                // jdNew already starts the civil day; rounding it again would move the month a day
                // early.
                if (monthCount >= 0)
                    jdLunarMonth[monthCount] = jdNew;
                // Month m is thus checked against 270 + 30(m - 1) degrees, modulo 360.
                valSolar += 30;
                if (valSolar > 330)
                    valSolar = 0;
                // valSolar is 330 again after storing month 14 (270 + 14 * 30 = 690, less 360), so
                // the table holds slots 0 to 14; the monthCount guard skips the 330 reached after
                // month 2.
                if (monthCount > 10 && valSolar == 330)
                    break;
            }
            monthCount ++;
       }
        int startingYearOffset = year;
        // Century correction for the day number. For 1 May 2000: |5 - 9| / 7 floors to 0, 2000 /
        // 100 = 20, (20 + 1) * 3 / 4 = 15.75 floors to 15, giving -15.
        int accmodValAD = (int) Math.floor((Math.floor(Math.floor(monthRef * Math.floor(Math.abs(monthValue - 9)/7.0) + startingYearOffset) / 100.0) + 1) * 3/ 4) * -1;
        // Day number of the date on the same scale as the table; subtracting 0.5 and 1/3 leaves a
        // fraction of 1/6, matching the snapped new moons. For 1 May 2000: -15 - 3501 + 152 + 1 +
        // 1721029 + 734000 - 0.8333 = 2451665.1667.
        double daysFromLunarBase = accmodValAD + (Math.floor(7 * (Math.floor((monthValue + 9)/12.0) + year)/4) * -1 + Math.floor(monthValue*275/9.0) + dayOfMonth) + 1721027 + 2 + startingYearOffset*367 - 0.5 - 1 / 3.0;
        // Stays 0, the first month, if the date falls in no slot of the table.
        int lunarMonthReal = 0;
        for(int a = 0; a < 15; a ++) {
            // Finds the slot whose start is on or before the date and whose next start is after
            // it.
            if(daysFromLunarBase >= jdLunarMonth[a] && daysFromLunarBase < jdLunarMonth[a + 1]){
                // Without a leap month slot a maps to a + 10, wrapping past 11, so slot 0 is month
                // 10 and slot 2 is month 0. The leap slot and every slot after it use a + 9
                // instead, so a leap slot 5 repeats slot 4: 5 + 9 = 14 wraps to 2, like 4 + 10.
                lunarMonthReal = (valFlag == a && a > 0) ? (a + 9 > 11 ? a - 3 : a + 9) : (valFlag < a) && valFlag > 0
                            ? (a + 9 > 11 ? a - 3 : a + 9) : (a + 10 > 11 ? a - 2 : a + 10);
                break;
            }
        }
        return lunarMonthReal;
    }

    // Apparent longitude of the sun in degrees at the given Julian day.
    private double sunLongitude(double jdn) {
        // T counts centuries of 36525 days from day number 2415020.
        double T = (jdn -  2415020)/36525;
        // L0 is in degrees; L1, L2 and L3 are it, twice it and three times it in radians for the
        // sine terms.
        double L0 = 358.475833 + 35999.04975 * T - 0.00015 * T * T - 0.00000333333 * T * T * T;
        double L1 = L0 * 0.0174532925199432957692222;
        double L2 = 2 * 0.0174532925199432957692222 * L0;
        double L3 = 3 * 0.0174532925199432957692222 * L0;
        double L = 279.6966778 + 36000.768925 * T + 0.0003025 * T * T + 1.91946028 * Math.sin(L1) + 0.020093890 * Math.sin(L2) + 0.000292778 * Math.sin(L3);
        L = L - (0.000000278 * Math.sin(L3) + (0.000100278 * Math.sin(L2) + 0.0047889 * Math.sin(L1))) * T - 0.000014444 * Math.sin(L1) * T * T;
        // L is reduced into [0, 360) before the final correction.
        while (L >= 360){
            L -= 360;
        }
        while (L < 0){
            L += 360;
        }

        // OM keeps only the fractional turn of (125.04 - 1934.1 T) / 360, truncated toward zero so
        // its sign stays. For -2.3 turns: -2.3 - (-2) = -0.3, so OM = -108 degrees.
        double OM = (125.04 - 1934.1 * T) / 360;
        OM = (OM - (OM > 0 ? Math.floor(OM) : Math.ceil(OM))) * 360;

        // A negative OM gets 360 added before the sine, so -108 is used as 252 degrees.
        double LSUN = L - 0.00569 - Math.sin((OM < 0 ? OM + 360 : OM) * 0.0174532925199432957692222) * 0.00478;
        // The small subtraction can take LSUN below 0, so it is reduced into [0, 360) again;
        // computeLunarMonth compares the result with 270 and 330.
        while (LSUN >= 360) {
            LSUN -= 360;
        }
        while (LSUN < 0){
            LSUN += 360;
        }
        return LSUN;
    }

    @Override
    public void onDateChosen(Date dateSet) {
        // The pattern must match the one updateResult parses with, since the result is read back
        // from the field text; both use the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy");
        String dateString = sdf.format(dateSet);
        // Only the button with id dp1 fills the field; for any other id the field keeps its text,
        // but updateResult still runs.
        switch (viewId) {
            case R.id.dp1:
                dateInput = findViewById(R.id.editText);
                dateInput.setText(dateString);
                break;
        }
        updateResult();
    }

    public void updateResult() {
        resultView = findViewById(R.id.textView2);
        dateInput = findViewById(R.id.editText);
        // An empty field leaves the result view as it is.
        int lengthInput = dateInput.getText().toString().length();
        int yearValue, monthValue, dayOfMonth;
        // Text that does not fit the pattern throws ParseException, which is caught with no
        // message, leaving the result view unchanged.
        try{
            if (lengthInput > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy");
                Date date = sdf.parse(dateInput.getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                yearValue = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the + 1 passed to computeLunarMonth.
                monthValue = cal.get(Calendar.MONTH);
                dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                String out;
                // Only years 1924 to 2043 are computed; others show the range message with both
                // bounds filled into the string resource.
                if(yearValue >= 1924 && yearValue <= 2043) {
                    int lunarMonth = computeLunarMonth(yearValue, monthValue + 1, dayOfMonth);
                    // The returned month is zero-based: it indexes lunarMonthNames directly and is
                    // shown plus one.
                    out = "<font color=#00897b>" + getString(R.string.txt_out_lunar_month) + ": </font>" + (lunarMonth+1) + " (" +  lunarMonthNames[lunarMonth] + ")";
                } else {
                    out = "<font color=#e53935>" + String.format(getString(R.string.txt_out_year_1924), "1924", "2043") + "!</font>";
                }
                // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    resultView.setText(Html.fromHtml(out, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    resultView.setText(Html.fromHtml(out));
                }
            }
        } catch (ParseException e){
        }
    }

    /**
     * Describes this screen for App Indexing from the title, uri and description set in onCreate.
     */
    public Action buildViewAction() {
        Thing object = new Thing.Builder()
                .setName(title)
                .setUrl(uri)
                .setDescription(description)
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is only built here; onStart connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        title = getString(R.string.title_activity_lunar_month);
        description = "Calculate the lunar month in Chinese calendar";
        uri = Uri.parse("android-app://androidapp.example/exampleapp/c/LunarMonth");

        // getApplication must return an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        String lang = application.loadLanguage();
        // A saved language is applied and the title reloaded before setContentView inflates the
        // layout.
        if(lang != null){
            application.setLanguage(lang);
            setTitle(R.string.title_activity_lunar_month);
        }
        setContentView(R.layout.activity_lunar_month);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // tracker is set here and used in onResume, which Android runs after onCreate.
        tracker = application.getTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen-view hit each time the activity resumes.
        tracker.setScreenName("Lunar Month");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect before starting the indexing call; onStop ends the call and then disconnects, in
        // reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, buildViewAction());
    }

    @Override
    public void onStop() {
        AppIndex.AppIndexApi.end(client, buildViewAction());
        client.disconnect();
        // super.onStop runs last, after the client is released.
        super.onStop();
    }

    /**
     * Declared here but assigned in onCreate.
     */
    private Tracker tracker;

    /**
     * Remembers which button opened the picker so onDateChosen knows which field to fill.
     */
    public void showDatePickerDialog(View v) {
        viewId = v.getId();
        Calendar today = Calendar.getInstance();
        // The picker opens at today's year, zero-based month and day.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this, new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)});
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
}
