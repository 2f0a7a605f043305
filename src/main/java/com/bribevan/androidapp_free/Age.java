/*
 * Computes the span between two dates, typed or picked, and shows it as years, months and days
 * plus totals in months, weeks, days, hours, minutes and seconds. Both fields share one
 * default-locale date format, so text written after a pick parses back. showDatePickerDialog
 * records which button opened the picker in pickedFieldId and seeds the picker from that field.
 * onDateChosen then writes the chosen date into the matching field and recalculates. The options
 * menu and onResume repeat the favorites toggle and no-ad check used by the acceleration screen.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Age extends AppCompatActivity
        implements DatePickerFragment.OnDateChosenListener {

    EditText startDateField;
    EditText endDateField;
    TextView resultView;
    /**
     * Id of the button that last opened the picker; onDateChosen uses it to choose the target
     * field, so showDatePickerDialog must run first.
     */
    int pickedFieldId;
    /**
     * Default-style, default-locale date format used both to display and to parse the two fields.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    NumberFormatter formatter;

    @Override
    public void onDateChosen(Date date) {

        String selectedDate = dateFormat.format(date);

        // Any other id writes neither field but still recalculates.
        switch (pickedFieldId) {
            case R.id.dp1:
                startDateField = findViewById(R.id.editText);
                startDateField.setText(selectedDate);
                break;
            case R.id.dp2:
                endDateField = findViewById(R.id.editText2);
                endDateField.setText(selectedDate);
                break;
        }

        calculateAge();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The "format" preference selects number grouping: "0" uses the default constructor, "1"
        // an English-India locale and "2" the US locale.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String format = sharedPref.getString("format", "0");

        switch(format)
        {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_age);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://unitapp.example/age.php").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // The end date starts as today, so only the start date needs entering.
        endDateField = findViewById(R.id.editText2);
        endDateField.setText(dateFormat.format(new Date()));

        // calculateAge writes to this view, so it relies on onCreate having run.
        resultView = findViewById(R.id.textView2);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are newline-separated simple class names under "fav_list_debug"; the star is
        // filled when this class is listed, and with no list stored the icon stays as inflated.
        SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = favStorage.getString("fav_list_debug", null);
        String className = Age.class.getSimpleName();

        if(favList != null)
            if(Arrays.asList(favList.split("\n")).contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_fav) {

            SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = favStorage.getString("fav_list_debug", null);
            String className = Age.class.getSimpleName();

            if (favList != null) {

                String favListAll[] = favList.split("\n");

                // Removal rebuilds the list without this class, each kept name followed by a
                // newline; addition appends the class after a newline.
                if (Arrays.asList(favListAll).contains(className)) {
                    favList = "";
                    for (int i = 0; i < favListAll.length;  i++) {
                        if (!favListAll[i].equals(className))
                            favList += favListAll[i] + "\n";
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    favList += "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                favList = className;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trimming drops the trailing newline left by removal; an empty list is stored as
            // null, which SharedPreferences treats as removing the key.
            if (!favList.equals(""))
                favList = favList.trim();
            else
                favList = null;

            SharedPreferences.Editor e = favStorage.edit();
            e.putString("fav_list_debug", favList);
            e.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUntil = sharedPref.getLong("noad_until", 0);

        // Ads show when no time is stored or it has passed; while it lies ahead, including exactly
        // now, the ad is hidden.
        if (noAdUntil != 0) {
            if (((double)(noAdUntil - System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0)) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logs a view event on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("age"));

    }

    public void showDatePickerDialog(View view) {

        // Remembers which button was pressed, for onDateChosen.
        pickedFieldId = view.getId();
        // Starts at now and stays there when the field text does not parse.
        Calendar c = Calendar.getInstance();

        switch (pickedFieldId) {
            case R.id.dp1:
                startDateField = findViewById(R.id.editText);
                try {
                    Date date = dateFormat.parse(startDateField.getText().toString());
                    c.setTime(date);
                } catch (ParseException e) {
                    // Unparsable field: the picker starts at the current date
                }
                break;
            case R.id.dp2:
                endDateField = findViewById(R.id.editText2);
                try {
                    Date date = dateFormat.parse(endDateField.getText().toString());
                    c.setTime(date);
                } catch (ParseException e) {
                    // Unparsable field: the picker starts at the current date
                }
                break;
        }

        // The month is zero-based, as Calendar returns it, and is passed on unchanged.
        int[] initDate = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
        DatePickerFragment.newInstance(Age.this, initDate).show(getSupportFragmentManager(), "datePicker");

    }

    /**
     * Recomputes the result text from both fields. Nothing changes while either field is empty; an
     * end date before the start, or unparsable text, shows the check-date message instead.
     */
    public void calculateAge() {

        int years, months, days;
        String result = "";
        Date date;
        Calendar calendar;

        startDateField = findViewById(R.id.editText);
        endDateField = findViewById(R.id.editText2);

        if (startDateField.getText().toString().length() > 0 &&
                endDateField.getText().toString().length() > 0) {

            try {

                date = dateFormat.parse(startDateField.getText().toString());
                calendar = Calendar.getInstance();
                calendar.setTime(date);

                // A fresh Calendar for each date keeps the two references as distinct objects.
                Calendar startDate = calendar;

                date = dateFormat.parse(endDateField.getText().toString());
                calendar = Calendar.getInstance();
                calendar.setTime(date);

                Calendar endDate = calendar;

                // Equal dates pass and give all zeros.
                if (endDate.getTimeInMillis() >= startDate.getTimeInMillis()) {

                    // Years drop by one when the end month comes earlier in the year; a borrow of
                    // days is corrected further down.
                    if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH)) {
                        years = (endDate.get(Calendar.YEAR) -
                                startDate.get(Calendar.YEAR)) - 1;
                    } else {
                        years = endDate.get(Calendar.YEAR) -
                                startDate.get(Calendar.YEAR);
                    }

                    // Month difference wrapped around the year: a start in October (index 9) and
                    // an end in March (index 2) give (12 - 10) + 3 = 5.
                    if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH)) {
                        months = (12 - (startDate.get(Calendar.MONTH) + 1)) +
                                (endDate.get(Calendar.MONTH) + 1);
                    } else {
                        months = (endDate.get(Calendar.MONTH) + 1) -
                                (startDate.get(Calendar.MONTH) + 1);
                    }

                    // Month before the end date, used to borrow days. The day is set to 1 first so
                    // that changing the month cannot roll over, as moving Mar 31 back to February
                    // would.
                    Calendar tempCalendar = (Calendar) endDate.clone();
                    tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

                    // January wraps to December of the previous year.
                    if (tempCalendar.get(Calendar.MONTH) == 0) {
                        tempCalendar.set(Calendar.MONTH, 11);
                        tempCalendar.set(Calendar.YEAR, tempCalendar.get(Calendar.YEAR) - 1);
                    } else {
                        tempCalendar.set(Calendar.MONTH, tempCalendar.get(Calendar.MONTH) - 1);
                    }

                    if (endDate.get(Calendar.DAY_OF_MONTH) < startDate.get(Calendar.DAY_OF_MONTH)) {
                        // For example, from Jan 31 to Mar 5: February has 28 days, fewer than 31,
                        // so 0+5 = 5 days, and months drop from 2 to 1.
                        days = Math.max(tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) -
                                startDate.get(Calendar.DAY_OF_MONTH), 0) + endDate.get(Calendar.DAY_OF_MONTH);
                    } else {
                        days = endDate.get(Calendar.DAY_OF_MONTH) -
                                startDate.get(Calendar.DAY_OF_MONTH);
                    }

                    // The borrowed days cost one month.
                    if (endDate.get(Calendar.DAY_OF_MONTH) < startDate.get(Calendar.DAY_OF_MONTH))
                        months--;

                    // Borrowing from zero months wraps to 11 and takes one year. Example: Jan 15,
                    // 2020 to Jan 10, 2021 first gives 1 year and 0 months; the borrow gives 31 -
                    // 15 + 10 = 26 days and months of -1, which becomes 0 years, 11 months and 26
                    // days.
                    if (months < 0) {
                        months = 11;
                        years--;
                    }

                    // Months and days are inserted unformatted; only the larger totals pass
                    // through formatter. The colored markup becomes styled text when shown.
                    result = "<font color=#00897b>" + getString(R.string.item_age) + ": </font>" +
                            formatter.format(years) + " " + getString(R.string.dur_years).toLowerCase() + " " +
                            months + " " + getString(R.string.dur_months).toLowerCase() +
                            " " + days + " " + getString(R.string.dur_days).toLowerCase() + "<br>";

                    // Total months are years times 12 plus the remainder, with leftover days
                    // appended only when nonzero.
                    result += "<font color=#26a69a>" + getString(R.string.txt_out_in_months) + ": </font>" +
                            formatter.format((years * 12) + months) + " " +
                            getString(R.string.dur_months).toLowerCase();

                    if (days > 0)
                        result += " " + days + " " + getString(R.string.dur_days).toLowerCase() + "<br>";
                    else
                        result += "<br>";

                    // Whole days by rounding the milliseconds, so a DST shift between the dates
                    // loses no day.
                    long totalDays = Math.round((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24.0));

                    // Integer division splits the day total, so 100 days shows 14 weeks and 2
                    // days.
                    result += "<font color=#26a69a>" + getString(R.string.txt_out_in_weeks) + ": </font>" +
                            formatter.format(totalDays / 7) + " " +
                            getString(R.string.dur_weeks).toLowerCase();

                    if (totalDays % 7 > 0) {
                        result += " " + totalDays % 7 + " " +
                                getString(R.string.dur_days).toLowerCase() + "<br>";
                    } else {
                        result += "<br>";
                    }

                    result += "<font color=#26a69a>" + getString(R.string.txt_out_in_days) + ": </font>" +
                            formatter.format(totalDays) + "<br>";

                    // Hours, minutes and seconds are whole-day multiples, hence marked
                    // approximate; long arithmetic gives 100 days as 8,640,000 seconds.
                    result += "<font color=#4db6ac>" + getString(R.string.txt_out_in_hours) + ": </font>" +
                            formatter.format(totalDays * 24) + " " +
                            getString(R.string.txt_approx) + "<br>";

                    result += "<font color=#4db6ac>" + getString(R.string.txt_out_in_minutes) + ": </font>" +
                            formatter.format(totalDays * 24 * 60) + " " +
                            getString(R.string.txt_approx) + "<br>";

                    result += "<font color=#4db6ac>" + getString(R.string.txt_out_in_seconds) + ": </font>" +
                            formatter.format(totalDays * 24 * 60 * 60) + " " +
                            getString(R.string.txt_approx) + "<br>";

                } else {
                    // The end date lies before the start date.
                    result = "<font color=#e53935>" + getString(R.string.txt_out_check_date) + "</font>";
                }

            } catch (ParseException e) {
                // Either field does not match dateFormat.
                result = "<font color=#e53935>" + getString(R.string.txt_out_check_date) + "</font>";
            }

            //Show the result
            resultView.setText(UiUtils.toSpanned(result));

        }

    }

}
