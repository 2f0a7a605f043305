/*
 * Adds or subtracts a number of days, weeks or months to a date and shows the resulting date. The
 * date field is filled through DatePickerFragment via showDatePickerDialog and onDateChosen. A
 * TextWatcher keeps the amount field's number in the amount field of the class, and two spinners
 * choose unit and operation. Each of these changes calls updateResult, which reads the current
 * state of all four controls and renders the new date. Favourites toggling in the options menu and
 * the ad-free check in onResume use the same stored keys as the countdown page.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

public class DaysFromDate extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {

    /**
     * Locale date-only format shared by the picker callback, the picker seeding and updateResult
     * for both parsing and formatting.
     */
    DateFormat dateFormat;

    EditText dateInput;
    EditText amountInput;

    TextView resultView;

    Spinner unitSpinner;
    Spinner operationSpinner;

    /**
     * View id that opened the picker, checked in onDateChosen before the field is filled.
     */
    int pickerId;
    /**
     * Last number parsed from the amount field, 0 when the text is empty or not a valid int;
     * updateResult uses this value instead of re-reading the text.
     */
    int amount;

    public DaysFromDate() {
        // default date format of the device locale
        this.dateFormat = DateFormat.getDateInstance();
    }

    @Override
    public void onDateChosen(Date pickedDate) {
        // Only a picker opened from R.id.dp1 writes the date, but the result is recomputed in
        // every case.
        if(this.pickerId == R.id.dp1){
            this.dateInput = this.findViewById(R.id.editText);
            this.dateInput.setText(this.dateFormat.format(pickedDate));
        }
        this.updateResult();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //determine format from preferences (choice by user)
        String format = PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0");

        NumberFormatter localNumberFormat;
        // Maps the stored format choice: "0" device default, "1" English-India, "2" US; other
        // values leave the formatter unassigned.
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

        this.setContentView(R.layout.activity_days_from_date);
        // adding AdView to this page
        AdView mAdView = this.findViewById(R.id.adView);
        // Sets the page's content URL on the ad request before loading the banner.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        String referrerString = "http://toolsite.example/days-from-date.php";
        adRequest.setContentUrl(referrerString);
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());


        // Unit positions are 0 days, 1 weeks and 2 months; updateResult switches on these indexes,
        // so the item order here must match.
        Spinner spinnerUnit = this.findViewById(R.id.opt_t);
        String[] items = new String[]{this.getString(R.string.dur_days),this.getString(R.string.dur_weeks),this.getString(R.string.dur_months)};
        ArrayAdapter<String> adapterUnit = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapterUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(adapterUnit);

        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                DaysFromDate.this.updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Position 0 adds and position 1 subtracts; updateResult treats every position other than
        // 0 as subtraction.
        Spinner spinnerOperation = this.findViewById(R.id.opt_c);
        String[] varnames = new String[]{this.getString(R.string.op_add),this.getString(R.string.op_subtract)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, varnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOperation.setAdapter(adapter);

        spinnerOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                DaysFromDate.this.updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.amountInput = this.findViewById(R.id.editText5);

        this.amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Integer.parseInt accepts a leading minus sign, so "-5" with Add moves the
                    // date back 5 units; empty text or a number outside the int range throws and
                    // becomes 0.
                    amount = Integer.parseInt(amountInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    amount = 0;
                }
                // Recomputes after every edit, using the amount just stored.
                DaysFromDate.this.updateResult();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //set fav icon for this page
        SharedPreferences sharedPref = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favourites are a newline-separated list of simple class names; with no stored list the
        // icon stays as the menu resource sets it.
        String favStr = sharedPref.getString("fav_list_debug",null);
        String currentPage = DaysFromDate.class.getSimpleName();
        if(favStr != null){
            String[] favArr = favStr.split("\n");
            List<String> favList = Arrays.asList(favArr);
            // Whole-entry match on the class name, not a substring search.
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
            String currentPage = DaysFromDate.class.getSimpleName();
            if(favStr != null){
                String[] favArr = favStr.split("\n");
                List<String> favList = Arrays.asList(favArr);
                // Removing rebuilds the list from the remaining entries, each with a trailing
                // newline that the trim below removes.
                if (favList.contains(currentPage)){
                    // already in fav, need to remove
                    favStr = "";
                    // reconstruct favList
                    for (int i = 0; i < favArr.length;i++){
                        if(!favArr[i].equals(currentPage)){
                            favStr = favStr + favArr[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), this.getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }else {
                    // Adding to an existing list, e.g. "Density" becomes "Density\nDaysFromDate".
                    favStr = favStr + "\n" + currentPage;
                    Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }else {
                favStr = currentPage;
                Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An emptied list is stored as null, which removes the key rather than saving an empty
            // string.
            if(!favStr.equals("")){
                favStr = favStr.trim();
            } else {
                favStr = null;
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug",favStr);
            // Synchronous write, so the next menu creation sees this change.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // check for ad-free duration
        long noadUntil = this.getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0L);
        // A stored deadline of 0 means no ad-free period. Otherwise the sign of the remaining time
        // decides: a deadline already passed shows the ad, one still ahead hides it.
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

        // Logs a content view named "date arith" to Answers.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("date arith"));
    }

    public void showDatePickerDialog(View v) {

        this.pickerId = v.getId();
        //get reference to current date
        Calendar c = Calendar.getInstance();
        if(this.pickerId == R.id.dp1) {
            this.dateInput = this.findViewById(R.id.editText);
            //try to set c to the entered date
            try {
                // An unparsable or empty field leaves c at the current date, so the picker starts
                // on today.
                c.setTime(this.dateFormat.parse(this.dateInput.getText().toString()));
            } catch (ParseException e) {
            }
        }
        // Initial picker date as year, zero-based month and day of month.
        int[] todayArray = new int[]{
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        };
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this, todayArray);
        newFragment.show(this.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Looks up all five views on every call, so any listener can call it in any order. It does
     * nothing while either field is empty, e.g. before an amount is typed, and the previous result
     * stays visible.
     */
    public void updateResult() {
        this.resultView = this.findViewById(R.id.textView2);
        this.dateInput = this.findViewById(R.id.editText);
        this.amountInput = this.findViewById(R.id.editText5);
        this.unitSpinner = this.findViewById(R.id.opt_t);
        this.operationSpinner = this.findViewById(R.id.opt_c);
        if (this.dateInput.getText().toString().length() > 0 && this.amountInput.getText().toString().length() > 0) {
            int addVal;
            try {
                // get date
                Date initDate = this.dateFormat.parse(this.dateInput.getText().toString());

                //set date to Calendar item
                Calendar resultDate = Calendar.getInstance();
                resultDate.setTime(initDate);
                // The sign is applied once here, so a negative amount with Subtract moves the date
                // forward.
                if (this.operationSpinner.getSelectedItemPosition() == 0) {
                    //add
                    addVal = this.amount;
                } else {
                    // subtract
                    addVal = -1 * this.amount;
                }
                switch (this.unitSpinner.getSelectedItemPosition()) {
                    // "days" chosen
                    case 0:
                        // Calendar.add carries overflow into the month and year, so 30 days after
                        // 15 March lands in April.
                        resultDate.add(Calendar.DATE, addVal);
                        break;
                    // "weeks" chosen
                    case 1:
                        // Adding to WEEK_OF_MONTH moves by whole weeks of seven days, e.g. 3 with
                        // Subtract goes back 21 days.
                        resultDate.add(Calendar.WEEK_OF_MONTH, addVal);
                        break;
                    // "months" chosen
                    case 2:
                        // Month addition keeps the day of month where it exists and clamps it
                        // otherwise, e.g. 31 January plus 1 month gives the last day of February.
                        resultDate.add(Calendar.MONTH, addVal);
                        break;
                }
                // The result is formatted with the same format the input is parsed with, so it can
                // be copied back into the date field.
                String resultString = "<font color=#00897b>" +
                        this.dateFormat.format(resultDate.getTime()) + "</font>";
                this.resultView.setText(UiUtils.toSpanned(resultString));
            } catch (ParseException e) {
                // Unlike the countdown page, an unparsable date replaces the result with the red
                // check-date message.
                this.resultView.setText(UiUtils.toSpanned("<font color=#e53935>" +
                        this.getString(R.string.txt_out_check_date) + "</font>"));
            }
        }
    }
}
