/*
 * Takes a start date, typed in or picked from a date dialog, and shows a conception date and an
 * estimated due date. When today lies between the start and the due date, it also shows how far
 * along the pregnancy is. showDatePickerDialog seeds the picker from the field's current text and
 * records which view opened it. onDateChosen writes the chosen date back and calls updateDueDate,
 * which does the calculation. The activity also toggles its own name in a newline-separated
 * favourites list kept in shared preferences, and it hides the ad banner while a stored no-ads
 * deadline lies in the future.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class BabyDueDate extends AppCompatActivity implements
        DatePickerFragment.OnDateChosenListener {

    /**
     * Id of the view that last opened the date picker; onDateChosen only writes to the text field
     * when it is R.id.dp1.
     */
    int selectedViewId;
    EditText dateInput;
    TextView resultView;
    /**
     * Default-locale date format used both to parse the field and to format results, so dates
     * written by onDateChosen parse back the same way in updateDueDate.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();

    @Override
    public void onDateChosen(Date chosenDate) {
        // Any other source view leaves the field as typed, but the result is recalculated either
        // way.
        if (selectedViewId == R.id.dp1) {
            dateInput = findViewById(R.id.editText);
            dateInput.setText(dateFormat.format(chosenDate));
        }
        updateDueDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The created formatter is not stored, and a value other than "0", "1" or "2" creates
        // none.
        switch (prefs.getString("format", "0")) {
            case "0":
                new NumberFormatter();
                break;
            case "1":
                new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_baby_due_date);

        // The ad is requested on every create; onResume then decides whether the banner is
        // visible.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://tools.example/pregnancy-date.php");
        adView.loadAd(adRequestBuilder.build());

        Fabric.with(this, new Crashlytics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Favourites are one preference string of simple class names separated by newlines; when
        // the string is absent, the star icon keeps its inflated default.
        SharedPreferences defValues = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = defValues.getString("fav_list_debug", null);
        String currClass = BabyDueDate.class.getSimpleName();
        if (favList != null) {
            String[] favArray = favList.split("\n");
            if (Arrays.asList(favArray).contains(currClass))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toggles this class in the list: removal rebuilds the list without this name, adding
        // appends it, and a missing list starts with this name alone.
        if (id == R.id.action_fav) {
            SharedPreferences defValues = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = defValues.getString("fav_list_debug", null);
            String currClass = BabyDueDate.class.getSimpleName();
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if (Arrays.asList(favArray).contains(currClass)) {
                    String newList = "";
                    for (int i=0; i < favArray.length; i++) {
                        if (!favArray[i].equals(currClass))
                            newList += favArray[i] + "\n";
                    }
                    favList = newList;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    favList += "\n" + currClass;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                favList = currClass;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trimming drops the trailing newline left by removal, e.g. "A\nBabyDueDate" becomes
            // "A\n" and then "A"; an empty list is stored as null, which removes the key so the
            // null branch runs next time.
            if (!favList.equals(""))
                favList = favList.trim();
            else
                favList = null;
            SharedPreferences.Editor editor = defValues.edit();
            editor.putString("fav_list_debug", favList);
            // commit writes synchronously before the method returns.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences timePref = getSharedPreferences("saved_data", MODE_PRIVATE);
        long withdrawalTime = timePref.getLong("noad_until", 0);
        // noad_until is an epoch time in milliseconds; dividing by an hour does not change the
        // sign, so the banner shows once that time has passed or when none is stored, and is
        // hidden before it.
        if (withdrawalTime != 0)
            if ((((double) withdrawalTime - System.currentTimeMillis()) / (1000 * 60 * 60)) < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("due date"));
    }

    public void showDatePickerDialog(View v) {
        selectedViewId = v.getId();
        Calendar c = Calendar.getInstance();
        // Seeds the picker with the date in the field; if the text does not parse, the calendar
        // stays at today.
        if (selectedViewId == R.id.dp1) {
            dateInput = findViewById(R.id.editText);
            try {
                c.setTime(dateFormat.parse(dateInput.getText().toString()));
            } catch (ParseException e) {
                // do nothing
            }
        }
        // Calendar.MONTH is zero-based, so January reaches the picker as 0.
        DatePickerFragment.newInstance(this, new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)}).show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Reads the field; on a parse failure the previous result text is left untouched.
     */
    public void updateDueDate() {
        resultView = findViewById(R.id.textView2);
        dateInput = findViewById(R.id.editText);
        Calendar today = Calendar.getInstance();
        long currTime = today.getTimeInMillis();
        try {
            Date startDate = dateFormat.parse(dateInput.getText().toString());
            Calendar etDate = Calendar.getInstance();
            etDate.setTime(startDate);
            long startTime = etDate.getTimeInMillis();
            // The conception date is the start plus 14 days; that step is undone before the due
            // date is built from the same calendar.
            etDate.add(Calendar.DATE, 14);
            startDate = etDate.getTime();
            etDate.add(Calendar.DATE, -14);
            // Due date is start plus 1 year, minus 3 months, plus 7 days: 1 Jan 2024 goes to 1 Jan
            // 2025, then 1 Oct 2024, then 8 Oct 2024.
            etDate.add(Calendar.YEAR, 1);
            etDate.add(Calendar.MONTH, -3);
            etDate.add(Calendar.DATE, 7);
            String msg = "<font color=#00897b>" + getString(R.string.item_conception_date) +
                    ": </font>" + dateFormat.format(startDate) + "<br>";
            msg += "<font color=#26a69a>" + getString(R.string.item_due_date) +
                    ": </font>" + dateFormat.format(etDate.getTime()) + "<br>";
            // Progress is shown only while now is on or after the start and before the due date.
            if (currTime < etDate.getTimeInMillis() && currTime >= startTime) {
                long diffWeeks, diffDays, diff;
                diff = currTime - startTime;
                // Whole weeks, then leftover whole days: 23 days after the start gives 3 weeks 2
                // days; the millisecond constants fit in an int.
                diffWeeks = diff / (1000 * 60 * 60 * 24 * 7);
                diffDays = (diff % (1000 * 60 * 60 * 24 * 7)) / (1000 * 60 * 60 * 24);
                // On the start day itself both are zero and no progress line is added.
                if (diffWeeks > 0 || diffDays > 0) {
                    msg += "<font color=#4db6ac>" + getString(R.string.txt_out_pregnancy_week) +
                            ": </font>" + diffWeeks + " " + getString(R.string.dur_weeks).toLowerCase() + " " + diffDays + " " + getString(R.string.dur_days).toLowerCase();
                }
            }
            // The message uses font and line-break tags and is passed to UiUtils.toSpanned for
            // display.
            resultView.setText(UiUtils.toSpanned(msg));
        } catch (ParseException e) {
            // do nothing
        }
    }
}
