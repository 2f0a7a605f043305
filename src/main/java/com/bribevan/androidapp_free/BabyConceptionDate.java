/*
 * Treats a picked date as the end of a 40-week term and shows the conception date derived from it,
 * plus how far along the pregnancy is in weeks and days when today falls inside that term. A
 * button calls showDatePickerDialog, which seeds DatePickerFragment with the date already in the
 * field. The fragment reports back through onDateChosen, which writes the date into the field in
 * the default locale's date format and calls updateResult. The star menu and ad visibility work as
 * in BMI, sharing the same favorites list under this class's own name.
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

public class BabyConceptionDate extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {

    // formatter for pregnancy inputs, using local date format
    java.text.DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Id of the view that opened the picker, kept so onDateChosen knows which field to fill; only
     * dp1 is handled.
     */
    int dateViewId;

    EditText dateInput;

    TextView resultView;

    /**
     * A date from any view other than dp1 leaves the field as it is, but the result is still
     * recomputed from the field's current text.
     */
    @Override
    public void onDateChosen(Date date) {
        if(dateViewId == R.id.dp1){
            dateInput = findViewById(R.id.editText);
            dateInput.setText(dateFormat.format(date));
        }
        updateResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get local setting
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String LC = sharedPref.getString("format", "0");
        NumberFormatter formatter2;
        switch (LC) {
            case "0":
                formatter2 = new NumberFormatter();
                break;
            case "1": // indian
                formatter2 = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": // US
                formatter2 = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before the ad view is looked up.
        setContentView(R.layout.activity_baby_conception_date);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://app.example/pregnancy-conception-date.php");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());

    }

    /**
     * Uses the same "fav_list_debug" list as the other screens; this page appears in it as
     * "BabyConceptionDate".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        String debug = "debug";

        SharedPreferences customSharedPreference = getSharedPreferences(
                "favorites", Context.MODE_PRIVATE);
        String fav_list = customSharedPreference.getString(
                "fav_list_" + debug, null);
        String pageName = getClass().getSimpleName();

        if (fav_list != null) {
            if(Arrays.asList(fav_list.split("\n")).contains(pageName))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    /**
     * Same toggle as in BMI: removing keeps every other name, adding appends this one after a
     * newline, and an empty result removes the key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {
            String debug = "debug";

            SharedPreferences customSharedPreference = getSharedPreferences(
                    "favorites", Context.MODE_PRIVATE);
            String fav_list = customSharedPreference.getString(
                    "fav_list_" + debug, null);
            String pageName = getClass().getSimpleName();

            if (fav_list != null) {
                String[] array = fav_list.split("\n");

                if(Arrays.asList(array).contains(pageName)) {
                    String mString = "";
                    for (int i = 0; i < array.length; i++)
                        if (!array[i].equals(pageName))
                            mString += array[i] + "\n";
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    pageName = mString;
                }
                else {
                    pageName = fav_list + "\n" + pageName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            String pref;

            if(pageName.equals(""))
                pref = null;
            else
                pref = pageName.trim();

            SharedPreferences.Editor editor = customSharedPreference
                    .edit();
            editor.putString("fav_list_" + debug, pref);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The ad stays hidden only while "noad_until" is later than now; this screen logs its view as
     * "conception date".
     */
    @Override
    public void onResume() {
        SharedPreferences customSharedPreference = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUntil = customSharedPreference.getLong("noad_until",0);
        if(noAdUntil != 0){
            long datediff  = noAdUntil - System.currentTimeMillis();
            double hourELapsed = datediff/(3600.0*1000);
            if(hourELapsed < 0){
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("conception date"));
    }


    /**
     * Opens the picker on the field's date when it parses, otherwise on today, because the parse
     * failure is ignored and cal keeps the current time.
     */
    public void showDatePickerDialog(View v) {
        dateViewId = v.getId();
        Calendar cal = Calendar.getInstance();
        if (dateViewId == R.id.dp1) {
            dateInput = findViewById(R.id.editText);

            try {
                cal.setTime(dateFormat.parse(dateInput.getText().toString()));
            } catch (ParseException e) {
            }
        }
        // Calendar.MONTH is zero-based, so the picker receives year, zero-based month and day in
        // that order.
        int[] thisArray = new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)};
        DatePickerFragment dialog = DatePickerFragment.newInstance(this, thisArray);
        dialog.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Runs after every date choice. If the field is empty or not in the locale's date format, the
     * ParseException is swallowed and the previous result stays on screen.
     */
    public void updateResult(){
        resultView = findViewById(R.id.textView2);
        dateInput = findViewById(R.id.editText);

        // get the current date
        Calendar today = Calendar.getInstance();
        long todaysTime = today.getTimeInMillis();

        try{
            Date inputDate = dateFormat.parse(dateInput.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(inputDate);
            // Saved before cal is moved, as the last moment of the term for the range check below.
            long endDateTime = cal.getTimeInMillis();

            // go back 40 weeks from this date
            cal.add(Calendar.WEEK_OF_MONTH, -40);
            // add 2 weeks
            cal.add(Calendar.DATE, 14);
            // Going back 40 weeks and forward 14 days places conception 266 days before the picked
            // date: for a date 280 days ahead of some day zero, conception falls on day 14.
            Date conceptionDate = cal.getTime();

            // remove two weeks
            cal.add(Calendar.DATE, -14);
            // cal now holds the start of the term, 280 days before the picked date, which serves
            // as day zero for the progress figures.
            String resultText = "";
            resultText += "<font color=#00897b>" + getString(R.string.item_conception_date) + ": </font>" +
                    dateFormat.format(conceptionDate)  + "<br>";

            // Only when today lies within the term. Whole weeks come from the elapsed milliseconds
            // divided by a week, and days from the remainder divided by a day: 100 days elapsed
            // gives 14 weeks and 2 days.
            if(todaysTime >= cal.getTimeInMillis() && todaysTime <= endDateTime) {
                long weeks = ((todaysTime - cal.getTimeInMillis()) / (7 * 24 * 3600 * 1000));
                long days = (todaysTime - cal.getTimeInMillis()) % (7 * 24 * 3600 * 1000) / (24 * 3600 * 1000);
                // On day zero itself, 0 weeks and 0 days, no progress line is added.
                if (weeks > 0 || days > 0)
                    resultText += "<font color=#26a69a>" + getString(R.string.txt_out_pregnancy_week) +
                        ": </font>" + weeks + " " + getString(R.string.dur_weeks).toLowerCase()
                        + " " + days + " " + getString(R.string.dur_days).toLowerCase();
            }

            // Only the conception line appears when today is before the start or after the picked
            // date.
            resultView.setText(UiUtils.toSpanned(resultText));
        } catch (ParseException ex){}
    }

    
}
