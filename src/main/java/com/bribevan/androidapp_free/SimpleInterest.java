/*
 * Runs a simple-interest calculator screen that solves for one of four quantities (interest with
 * total amount, principal, annual rate or time) from the other three, using A = P(1 + r·t/100).
 * onCreate picks the number formatter from a saved preference, loads a banner ad, starts crash
 * reporting and fills three spinners. The solve-for spinner's listener hides the input for the
 * unknown value, and calculateSI reads the remaining inputs, converts units and writes an HTML
 * result. The menu handlers add or remove this screen in a newline-separated favorites list in
 * SharedPreferences, and onResume hides the ad while a saved no-ad expiry time lies in the future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SimpleInterest extends AppCompatActivity {


    EditText amountInput;
    EditText rateInput;
    EditText timeInput;
    EditText principalInput;
    TextView outputView;
    /**
     * Assigned only in onCreate from the "format" preference; calculateSI calls format(value, 2)
     * on it for every result, so it must be set before a calculation runs.
     */
    NumberFormatter formatter;
    Spinner timeUnitSpinner;
    Spinner rateIntervalSpinner;
    Spinner solveForSpinner;

    /**
     * Indexed by the solve-for spinner position and resolved to view ids by name: position 0
     * (interest) hides the amount field, 1 the principal field, 2 the rate row and 3 the time row,
     * so this order must follow the spinner options built in onCreate.
     */
    String[] inputIds = {"txt_a", "txt_p", "ll_rate", "ll_time"};
    /**
     * Only used as scratch inside the spinner listener, where it holds each id just looked up by
     * name.
     */
    int selectedViewId = 0;

    /**
     * Takes a View so it can serve as a click handler. It looks the views up again on every call
     * and branches on the solve-for position. Each branch parses its three inputs, and any blank
     * or non-numeric field replaces the result with the red invalid-input message.
     */
    public void calculateSI(View view) {


        UiUtils.hideKeyboard(this);
        boolean hasError = false;

        // Used as the factor for the daily options, so a daily rate or a time in days is converted
        // with 365 days per year.
        final double year_days = 365;
        double a = 0;
        double p = 0;
        double t = 0;
        double r = 0;

        String outputStr = "";
        outputView = findViewById(R.id.tv_out);
        timeUnitSpinner = findViewById(R.id.opt_t);
        rateIntervalSpinner = findViewById(R.id.opt_r);
        solveForSpinner = findViewById(R.id.opt_s);
        // factor: periods per year of the time unit, factor_r: periods per year of the rate interval
        double factor = 1;
        double factor_r = 1;


        // Positions follow the options order set in onCreate: interest, principal, rate, time
        // period.
        switch (solveForSpinner.getSelectedItemPosition()) {

            case 0:

                principalInput = findViewById(R.id.txt_p);
                rateInput = findViewById(R.id.txt_r);
                timeInput = findViewById(R.id.txt_t);
                // All three parses share one try block, so the first failure skips the rest and
                // only sets hasError.
                try {

                    p = Double.parseDouble(principalInput.getText().toString());
                    r = Double.parseDouble(rateInput.getText().toString());
                    t = Double.parseDouble(timeInput.getText().toString());
                } catch (NumberFormatException nfe) {

                    hasError = true;
                }
                if (hasError) {

                    outputStr = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                } else {
                    double si;

                    // factor_r turns the entered rate into a yearly rate, so a rate of 1 with
                    // monthly chosen counts as 12 per year.
                    switch (rateIntervalSpinner.getSelectedItemPosition()) {

                        case 0:
                            factor_r = 1;
                            break;

                        case 1:
                            factor_r = 12;
                            break;
                        case 2:
                            factor_r = year_days;
                            break;
                    }
                    // factor turns t back into years when divided into it: 24 with months chosen
                    // gives 24 / 12 = 2 years.
                    switch (timeUnitSpinner.getSelectedItemPosition()) {

                        case 0:

                            factor = 1;
                            break;
                        case 1:
                            factor = 12;
                            break;
                        case 2:
                            factor = year_days;
                            break;
                        default:
                            factor = 0;
                            break;
                    }
                    // Example: p = 1000, r = 5 yearly, t = 2 years gives si = 5 · 1 · 1000 / 100 /
                    // 1 · 2 = 100 and amount 1100; t = 24 months gives the same 100.
                    si = r * factor_r * p / 100 / factor * t;
                    double amount = si + p;
                    outputStr = "<font color=#00897b>" + getString(R.string.txt_r_interest) + ": </font>" + formatter.format(si, 2);
                    outputStr = outputStr + "<br><font color=#00897b>" + getString(R.string.hint_amount) + ": </font>" + formatter.format(amount, 2);
                }

                // toSpanned turns the font tags into colored text for the TextView.
                outputView.setText(UiUtils.toSpanned(outputStr));
                break;

            case 1:

                amountInput = findViewById(R.id.txt_a);
                rateInput = findViewById(R.id.txt_r);
                timeInput = findViewById(R.id.txt_t);
                try {

                    a = Double.parseDouble(amountInput.getText().toString());
                    r = Double.parseDouble(rateInput.getText().toString());
                    t = Double.parseDouble(timeInput.getText().toString());
                } catch (NumberFormatException nfe) {

                    hasError = true;
                }
                if (hasError) {

                    outputStr = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                } else {
                    switch (rateIntervalSpinner.getSelectedItemPosition()) {

                        case 0:
                            factor_r = 1;
                            break;
                        case 1:
                            factor_r = 12;
                            break;
                        case 2:
                            factor_r = year_days;
                            break;
                    }
                    switch (timeUnitSpinner.getSelectedItemPosition()) {

                        case 0:

                            factor = 1;
                            break;
                        case 1:
                            factor = 12;
                            break;
                        case 2:
                            factor = year_days;
                            break;
                        default:
                            factor = 0;
                            break;
                    }
                    // Rearranged from A = P(1 + r·t/100): a = 1100, r = 5 yearly, t = 2 years
                    // gives p = 110000 / (100 + 10) = 1000.
                    p = a*100 / (100 + r * factor_r / factor * t);
                    outputStr = "<font color=#00897b>" + getString(R.string.hint_principal) + ": </font>" + formatter.format(p, 2);
                }

                outputView.setText(UiUtils.toSpanned(outputStr));
                break;
            case 2:

                amountInput = findViewById(R.id.txt_a);
                principalInput = findViewById(R.id.txt_p);
                timeInput = findViewById(R.id.txt_t);
                try {

                    a = Double.parseDouble(amountInput.getText().toString());
                    p = Double.parseDouble(principalInput.getText().toString());
                    t = Double.parseDouble(timeInput.getText().toString());
                } catch (NumberFormatException nfe) {

                    hasError = true;
                }
                if (hasError) {

                    outputStr = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                } else {

                    // Only the time unit is read here, because the result is a yearly rate and is
                    // labelled per annum whatever the rate spinner shows.
                    switch (timeUnitSpinner.getSelectedItemPosition()) {

                        case 0:

                            factor = 1;
                            break;
                        case 1:
                            factor = 12;
                            break;
                        case 2:
                            factor = year_days;
                            break;
                        default:
                            factor = 0;
                            break;
                    }
                    // Example: a = 1100, p = 1000, t = 2 years gives r = 100 / 2000 · 1 · 100 = 5;
                    // t = 24 months with factor 12 gives 100 / 24000 · 12 · 100 = 5 as well.
                    r = (a - p) / (p * t) * factor * 100;
                    outputStr = "<font color=#00897b>" + getString(R.string.hint_interest_rate) + ": </font>" + formatter.format(r, 2) + "% " + getString(R.string.txt_per_annum);
                }

                outputView.setText(UiUtils.toSpanned(outputStr));
                break;

            case 3:

                amountInput = findViewById(R.id.txt_a);
                rateInput = findViewById(R.id.txt_r);
                principalInput = findViewById(R.id.txt_p);
                try {

                    a = Double.parseDouble(amountInput.getText().toString());
                    r = Double.parseDouble(rateInput.getText().toString());
                    p = Double.parseDouble(principalInput.getText().toString());
                } catch (NumberFormatException nfe) {

                    hasError = true;
                }
                if (hasError) {

                    outputStr = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                } else {

                    // The time unit spinner is not read in this branch, because the result is
                    // always expressed in years.
                    switch (rateIntervalSpinner.getSelectedItemPosition()) {

                        case 0:
                            factor_r = 1.0;
                            break;

                        case 1:
                            factor_r = 12;
                            break;
                        case 2:
                            factor_r = year_days;
                            break;
                    }
                    // Example: a = 1100, p = 1000, r = 5 yearly gives t = 100 / (1000 · 0.05) = 2
                    // years.
                    t = (a - p) / (p * (r * factor_r / 100));
                    outputStr = "<font color=#00897b>" + getString(R.string.hint_time_period) + ": </font>" + formatter.format(t, 2) + " " + getString(R.string.dur_years).toLowerCase();
                }
                outputView.setText(UiUtils.toSpanned(outputStr));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The preference value "0" gives the default formatter, "1" an en-IN locale and "2" the US
        // locale; the default "0" applies when nothing is saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String formatStr = preferences.getString("format", "0");

        switch (formatStr) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter( new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter( Locale.US);
                break;
        }
        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.activity_simple_interest);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app-site.example/simple-interest.php");

        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);


        // Crash reporting is started once per creation of this screen.
        Fabric.with(this, new Crashlytics());
        Spinner spinner = findViewById(R.id.opt_t);

        // Order years, months, days matches the factors 1, 12 and 365 that calculateSI picks by
        // position.
        String[] options = new String[]{getString(R.string.dur_years), getString(R.string.dur_months), getString(R.string.dur_days)};

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);

        spinner = findViewById(R.id.opt_r);

        // Order yearly, monthly, daily matches the factor_r values 1, 12 and 365 in calculateSI.
        options = new String[]{getString(R.string.interval_yearly), getString(R.string.interval_monthly), getString(R.string.interval_daily)};

        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);

        spinner = findViewById(R.id.opt_s);

        // This order must stay aligned with inputIds and with the cases of calculateSI's outer
        // switch.
        options = new String[]{getString(R.string.txt_r_interest),getString(R.string.hint_principal), getString(R.string.hint_interest_rate), getString(R.string.hint_time_period)};
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);
        // Switching the unknown also clears the output so a result for a different quantity does
        // not stay on screen.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // hide the input of the value being solved for, show all others
                selectedViewId = getResources().getIdentifier(inputIds[position], "id", getPackageName());
                findViewById(selectedViewId).setVisibility(View.GONE);
                // Every input except the selected one is made visible again, so the previous
                // unknown's field reappears.
                for (int i = 0; i < inputIds.length; i++) {
                    if (i != position) {
                        selectedViewId = getResources().getIdentifier(inputIds[i], "id", getPackageName());
                        findViewById(selectedViewId).setVisibility(View.VISIBLE);
                    }
                }
                outputView = findViewById(R.id.tv_out);
                outputView.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The star icon reflects whether this screen's simple class name is in the saved
        // favorites; if no list is stored, the icon from the menu resource stays as is.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences sharedpreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fav_string = sharedpreferences.getString("fav_list_debug", null);
        String class_name = SimpleInterest.class.getSimpleName();
        if (fav_string != null) {

            List<String> fav_items = Arrays.asList(fav_string.split("\n"));
            if (fav_items.contains(class_name)) {
                // Assumes the favorite action is the first item of the inflated menu.
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);

            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

            }
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles this screen in the favorites list, updating the icon and showing a toast in
        // every path.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sharedpreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fav_string = sharedpreferences.getString("fav_list_debug", null);
            String class_name = SimpleInterest.class.getSimpleName();
            String newString = "";
            if (fav_string != null) {

                String[] fav_items = fav_string.split("\n");
                if (Arrays.asList(fav_items).contains(class_name)) {
                    // Rebuilds the list without this class name, each kept entry followed by a
                    // newline.
                    for (int i = 0; i < fav_items.length; i++)
                        if (!fav_items[i].equals(class_name)) {
                            newString += fav_items[i] + "\n";

                        }


                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {

                    // Appends this class name on a new line after the existing entries.
                    newString = fav_string + "\n" + class_name;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }


            } else {
                newString = class_name;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // trim drops the trailing newline left by the removal loop; an empty result becomes
            // null, which putString treats as removing the key.
            if (!newString.equals(""))
                newString = newString.trim();
            else newString = null;

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("fav_list_debug", newString);

            // commit writes synchronously, so the list is saved before the handler returns.
            editor.commit();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is a time in milliseconds since the epoch; the default 0 means no ad-free
        // period was saved, and the ad is shown.
        long noad = this.getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0);
        if (noad != 0) {

            // Hours left until the ad-free time ends; a negative value means it has passed, so the
            // ad is shown again.
            double diff = (noad - System.currentTimeMillis()) / (3600.0 * 1000);
            if ((diff < 0)) {
                (this.findViewById(R.id.adView)).setVisibility(View.VISIBLE);
            } else {
                (this.findViewById(R.id.adView)).setVisibility(View.GONE);
            }

        } else {

            (this.findViewById(R.id.adView)).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Records a content view for this screen each time it resumes, after the ad visibility has
        // been set.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("simple interest"));

    }

}
