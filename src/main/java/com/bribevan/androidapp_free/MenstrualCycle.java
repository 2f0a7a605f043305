/*
 * Runs a cycle-date screen. It shows ads, lets the user pick a start date, and lists twelve
 * predicted dates, each one cycle length after the last. It also toggles this screen in a
 * favourites list. The date picker is a two-step exchange: showDatePickerDialog records which
 * button opened it in pickerId, and the later onDateChosen callback writes the date back only for
 * that button. calculateCycle reads the same field with the same DateFormat used to write it, so a
 * picked date parses back cleanly.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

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
import java.util.List;

public class MenstrualCycle extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener{
    /**
     * Set by showDatePickerDialog before the dialog opens and read when the dialog reports back,
     * so it must hold the id of the button that opened the picker.
     */
    int pickerId;
    EditText cycleLengthField, dateField;
    TextView resultView;
    /**
     * The default date format, shared for display and parsing, so text written by onDateChosen is
     * exactly the text calculateCycle can parse.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();

    @Override
    public void onDateChosen(Date date)
    {
        // Dates from any other picker id are dropped.
        if (pickerId == R.id.dp1)
        {
            dateField = findViewById(R.id.editText);
            dateField.setText(dateFormat.format(date));
        }
    }

    public void calculateCycle(View view)
    {
        UiUtils.hideKeyboard(this);

        resultView = findViewById(R.id.textView2);
        dateField = findViewById(R.id.editText);
        cycleLengthField = findViewById(R.id.editText4);
        String output;

        // An empty start date or cycle length skips the calculation and shows the invalid-input
        // message.
        if (dateField.getText().toString().length()>0 && cycleLengthField.getText().toString().length()>0)
        {
            output = getString(R.string.txt_out_period_dates) + ":<br>";
            try {
                // A non-integer length throws NumberFormatException, and text that does not match
                // dateFormat throws ParseException; both land in the catch below.
                int length = Integer.parseInt(cycleLengthField.getText().toString());
                Date date = dateFormat.parse(dateField.getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Each pass adds the length to the same Calendar, so the dates accumulate: a start
                // of 1 January 2024 with length 28 gives 29 January, 26 February, 25 March, and so
                // on for twelve dates.
                for (int i=0; i<12;i++){
                    cal.add(Calendar.DAY_OF_MONTH, length);
                    Date newDate = cal.getTime();
                    String newDateString = dateFormat.format(newDate);
                    // Groups the twelve dates by colour, four per group: passes 0–3, 4–7 and 8–11.
                    if (i<4)
                        output += "<font color=#00897b>" + newDateString + "</font>"+ "<br>";
                    else if (i<8)
                        output += "<font color=#26a69a>" + newDateString + "</font>"+ "<br>";
                    else
                        output += "<font color=#4db6ac>" + newDateString + "</font>"+ "<br>";
                }
            }
            catch (ParseException | NumberFormatException e)
            {
                // Replaces any dates already built, so a failure never shows a partial list.
                output =  "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            }
        }
        else
            output =  "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        // The output is HTML-like markup, so it is converted to styled text rather than set as
        // plain text.
        resultView.setText(UiUtils.toSpanned(output));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menstrual_cycle);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://health-tools.example/period.php")
                .build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Mode 0 is the same value as MODE_PRIVATE.
        SharedPreferences prefs = this.getSharedPreferences("favorites", 0);
        String favList = prefs.getString("fav_list_debug", null);
        String currentActivity = MenstrualCycle.class.getSimpleName();
        // With no stored list the star keeps the icon the menu resource defines.
        if (favList!=null)
        {
            String[] favs = favList.split("\n");
            List<String> favArray = Arrays.asList(favs);
            if (favArray.contains(currentActivity))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Toggles the screen's membership: it is removed if listed and appended if not, and the
        // icon and toast follow the new state.
        if (id == R.id.action_fav){//save to favorite
            SharedPreferences prefs = this.getSharedPreferences("favorites", 0);
            String favList = prefs.getString("fav_list_debug", null);
            String currentActivity = MenstrualCycle.class.getSimpleName();

            if (favList!=null)//there is something in fav
            {
                String[] favs = favList.split("\n");
                List<String> favArray = Arrays.asList(favs);
                if (favArray.contains(currentActivity)) //already in favorite
                {
                    // Rebuilds the list without this screen's name; the trailing newline is
                    // trimmed further down.
                    String newEntry = "";
                    for (int i=0; i<favs.length;i++) {
                        if (!favs[i].equals(currentActivity))
                            newEntry += favs[i] +"\n";
                    }
                    currentActivity = newEntry;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }
                else
                {
                    // Appends this screen's simple class name as a new newline-separated entry.
                    currentActivity = favList + "\n" + currentActivity;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else
            {
                // With no stored list, currentActivity still holds only this screen's name, so
                // that name becomes the whole list.
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty result turns into null, so removing the last favourite deletes the key
            // instead of storing an empty string.
            if (currentActivity!= null){
                if (!currentActivity.equals(""))
                    currentActivity = currentActivity.trim();
                else
                    currentActivity = null;
            }

            SharedPreferences.Editor editor = prefs.edit();
            // A null value removes the key; commit writes synchronously, so the menu reads the new
            // list the next time it is built.
            editor.putString("fav_list_debug", currentActivity);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = this.getSharedPreferences(
                "saved_data", Context.MODE_PRIVATE);
        // A stored time in milliseconds; 0 means no ad-free period was ever saved.
        long periodRemoveAdsUntil = prefs.getLong("noad_until", 0);

        if (periodRemoveAdsUntil != 0)
        {
            // Only the sign of the difference matters: ads stay hidden while the saved time is
            // still in the future.
            double diffHours = periodRemoveAdsUntil - System.currentTimeMillis();
            diffHours = diffHours / (1000 * 60 * 60);
            if (diffHours < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        // Visibility is set before super.onResume, so the screen resumes with the ad already shown
        // or hidden.
        super.onResume();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("period"));
    }

    public void showDatePickerDialog(View view) {
        // Stored for onDateChosen, which runs later when the dialog returns a date.
        pickerId = view.getId();
        Calendar cal = Calendar.getInstance();
        if (pickerId == R.id.dp1)
        {
            dateField = findViewById(R.id.editText);
            // If the field is empty or unparseable the exception is swallowed, and the picker
            // opens on today's date.
            try {
                cal.setTime(dateFormat.parse(dateField.getText().toString()));
            } catch (ParseException e) { }
        }
        // Passes year, zero-based month and day, in the order Calendar gives them.
        DialogFragment newFragment = DatePickerFragment.newInstance(this, new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)});
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
}
