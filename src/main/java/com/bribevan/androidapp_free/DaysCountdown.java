/*
 * Shows how many days remain until a date the user picks. showDatePickerDialog opens a
 * DatePickerFragment seeded from the typed date. The fragment calls back onDateChosen, which
 * writes the formatted date into the input field and calls updateCountdown to parse it and render
 * a coloured result. The pickerId field carries the id of the tapped view between those two calls.
 * The options menu toggles this page in a newline-separated favourites list kept in shared
 * preferences, and onResume hides the banner ad while a stored ad-free deadline lies in the
 * future.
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
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class DaysCountdown extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {

    /**
     * Date-only format of the device locale, used both to write the picked date into the field and
     * to parse it back, so the field text must stay in this format for the countdown to work.
     */
    DateFormat dateFormat;

    EditText dateInput;

    TextView resultView;

    /**
     * Id of the view that last opened the picker; onDateChosen fills the field only when it equals
     * R.id.dp1.
     */
    int pickerId;

    public DaysCountdown() {
        // default date format of the device locale
        this.dateFormat = DateFormat.getDateInstance();
    }

    /**
     * Called by the picker fragment once a date is set. The countdown is recalculated even when
     * pickerId does not match, and then it uses whatever text the field already holds.
     */
    @Override
    public void onDateChosen(Date pickedDate) {
        if(this.pickerId == R.id.dp1){
            this.dateInput = this.findViewById(R.id.editText);
            this.dateInput.setText(this.dateFormat.format(pickedDate));
        }
        this.updateCountdown();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //determine format from preferences (choice by user)
        String format = PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0");

        NumberFormatter localNumberFormat;
        switch (format){
            case "0":
                localNumberFormat = new NumberFormatter();
                break;
            case "1":
                localNumberFormat = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                localNumberFormat = new NumberFormatter(Locale.US);
                break;
            default: break;
        }

        this.setContentView(R.layout.activity_days_countdown);
        // adding AdView to this page
        AdView mAdView = this.findViewById(R.id.adView);
        // The ad request carries a content URL for this page before the banner is loaded.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        String referrerString = "http://toolsite.example/days-countdown.php";
        adRequest.setContentUrl(referrerString);
        mAdView.loadAd(adRequest.build());

        // Crashlytics is started through Fabric after the layout has been set.
        Fabric.with(this, new Crashlytics());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //set fav icon for this page
        SharedPreferences sharedPref = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favourites are one string of simple class names joined by newlines. A null list means
        // nothing has been saved, and then the icon is left as the menu resource defines it.
        String favStr = sharedPref.getString("fav_list_debug",null);
        String currentPage = DaysCountdown.class.getSimpleName();
        if(favStr != null){
            String[] favArr = favStr.split("\n");
            List<String> favList = Arrays.asList(favArr);
            // Matches whole entries only, so a longer name that merely contains this class name
            // does not count.
            if (favList.contains(currentPage)){
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //add current page to shared pref
        if(id == R.id.action_fav){
            SharedPreferences sharedPref = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favStr = sharedPref.getString("fav_list_debug",null);
            String currentPage = DaysCountdown.class.getSimpleName();
            if(favStr != null){
                String[] favArr = favStr.split("\n");
                List<String> favList = Arrays.asList(favArr);
                // Removal rebuilds the string from every other entry, each followed by a newline,
                // e.g. "A\nDaysCountdown\nB" becomes "A\nB\n", which the trim below reduces to
                // "A\nB".
                if (favList.contains(currentPage)){
                    //already in fav, need to remove
                    favStr = "";
                    //reconstruct favList
                    for (int i = 0; i < favArr.length;i++){
                        if(!favArr[i].equals(currentPage)){
                            favStr = favStr + favArr[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), this.getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }else {
                    // Appends to an existing list, e.g. "A" becomes "A\nDaysCountdown".
                    favStr = favStr + "\n" + currentPage;
                    Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }else {
                favStr = currentPage;
                Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty string means the last favourite was removed; putString with null drops the
            // key, so the menu code sees a null list again.
            if(!favStr.equals("")){
                favStr = favStr.trim();
            } else {
                favStr = null;
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug",favStr);
            // commit writes synchronously, so a menu built right afterwards reads the updated
            // list.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // check for ad-free period
        long noadUntil = this.getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0L);
        // noad_until holds an epoch-millisecond deadline, and 0 means none was stored. The
        // remaining time is turned into hours, but only its sign matters: a passed deadline gives
        // a negative value and shows the ad, while one still ahead, or exactly now, hides it.
        if (noadUntil != 0L) {
            if ((noadUntil - System.currentTimeMillis()) / 1000.0 / 60 / 60 < 0) {
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Reports a view of this page to Answers under the name "countdown".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("countdown"));
    }

    public void showDatePickerDialog(View v) {

        this.pickerId = v.getId();
        //get reference to current date
        Calendar c = Calendar.getInstance();
        if(this.pickerId == R.id.dp1) {
            this.dateInput = this.findViewById(R.id.editText);
            //try to set c to the entered date
            try {
                // If the field is empty or unparsable, the ParseException is swallowed and c keeps
                // the current date, so the picker opens on today.
                c.setTime(this.dateFormat.parse(this.dateInput.getText().toString()));
            } catch (ParseException e) {
            }
        }
        // Year, zero-based Calendar month and day of month, in that order, as the picker's initial
        // date.
        int[] todayArray = new int[]{
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        };
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this, todayArray);
        newFragment.show(this.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Reads the target date from the field and writes the result into textView2. An empty field
     * leaves the previous result unchanged, and text that does not parse is ignored without a
     * message.
     */
    public void updateCountdown() {
        this.resultView = this.findViewById(R.id.textView2);
        this.dateInput = this.findViewById(R.id.editText);
        if (this.dateInput.getText().toString().length() > 0) {
            try {
                // get target date from dateInput
                Date dobDate = this.dateFormat.parse(this.dateInput.getText().toString());

                //set target date to Calendar item
                Calendar dob = Calendar.getInstance();
                // Parsing a date-only format yields midnight at the start of that day in the local
                // time zone.
                dob.setTime(dobDate);

                Calendar c = Calendar.getInstance();
                // The target is midnight while now includes the time of day, so today's date
                // already counts as past and shows the check-date message, just as any earlier
                // date does.
                if(dob.getTimeInMillis() < c.getTimeInMillis()){
                    // invalid date
                    String resultString = "<font color=#e53935>" +
                            this.getString(R.string.txt_out_check_date) + "</font>";
                    this.resultView.setText(UiUtils.toSpanned(resultString));
                    return;
                }
                else {
                    // Example: at 18:00 with tomorrow's date the difference is 6 hours, or 0.25
                    // days, and ceil rounds it up to 1; any part of a day counts as a whole day.
                    double diffInMSEC = dob.getTimeInMillis() - c.getTimeInMillis();
                    // milliseconds in a day: 1000 * 60 * 60 * 24
                    String resultString = "<font color=#00897b>" +
                            this.getString(R.string.txt_out_countdown, (long) Math.ceil(diffInMSEC / 8.64E07)) + "</font>";
                    this.resultView.setText(UiUtils.toSpanned(resultString));
                }
            } catch (ParseException e) {
            }
        }
    }
}
